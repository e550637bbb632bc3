package unnamed

/** The account's settings record, read for its PIN hashes (see SettingsRecord.realPins/fakePins). */
typealias PinSet = SettingsRecord
