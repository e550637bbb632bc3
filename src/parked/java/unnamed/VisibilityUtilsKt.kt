package unnamed

/**
 * Returns the most visible descriptor; on a tie or when two visibilities can't be compared the earlier one is kept.
 */
fun findMostVisible(descriptors: Collection<DeclarationDescriptor2>): DeclarationDescriptor2 {
  // With assertions disabled, an empty collection instead throws at the final !!.
  assert(descriptors.isNotEmpty())
  return descriptors.fold(null as DeclarationDescriptor2?, { maxVisible, descriptor ->
    if (maxVisible == null || (VisibilityOrder.compare(maxVisible.visibility, descriptor.visibility) ?: 0) < 0) {
      descriptor
    } else {
      maxVisible
    }
  })!!
}
