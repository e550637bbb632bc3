/*
 * Maps accessor-style names to the names they pair with. accessorNamesOf sends getter-like names
 * to getterNameOf and setter-like ones to setterNamesOf, and any other name to the builtin table.
 * All accessor forms go through buildAccessorName, which needs the prefix followed by a character
 * that is not a lowercase letter.
 */
package unnamed

public fun accessorNamesOf(name: Name): List<Name> {
    val identifier = name.asString()
    return when {
        LibraryAnnotations.isGetterName(identifier) -> listOfNotNull(getterNameOf(name))
        LibraryAnnotations.isSetterName(identifier) -> setterNamesOf(name)
        else -> BuiltinNames.namesFor(name)
    }
}

public fun getterNameOf(methodName: Name): Name? =
        methodName.buildAccessorName("get") ?: methodName.buildAccessorName("is", omitFirstChar = false)

public fun setterNameOf(methodName: Name, isBoolean: Boolean): Name? =
        methodName.buildAccessorName("set", setPrefix = if (isBoolean) "is" else null)

/**
 * Gives up to two names: the plain setter form and the one that starts with "is".
 */
public fun setterNamesOf(methodName: Name): List<Name> =
        listOfNotNull(setterNameOf(methodName, isBoolean = false), setterNameOf(methodName, isBoolean = true))

private fun Name.buildAccessorName(
        prefix: String,
        omitFirstChar: Boolean = true,
        setPrefix: String? = null
): Name? {
    if (isSpecial) return null

    val identifier = this.identifier
    if (!identifier.startsWith(prefix)) return null
    if (identifier.length == prefix.length) return null

    val next = identifier[prefix.length]
    // So "getFoo" passes, "getter" is rejected, and a bare "get" was already refused just above.
    if ('a' <= next && next <= 'z') return null

    if (setPrefix != null) {
        // With setPrefix "is", "setOpen" becomes "is" + "Open" = "isOpen".
        return Name.create(setPrefix + identifier.drop(prefix.length))
    }
    // The "is" getter form keeps the whole name, so "isOpen" maps to itself.
    if (!omitFirstChar) return this

    val baseName = identifier.drop(prefix.length).toSnakeCase(toLowerCamel = true)
    return if (Name.isValidIdentifier(baseName)) Name.create(baseName)
    else null
}
