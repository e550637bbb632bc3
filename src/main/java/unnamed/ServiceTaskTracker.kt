package unnamed

/** Leaves a log line for each startup step as it is done, so a log shows how far the start got. */
object ServiceTaskTracker {
    @JvmStatic fun track(task: ServiceTask) {
        Logger2.info("Startup step done: $task")
    }
}
