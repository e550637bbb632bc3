package unnamed

/**
 * The ad unit sets AdUnits.create picks besides DefaultSettings and AppConfig (which reach
 * AdUnits as ListenerTag and AppConfigBase). No ids for these ship with the source, so they are
 * blank and AdsManager treats their ad types as disabled.
 */
typealias ListenerTag = AdUnits
typealias AppConfigBase = AdUnits

/** Test units of the PHOTOS flavor. */
class ConfigKeys : AdUnits("", "", "", "", "")

/** Test units of the MORPHEUS flavor. */
class StringKeyConfig : AdUnits("", "", "", "", "")

/** Units of the PHOTOS flavor outside the rewrite. */
class ConfigDefaults : AdUnits("", "", "", "", "")
