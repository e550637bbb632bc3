package unnamed

/** A list row with its own layout: LayoutItem under the name its callers use. */
typealias BaseViewHolder = LayoutItem
