/*
 * Wraps a Java regex Matcher or MatchResult as Kotlin match results and index ranges. The
 * file-level suppression lets these functions use the Kotlin standard library's internal
 * MatcherMatchResult.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.text.MatchResult

fun java.util.regex.Matcher.findMatchResult(from: Int, input: CharSequence): MatchResult? {
    return findMatchResultFrom(from, input)
}
public inline fun java.util.regex.Matcher.matchEntire(input: CharSequence): MatchResult? {
    return matchEntireResult(input)
}
public inline fun java.util.regex.MatchResult.rangeOf(): kotlin.ranges.IntRange {
    return groupRange()
}

public inline fun java.util.regex.MatchResult.rangeOf(groupIndex: Int): kotlin.ranges.IntRange {
    return groupRange(groupIndex)
}
@PublishedApi
internal fun java.util.regex.Matcher.findMatchResultFrom(from: Int, input: CharSequence): MatchResult? {
    // find(from) resets the matcher and searches from that index; on no match the result is null.
    return if (this.find(from)) MatcherMatchResult(this, input) else null
}

@PublishedApi
internal fun java.util.regex.Matcher.matchEntireResult(input: CharSequence): MatchResult? {
    return if (this.matches()) MatcherMatchResult(this, input) else null
}
@PublishedApi
internal fun java.util.regex.MatchResult.groupRange(): kotlin.ranges.IntRange {
    // The end is exclusive, so start 2 and end 5 give 2..4, and an empty match gives an empty
    // range.
    return this.start() until this.end()
}

@PublishedApi
internal fun java.util.regex.MatchResult.groupRange(groupIndex: Int): kotlin.ranges.IntRange {
    return this.start(groupIndex) until this.end(groupIndex)
}
