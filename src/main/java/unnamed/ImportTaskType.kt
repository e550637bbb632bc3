package unnamed

/** The task type of an import batch in its analytics. */
object ImportTaskType : UtilityBase()
