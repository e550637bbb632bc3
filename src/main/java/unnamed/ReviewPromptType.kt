/*
 * Two prompt kinds, RATING and FEEDBACK, declared in that order.
 */
package unnamed

enum class ReviewPromptType {

    RATING,

    FEEDBACK,

}
