/*
 * Fetches a hint card's views by id with requireViewById. That call throws
 * IllegalArgumentException instead of returning null when the id is absent, so a layout missing a
 * view fails as soon as it is bound.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView

/** The views of a hint card (action_card, album_hint_card) that its hint binds. */
object ViewHolderBinder {
    @JvmStatic fun cardView(view: View): CardView = view.requireViewById(R.id.hint_card)
    @JvmStatic fun iconView(view: View): ImageView = view.requireViewById(R.id.hint_icon)
    @JvmStatic fun titleView(view: View): TextView = view.requireViewById(R.id.hint_title)
    /**
     * subtitleView and descriptionView both read hint_description and so return the same TextView.
     */
    @JvmStatic fun subtitleView(view: View): TextView = view.requireViewById(R.id.hint_description)
    @JvmStatic fun descriptionView(view: View): TextView = view.requireViewById(R.id.hint_description)
    @JvmStatic fun primaryButton(view: View): Button = view.requireViewById(R.id.hint_primary_button)
    @JvmStatic fun secondaryButton(view: View): Button = view.requireViewById(R.id.hint_secondary_button)
}
