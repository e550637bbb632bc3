package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton

/** The cached lookups of CachedViewFinder.kt in the call form the app disguise rows use. */
object CachedViewFinder {
    fun findIconView(view: View): ImageView = view.findIconView

    fun findNameView(view: View): TextView = view.findNameView

    fun findRadioButton(view: View): AppCompatRadioButton = view.findRadioButton
}
