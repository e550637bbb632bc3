package unnamed

/** The ad unit sets AdUnits.create picks reach AdUnits under these names. */
typealias ListenerTag = AdUnits
typealias AppConfigBase = AdUnits
typealias KeyConfig = AdUnits
typealias ConfigValues = AdUnits
typealias AdUnitIds = AdUnits
