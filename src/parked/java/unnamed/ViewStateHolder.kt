/*
 * Holder that wraps a single ViewState in a read-only property.
 */
package unnamed

class ViewStateHolder(val state: ViewState)
