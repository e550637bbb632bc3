package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

/** The views of an app disguise row (item_app_disguise). */
object CachedViewFinder {
    fun findIconView(view: View): ImageView = view.findViewById(R.id.disguiseIcon)

    fun findNameView(view: View): TextView = view.findViewById(R.id.disguiseName)

    fun findRadioButton(view: View): RadioButton = view.findViewById(R.id.disguiseRadio)
}
