package unnamed

import java.util.Locale

/**
 * The lowercase ISO 3166 country codes of the regions where backups may use mobile data. No region
 * is restricted, so every code the platform knows is listed.
 */
object CountryCodes {
    fun codes(): Set<String> = Locale.getISOCountries().mapTo(HashSet()) { it.lowercase(Locale.ROOT) }
}
