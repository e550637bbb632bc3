package unnamed

/** An item of a bottom sheet menu: BottomSheetMenuItem under the name the menu uses. */
typealias BottomMenuItem = BottomSheetMenuItem
