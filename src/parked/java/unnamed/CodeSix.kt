/*
 * Fixes the CodedBase code at 6, with an empty companion object that extensions can attach to.
 */
package unnamed

class CodeSix : CodedBase(6) {
    companion object
}
