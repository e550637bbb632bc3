/*
 * Lists four task states: none yet, running, finished and error.
 */
package unnamed

enum class TaskState { NONE, RUNNING, FINISHED, ERROR }
