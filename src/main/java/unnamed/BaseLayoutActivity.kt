package unnamed

import android.os.Bundle
import com.galtetor.app.base.view.ThemedActivity

/** A screen whose content is one layout, set as the content view when it is created. */
abstract class BaseLayoutActivity : ThemedActivity() {
    abstract val layoutResId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
    }
}
