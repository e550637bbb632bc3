package unnamed

/** The prompt to empty the trash, showing how many items it holds. */
data class StatsScreen(val trashCount: Int) : ScreenState()
