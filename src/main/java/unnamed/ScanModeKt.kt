/*
 * Maps an id to its LauncherAlias, falling back to SCANNER when nothing matches.
 */
package unnamed

fun fromId(id: Int): LauncherAlias {
    return LauncherAlias.values().firstOrNull { it.id == id } ?: LauncherAlias.SCANNER
}
