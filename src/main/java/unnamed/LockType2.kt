/*
 * Lists the two lock types, each tying a numeric id to string, plural and drawable resources, and
 * maps a stored id back to its type.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

enum class LockType2(
        val id: Int,

        @param:StringRes @field:StringRes
        val string: Int,

        @param:StringRes @field:StringRes
        val changeString: Int,

        @param:StringRes @field:StringRes
        val fakeChangeString: Int,

        @param:PluralsRes @field:PluralsRes
        val component: Int,

        @param:DrawableRes @field:DrawableRes
        var icon: Int
) {
    /**
     * findById matches this id, not the ordinal.
     */
    PIN(
        id = 0,
        string = StringResources.lockPin,
        changeString = StringResources.changePin,
        fakeChangeString = StringResources.fakeChangePin,
        component = PluralResources.pinComponent,
        icon = DrawableRes2.pinIcon
    ),
    PATTERN(
            id = 1,
            string = StringResources.lockPattern,
            changeString = StringResources.changePattern,
            fakeChangeString = StringResources.fakeChangePattern,
            component = PluralResources.patternComponent,
            icon = DrawableRes2.patternIcon
    );

    companion object {
        /**
         * Scans values() in order; an id that no entry has, for example 2, gives null.
         */
        fun findById(id: Int): LockType2? {
            values().forEach { type ->
                if (id == type.id) return type
            }
            return null
        }
    }
}
