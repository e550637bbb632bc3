/*
 * Shows a popup menu anchored to a view for one album. It inflates menuRes, lets subclasses adjust
 * the items through onPrepareMenu, then routes each item click to onMenuItemSelected along with
 * the same album and shared folder name.
 */
package unnamed

import android.view.Menu
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.MenuRes
import androidx.appcompat.widget.PopupMenu
import com.galtetor.app.base.view.PrivateActivity

abstract class AlbumPopupMenu(
    val activity: PrivateActivity,
    @MenuRes val menuRes: Int
) {
    /**
     * 팝업 메뉴를 표시하기 전에 메뉴를 조정합니다.
     */
    @Suppress("UNUSED_PARAMETER")
    open fun onPrepareMenu(menu: Menu, album: Album) {
    }

    /**
     * @return 메뉴 항목 클릭을 처리했으면 true
     */
    abstract fun onMenuItemSelected(album: Album, @IdRes itemId: Int, defaultSharedFolderName: String): Boolean

    fun show(anchor: View, album: Album, defaultSharedFolderName: String) {
        val popup = PopupMenu(activity, anchor)
        popup.menuInflater.inflate(menuRes, popup.menu)

        // Runs after inflation and before show, so subclass changes to the inflated items take
        // effect.
        onPrepareMenu(popup.menu, album)
        popup.setOnMenuItemClickListener { menuItem ->
            onMenuItemSelected(album, menuItem.itemId, defaultSharedFolderName)
        }

        popup.show()
    }
}
