package unnamed

interface Named {
    /**
     * Nullable, so callers must handle an implementer that has no name.
     */
    val name: E31?
}
