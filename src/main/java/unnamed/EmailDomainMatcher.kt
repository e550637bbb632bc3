/*
 * Suggests a corrected address when an email's domain is one edit away from a known provider
 * domain. matchProvider lowercases and trims the input, takes the text after '@' through
 * extractDomain, and splits it at the first period into a name part and an extension. It scores
 * every entry of the shared provider table with the companion's Levenshtein distance, adding name
 * and extension distances, and returns a suggestion only when the best total is exactly one.
 * isReservedName and isValidEmail are separate checks on the given string.
 */
package unnamed

import android.util.Patterns
import java.util.Locale
import kotlin.math.min

class EmailDomainMatcher {
  companion object Providers {
    /**
     * Extensions keep their leading period because matchProvider compares them with the domain
     * substring that starts at the period.
     */
    val providers = arrayOf(
        EmailProvider(name = "Gmail", domainPart = "gmail", domainExtensions = setOf(".com")),
        EmailProvider(
            name = "iCloud",
            domainPart = "icloud",
            domainExtensions = setOf(".com")
        ),
        EmailProvider(
            name = "Yahoo", domainPart = "yahoo", domainExtensions = setOf(
            ".com", ".co.uk", ".ca", ".com.tw", ".co.in", ".fr", ".com.hk", ".com.cn", ".es",
            ".com.br", ".it", ".com.au", ".de", ".com.sg", ".com.mx", ".cn", ".co.id", ".com.vn",
            ".co.jp"
        )
        ),
        EmailProvider(
            name = "Outlook",
            domainPart = "outlook",
            domainExtensions = setOf(".com")
        ),
        EmailProvider(
            name = "Hotmail",
            domainPart = "hotmail",
            domainExtensions = setOf(".com", ".co.uk", ".ca", ".fr", ".it", ".es", ".de")
        ),
        EmailProvider(
            name = "Comcast",
            domainPart = "comcast",
            domainExtensions = setOf(".com", ".net")

        ),
        *internalProviders
    )
    /**
     * A getter with no backing field, so it is evaluated when providers is built during companion
     * initialization; the extra entry exists only in internal builds.
     */
    val internalProviders: Array<EmailProvider>
      get() = if (DebugFlags.isInternalBuild()) arrayOf(
          EmailProvider(
              name = "ExampleCorp",
              domainPart = "examplecorp",
              domainExtensions = setOf(".example")
          )
      ) else arrayOf()
    val reservedNames = arrayOf("con")

    // Levenshtein edit distance between the two strings
    private fun distance(base: String, compare: String): Int {
      val baseLength = base.length
      val compareLength = compare.length
      // Cell [i][j] holds the edit distance between the first i characters of base and the first j
      // characters of compare.
      val distances = Array(baseLength + 1) { IntArray(compareLength + 1) }
      // Turning a prefix into the empty string costs one edit per character, so row zero and
      // column zero count up from 0.
      for (i in 0..baseLength) {
        distances[i][0] = i
      }
      for (j in 0..compareLength) {
        distances[0][j] = j
      }
      for (i in 1..baseLength) {
        for (j in 1..compareLength) {
          if (base[i - 1] == compare[j - 1]) {
            distances[i][j] = distances[i - 1][j - 1]
          } else {
            // One plus the cheapest of insertion, deletion and substitution; for example "gmai"
            // against "gmail" ends at 1 and "gmial" against "gmail" ends at 2.
            distances[i][j] = (1 + min(
                distances[i][j - 1].toDouble(),
                min(distances[i - 1][j].toDouble(), distances[i - 1][j - 1].toDouble())
            )).toInt()
          }
        }
      }
      return distances[baseLength][compareLength]
    }
  }

  fun matchProvider(email: String): PvEmailSuggestion? {
    val trimmedEmail = email.lowercase(Locale.ROOT).trim()
    val domain = extractDomain(trimmedEmail) ?: return null
    val periodIndex = domain.indexOf('.')
    if (periodIndex < 0) {
      return null
    }
    val sanitizedDomain = domain.substring(0, periodIndex)
    val parsedExtension = domain.substring(periodIndex)
    var bestMatch: PvEmailSuggestion? = null
    var lowestDistance = Integer.MAX_VALUE
    for (provider in providers) {
      val domainPartDistance = distance(sanitizedDomain, provider.domainPart)
      // Providers whose name part is more than one edit away are never suggested.
      if (domainPartDistance > 1) continue
      // When the extension is listed, only the name distance counts; a zero distance is an exact
      // match and ends the search.
      if (provider.domainExtensions.contains(parsedExtension)) {
        if (domainPartDistance < lowestDistance) {
          bestMatch = PvEmailSuggestion.createSuggestion(
              provider,
              parsedExtension,
              trimmedEmail,
              domain
          )
          lowestDistance = domainPartDistance
        }
        if (domainPartDistance == 0) {
          break
        }
      } else {
        // Otherwise each listed extension is tried and its distance added, so "gmail.con" scores 0
        // + 1 = 1 against ".com".
        provider.domainExtensions.forEach { extension ->
          val combinedDistance = distance(
              base = parsedExtension,
              compare = extension
          ) + domainPartDistance
          if (combinedDistance < lowestDistance) {
            bestMatch = PvEmailSuggestion.createSuggestion(
                provider,
                extension,
                trimmedEmail,
                domain
            )
            lowestDistance = combinedDistance
          }
        }
      }
    }
    // Zero means the address already matches and two or more is too far, so both give null;
    // "yaho.co.uk" yields the Yahoo suggestion at distance 1.
    return if (lowestDistance in 1..1) bestMatch else null
  }

  fun isReservedName(email: String): Boolean {
    val trimmedEmail = email.lowercase(Locale.ROOT).trim()
    reservedNames.forEach { reservedName ->
      if (trimmedEmail.endsWith(reservedName)) {
        return true
      }
    }
    return false
  }

  /**
   * Returns everything after the first '@', or null when there is no '@', no period after it, or
   * either one is the final character; "bob@gmail." gives null.
   */
  fun extractDomain(email: String): String? {
    val atIndex: Int = email.indexOf('@')
    var periodIndex: Int = email.indexOf(".", startIndex = atIndex)
    return if (atIndex < 0 || periodIndex < 0 || atIndex >= email.length - 1 || periodIndex >= email.length - 1) {
      null
    } else {
      email.substring(atIndex + 1)
    }
  }

  /**
   * Empty input is rejected before Android's EMAIL_ADDRESS pattern is matched against the whole
   * string.
   */
  fun isValidEmail(email: String): Boolean = email.isNotEmpty() && Patterns.EMAIL_ADDRESS
                                                 .matcher(email)
                                                 .matches()
}
