/*
 * Passes five fixed hexadecimal strings to the AppConfigBase constructor, adding nothing else.
 */
package unnamed

class AppConfig : AppConfigBase(
        "9435c71eea27812b",
        "6a656750448cf756",
        "45f82e1ae1afd295",
        "cbb9d1a7acf9311",
        "eca55280d6e980b4")
