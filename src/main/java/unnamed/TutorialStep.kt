package unnamed

/** The tutorial steps of the rewrite main screen. */
enum class TutorialStep {
    /** Points at the add button until the first import. */
    IMPORT_TUTORIAL
}
