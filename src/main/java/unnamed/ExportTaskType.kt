package unnamed

/** The task type of an export batch in its analytics. */
object ExportTaskType : UtilityBase()
