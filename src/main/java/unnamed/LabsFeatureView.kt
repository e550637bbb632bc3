package unnamed

/** The labs feature announcement as LabFeaturePresenter drives it (LabsFeatureDialog). */
interface LabsFeatureView : BaseView {
    fun close()
}
