package unnamed

object MediaTypes {

  // Number types plus three further type names, each mapped to its class id
  val mediaTypes: Set<ClassId> = (
      DocumentId.NUMBER_TYPES.map { MediaTypeGroups.fqNameOf(it) } +
          MediaTypeGroups.stringName.toFqName() +
          MediaTypeGroups.booleanName.toFqName() +
          MediaTypeGroups.enumName.toFqName()
      ).mapTo(LinkedHashSet()) { ClassId.toClassId(it) }

  /**
   * Returns the same set instance as mediaTypes.
   */
  val mediaTypeSet: Set<ClassId>
    get() = mediaTypes

}
