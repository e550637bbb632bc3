/*
 * Supplies an optional SimpleType; NullProvider always supplies null.
 */
package unnamed

interface PcProvider {
  fun provide(): SimpleType?

  object NullProvider: PcProvider {
    override fun provide(): SimpleType? = null
  }
}
