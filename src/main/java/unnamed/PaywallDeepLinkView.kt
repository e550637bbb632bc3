package unnamed

/** View contract for the reactivation deep link: a progress state, then on to the front door. */
interface PaywallDeepLinkView : BaseView2 {
    fun setLoading(isLoading: Boolean)
    fun openFrontDoor()
}
