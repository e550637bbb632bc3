/*
 * A list item that is either an empty placeholder or a lock style paired with its selected flag.
 */
package unnamed

sealed class LockStyleItem {
    object EmptyItem : LockStyleItem()

    data class SelectableLockStyleItem(val lockStyle: LockStyle, val isSelected: Boolean) : LockStyleItem() {
        override fun toString(): String = "PvLockStyleItem(lockStyle=$lockStyle, isSelected=$isSelected)"
    }
}
