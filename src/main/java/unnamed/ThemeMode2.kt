/*
 * Theme choices: follow the system setting, or force light or dark.
 */
package unnamed

enum class ThemeMode2 {SYSTEM,LIGHT,DARK}
