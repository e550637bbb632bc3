package unnamed

/** The override editor of one flag: FeatureFlagEditSheet under the name the override screen uses. */
typealias OverrideDialog = FeatureFlagEditSheet
