/*
 * Shared TypeKey instance for ThemeStyle, created as an anonymous subclass.
 */
package unnamed

val themeType: TypeKey<ThemeStyle> = object : TypeKey<ThemeStyle>() {}
