/*
 * Describes a titled container with a password check that loads its icon and lists image children.
 */
package unnamed

import android.widget.ImageView

interface LockableContainer {

    fun loadIcon(view: ImageView)

    fun checkPassword(password: String): Boolean
    fun isLocked(): Boolean

    val title: String

    val children: List<ImageSource>
}
