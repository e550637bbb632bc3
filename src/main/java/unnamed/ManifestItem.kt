package unnamed

/** A manifest entry of the debug manifest screen: ManifestCheckboxItem under the name it uses. */
typealias ManifestItem = ManifestCheckboxItem
