package unnamed

/** [MultiModelType] grouping the auxiliary shared model types. */
object AuxiliarySharedTypesGroup : MultiModelType(
  "auxiliarySharedTypes",
  listOf(
    AlbumOverride,
    OverrideModelKind,
    AlbumMemberModelProvider,
    FileOrder
  )
)
