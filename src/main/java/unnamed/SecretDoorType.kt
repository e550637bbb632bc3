package unnamed

/** The secret door (disguise) kinds under another name (see DecoyMode2). */
typealias SecretDoorType = DecoyMode2
