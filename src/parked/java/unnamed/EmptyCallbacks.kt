/*
 * Holds one shared empty array of TF<Unit> callbacks for reuse.
 */
package unnamed

internal object EmptyCallbacks {
	
	@JvmField
	internal val EMPTY: Array<TF<Unit>> = emptyArray()
}
