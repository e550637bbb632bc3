package unnamed

/**
 * Fixed default values for ConfigValues.
 */
class ConfigDefaults : ConfigValues(
    "ea82e4e33ae6bb7e",
    "b35e405bdc74a15e",
    "42226d3ca27f546b",
    "9122ba750c989bf4",
    "eb93bbb55fc8aaf2"
)
