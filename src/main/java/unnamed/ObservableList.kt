package unnamed

/**
 * A [List] whose changes are reported to [Listener]s. Each callback receives the
 * [ObservableList] on which the change occurred.
 */
interface ObservableList<T> : List<T> {
    /**
     * Receives the changes made to an [ObservableList].
     */
    interface Listener<in T : ObservableList<*>> {
        /**
         * Callback when the [ObservableList] is changed. This indicates that *something* in the
         * [ObservableList] has changed.
         *
         */
        fun onChanged(list: T)

        /**
         * Callback when [count] items are inserted into the [ObservableList] at [start].
         *
         */
        fun onRangeInserted(list: T, start: Int, count: Int)

        /**
         * Callback when [count] items are removed from the [ObservableList] at [start].
         *
         */
        fun onRangeRemoved(list: T, start: Int, count: Int)

        /**
         * Callback when a given [index] inside the [ObservableList] has a new [item] inserted into it.
         *
         */
        fun onItemInserted(list: T, index: Int, item: Any?)

        /**
         * Callback when [oldItem] at [index] inside the [ObservableList] is changed.
         */
        fun onItemChanged(list: T, index: Int, oldItem: Any?)
    }
}
