package unnamed

/**
 * Always provides true.
 */
object TrueProvider : OptionalBoolean {
    /**
     * Getter with no backing field; one shared object serves every caller.
     */
    override val flag: Boolean get() = true
}
