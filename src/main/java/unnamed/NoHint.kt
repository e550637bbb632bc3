package unnamed

/** The hint HintCoordinator picks when no channel has one: showing it clears the hint view. */
object NoHint : PrioritizedItem("no-hint", Int.MAX_VALUE) {
    override fun onEnter() = Unit

    override fun onExit() = Unit

    override fun hasUnseenBreakins(): Boolean = false

    override val label: String get() = ""

    override val description: String get() = ""
}
