package unnamed

import android.os.Bundle
import com.galtetor.app.App
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.galtetor.app.rewrite.redesign.base.view.PvThemedActivity

/** Opens an album invite's link (AlbumInvite.url: the code is its last path segment): the code is kept, then the app starts. */
class InviteActivity : PvThemedActivity(), InviteView2 {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InvitePresenter(intent.data?.lastPathSegment, App.accountStore.accountManifests().manifestV2Single().blockingGet()).bindView(this)
    }

    override fun startApp() {
        startActivity(FrontDoorActivity.createIntent(this))
        finish()
    }
}
