package unnamed

/** Screen to show marketing views. */
data class MarketingScreen(val feature: LockStyle2) : ScreenState() {
    /**
     * The printed name differs from the class name and replaces the default data class output.
     */
    override fun toString(): String = "PvScreenMarketing(feature=$feature)"
}
