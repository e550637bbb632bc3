package unnamed

/** The session a FieldRecord belongs to: the record store that holds it (see RecordStore3). */
typealias AccountSession = RecordStore3
