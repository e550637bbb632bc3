/*
 * Pairs each FAQ entry with the integer keys from Strings for its question and answer.
 */
package unnamed

enum class FaqItem(
  val question: Int,
  val answer: Int
) {
  WHAT_DOES_PREMIUM_COST(Strings.QUESTION_1, Strings.ANSWER_1),
  I_DONT_WANT_PREMIUM(Strings.QUESTION_2, Strings.ANSWER_2),
  WHAT_IS_BASIC(Strings.QUESTION_3, Strings.ANSWER_3);
}
