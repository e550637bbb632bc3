package unnamed

/** What a legacy presenter drives: the screen side of the legacy presenter/view pairs. */
interface MvpView
