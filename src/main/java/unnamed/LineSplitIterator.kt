/*
 * Lazily splits a character sequence into lines at \n, \r or \r\n, without the line breaks.
 * hasNext finds the next break and caches the line bounds in state, and next returns that slice
 * and moves past the break. Text after the last break always comes out as a final line, even when
 * it is empty.
 */
package unnamed

import java.util.NoSuchElementException

class LineSplitIterator(private val input: CharSequence) : Iterator<String> {
    private var nextStart = 0
    private var currentEnd = 0

    // 0 = not yet computed, 1 = next line ready, 2 = no more lines
    private var state = 0

    // Length of the line break after the current line, -1 once the last line was found
    private var delimiterLength = 0

    override fun hasNext(): Boolean {
        // Repeated hasNext calls reuse the cached result without scanning again.
        if (state != 0) return state == 1

        if (delimiterLength < 0) {
            state = 2
            return false
        }

        // For "a\r\nb" this scan stops at index 1 with a break of 2, so next returns "a" and the
        // next line starts at 3. That second scan reaches the end, sets -1 and returns "b". "a\n"
        // yields "a" and then "".
        var end = input.length
        var i = nextStart

        while (i < end) {
            val c = input[i]
            if (c == '\n' || c == '\r') {
                var delimiter = 1
                if (c == '\r' && i + 1 < input.length && input[i + 1] == '\n') {
                    delimiter = 2
                }
                end = i
                delimiterLength = delimiter
                break
            }
            i++
        }

        if (end == input.length) {
            delimiterLength = -1
        }

        state = 1
        currentEnd = end
        return true
    }

    override fun next(): String {
        if (!hasNext()) throw NoSuchElementException()
        state = 0
        val start = nextStart
        // After the last line this jumps back by one, but the -1 check in hasNext stops the
        // iteration before that position is used.
        nextStart = currentEnd + delimiterLength
        return input.subSequence(start, currentEnd).toString()
    }

    companion object
}
