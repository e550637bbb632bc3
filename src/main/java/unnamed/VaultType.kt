package unnamed

/** The vault (real or decoy) that albums and files belong to: DecoyMode under the name its callers use. */
typealias VaultType = DecoyMode
