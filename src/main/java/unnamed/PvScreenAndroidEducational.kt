/*
 * A single, stateless ScreenState value with a readable toString.
 */
package unnamed

data object EducationalScreen : ScreenState()
