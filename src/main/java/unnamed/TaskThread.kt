/*
 * A Thread that also carries a ReportKind tag, passing the runnable and name to the Thread
 * constructor.
 */
package unnamed

class TaskThread(runnable: Runnable, name: String, val taskType: ReportKind): Thread(runnable, name)
