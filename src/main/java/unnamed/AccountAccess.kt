package unnamed

import android.content.Context
import com.galtetor.app.App

/** Whether the app has a signed-in account to act for. */
object AccountAccess {
    fun isAvailable(context: Context): Boolean = App.accountStore.accountState().isSignedIn()
}
