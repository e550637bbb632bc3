package unnamed

/** A legacy record store (media, vault or account manifest): RecordStore3 under the name its debug screens use. */
typealias Manifest = RecordStore3

/** One record of a legacy manifest. */
typealias ManifestRecord = FieldRecord
