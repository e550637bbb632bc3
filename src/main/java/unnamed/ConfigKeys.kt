package unnamed

/**
 * Passes five unit ids in order.
 */
class ConfigKeys: AdUnitIds(
  "YOUR_AD_UNIT_ID_1",
  "YOUR_AD_UNIT_ID_2",
  "YOUR_AD_UNIT_ID_3",
  "YOUR_AD_UNIT_ID_4",
  "YOUR_AD_UNIT_ID_5"
)
