package unnamed

/**
 * Sort order for a list of files.
 */
enum class ImportSortOrder {
    BY_IMPORTED_AT,
    BY_CREATED_ON_DEVICE,
    BY_CUSTOM_FILE_ORDER;

    companion object {
        /**
         * The default is import time, the first constant.
         */
        fun defaultOrder() = ImportSortOrder.BY_IMPORTED_AT
    }
}

typealias SortOrder = ImportSortOrder
