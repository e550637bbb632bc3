package unnamed

/** [MultiModelType] grouping the album and file order model types. */
object OrderTypeCustom : MultiModelType(
  "customOrderTypes",
  listOf(
    AlbumOrder,
    FileOrder
  )
)
