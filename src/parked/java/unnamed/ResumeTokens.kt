/*
 * Holds one shared Bracketed value built with the label RESUME_TOKEN.
 */
package unnamed

object ResumeTokens {
  val resumeToken = Bracketed("RESUME_TOKEN")

}
