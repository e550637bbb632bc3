package unnamed

import android.app.Activity
import android.webkit.WebView

/** The web view of the screens that show one (layout activity_web). */
val Activity.webview: WebView
    get() = requireViewById(R.id.web)
