package unnamed

import android.graphics.Color

/** The text colours of a test row's status: loading, failed, loaded. */
object StatusColors {
    fun loading(): Int = Color.GRAY

    fun failure(): Int = Color.RED

    fun success(): Int = Color.rgb(0, 150, 0)
}
