package unnamed

/**
 * Returns the value that [values] maps to this [FqName], or else to its parent package.
 *
 * Returns `null` if neither an exact name match nor the parent package is found in [values].
 */
fun <V> FqName.findBestMatch(values: Map<FqName, V>): V? {
    // Collects keys equal to this name or to its direct parent package, in the map's iteration
    // order.
    val matchedValues = linkedMapOf<FqName, V>().apply {
        for ((key, value) in values) {
            if (this@findBestMatch == key || this@findBestMatch.isParentPackage(key))
                this[key] = value
        }
    }

    if (matchedValues.isEmpty())
        return null

    // Shortest name relative to this wins: for a.b.C, key a.b.C scores 0 and a.b scores 3. Ties
    // keep the earlier entry.
    var bestMatch = matchedValues.entries.first()
    if (matchedValues.size > 1) {
        var bestMatchVal = bestMatch.key.relativeTo(this).asString().length
        for (entry in matchedValues.entries) {
            val keyVal = entry.key.relativeTo(this).asString().length
            if (bestMatchVal > keyVal) {
                bestMatch = entry
                bestMatchVal = keyVal
            }
        }
    }

    return bestMatch.value
}

/**
 * Whether the given [packageName] is the parent package of this [FqName].
 */
fun FqName.isParentPackage(packageName: FqName): Boolean = parentPackage() == packageName

/**
 * Whether this [FqName] is the same package as or a subpackage of the given [packageName],
 * or [packageName] is the root.
 * Roughly equivalent to `this.startsWith(packageName)`, but remains `false` if `packageName` is contained
 * in the same named portion of `this`, e.g. "com.foo" and "com.foo2"
 */
fun FqName.isSameOrSubpackage(packageName: FqName): Boolean {
    return this == packageName || packageName.isRoot || isDotPrefixed(asString(), packageName.asString())
}

/**
 * Callers must rule out name == prefix first; name is then longer, so the index is in range.
 */
private fun isDotPrefixed(name: String, prefix: String): Boolean = name.startsWith(prefix) && name[prefix.length] == '.'

/**
 * Checks whether the given [name] is a valid package name or not.
 */
fun isValidPackageName(name: String?): Boolean {
    if (name == null) {
        return false
    }

    // Each dot-separated segment must begin with a Java identifier start character and continue
    // with identifier parts.
    var state: NamePosition = NamePosition.BEGINNING
    for (char in name) {
        when (state) {
            NamePosition.BEGINNING, NamePosition.AFTER_DOT -> {
                if (!char.isJavaIdentifierStart()) {
                    return false
                }
                state = NamePosition.MIDDLE
            }
            NamePosition.MIDDLE -> when {
                char == '.' -> state = NamePosition.AFTER_DOT
                char.isJavaIdentifierPart() -> Unit
                else -> return false
            }
        }
    }
    // Rejects a trailing dot; an empty string returns true because the loop never runs.
    return state != NamePosition.AFTER_DOT
}

/**
 * Returns the parent package of this [FqName] or `null` if there is none.
 */
fun FqName.parentPackage(): FqName? {
    return if (isRoot) null else parent()
}

/**
 * This [FqName] relative to [prefix].
 *
 * If [prefix] is `a.b` and this name is `a.b.Foo`, relativeTo returns `Foo`.
 * Returns this name unchanged if it is not under [prefix] or [prefix] is the root.
 */
fun FqName.relativeTo(prefix: FqName): FqName {
    return if (!isSameOrSubpackage(prefix) || prefix.isRoot) {
        this
    } else {
        if (this == prefix) {
            FqName.ROOT // `this` and `prefix` are the same package
        } else {
            // Drops the prefix plus its separating dot, so prefix length 3 cuts "a.b.c.D" to
            // "c.D".
            val relativeName = asString().substring(prefix.asString().length + 1)
            FqName(relativeName)
        }
    }
}
