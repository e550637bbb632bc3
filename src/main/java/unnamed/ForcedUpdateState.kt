package unnamed

/**
 * Front-door redirect when the app must be updated or is blocked.
 */
data class ForcedUpdateState(val updateStatus: UpdateStatus) : LabeledValue("ForcedUpdate")
