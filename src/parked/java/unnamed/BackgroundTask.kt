/*
 * Base for tasks holding a TaskService and a ReportKind, which defaults to DEFAULT.
 */
package unnamed

abstract class BackgroundTask(val bgTaskService: TaskService, val taskType: ReportKind = ReportKind.DEFAULT)
