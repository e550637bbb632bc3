package unnamed

/** What a presenter drives: the screen side of the code's presenter/view pairs. */
interface BaseView
