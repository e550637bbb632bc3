package unnamed

/**
 * Labeled value holding an UpdateStatus, created with the fixed label "ForcedUpdate".
 */
data class ForcedUpdate(val updateStatus: UpdateStatus) : LabeledValue("ForcedUpdate")
