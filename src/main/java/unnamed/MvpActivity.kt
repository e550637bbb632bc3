package unnamed

import com.galtetor.app.base.mvp.BasePresenterPrivateActivity
import com.galtetor.app.base.mvp.BasePresenterThemedActivity
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity

/** The presenter screens' bases under the names the rewrite and redesign screens use. */
typealias MvpActivity<V, P> = BasePresenterPrivateActivity<V, P>

typealias BaseMvpActivity<V, P> = PvBasePresenterActivity<V, P>

typealias PresenterActivity<V, P> = BasePresenterThemedActivity<V, P>

typealias ContextActivity = PrivateActivity
