package unnamed

/**
 * The onboarding lock style step (PvOnboardingLockStyleActivity): the style list, the preview of
 * the selected style, the photo picker for a custom style and a progress dialog while it is copied.
 */
interface OnboardingView : BaseView2 {
    fun showLockStylePreview(inputMethod: LockType, lockStyle: LockStyle)
    fun showTutorial()
    fun showLockStyles(inputMethod: LockType, lockStyles: List<LockStyle>, selectedId: String)
    fun selectLockStyle(id: String)
    fun openPhotoPicker()
    fun setProgressVisible(isVisible: Boolean)
}
