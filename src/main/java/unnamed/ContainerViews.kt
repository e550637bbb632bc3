package unnamed

import android.view.View

/** The views of the scanner disguise (container_view) that its container wires. */
object ContainerViews {
    /** A long press here reveals the lock screen. */
    fun gestureTarget(container: View): View = container.findViewById(R.id.gestureTarget)

    fun backButton(container: View): View = container.findViewById(R.id.backButton)
}
