/*
 * Case helpers that treat ASCII specially. capitalize and decapitalize change only an ASCII first
 * letter. toSnakeCase lowercases a leading run of capitals, using either ASCII-only or Unicode
 * uppercase tests depending on preserveAsciiCase.
 */
package unnamed

fun String.capitalize(): String {
    if (isEmpty())
        return this

    val c = this[0]
    // A leading letter outside a-z, including a non-ASCII one, leaves the string unchanged.
    if (c !in 'a'..'z')
        return this

    return buildString(length) {
        append(c.uppercaseChar())
        append(this@capitalize, 1, this@capitalize.length)
    }
}

fun String.decapitalize(): String {
    if (isEmpty())
        return this

    val c = this[0]
    return if (c !in 'A'..'Z') // a-z or non-letter
        this
    else
        c.lowercaseChar() + substring(1)
}

fun String.toSnakeCase(preserveAsciiCase: Boolean): String {
    if (isEmpty())
        return this

    if (!this.isUpperAt(0, preserveAsciiCase))
        return this

    // This branch handles two or more leading capitals, e.g. "URLParser" or "ABC".
    if (length != 1 && this.isUpperAt(1, preserveAsciiCase)) {
        val firstLower = this.indices.firstOrNull { !isUpperAt(it, preserveAsciiCase) }
        if (firstLower != null) {
            // The cut stops one before the first lowercase so that the last capital starts the
            // next word: "URLParser" has firstLower 4, giving "url" + "Parser" = "urlParser".
            val endIndex = (firstLower - 1)
            val start = this.substring(0, endIndex).toLowerCaseIf(preserveAsciiCase)
            val end = this.substring(endIndex)
            return "$start$end"
        }

        // The input has no lowercase at all, so "ABC" becomes "abc".
        return this.toLowerCaseIf(preserveAsciiCase)
    }

    // With a single leading capital only the first character is lowered, e.g. "Foo" becomes "foo".
    return if (preserveAsciiCase) {
        this.decapitalize()
    } else {
        this.replaceFirstChar { it.lowercaseChar() }
    }
}

private fun String.isUpperAt(index: Int, preserveAsciiCase: Boolean): Boolean {
    return if (preserveAsciiCase)
        this[index] in 'A'..'Z'
    else
        this[index].isUpperCase()
}

private fun String.toLowerCaseIf(preserveAsciiCase: Boolean): String {
    return if (preserveAsciiCase)
        toLowerAscii()
    else
        lowercase()
}

fun String.toLowerAscii(): String {
    return buildString(capacity = length) {
        for (c in this@toLowerAscii) {
            // Only A-Z are lowered; non-ASCII letters pass through unchanged.
            val lowerChar = if (c in 'A'..'Z')
                c.lowercaseChar()
            else
                c

            append(lowerChar)
        }
    }
}
