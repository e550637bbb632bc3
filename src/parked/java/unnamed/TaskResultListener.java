package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes the task with the result's id when the result is in one of the handled states.
 */
public class TaskResultListener implements ResultHandler {

  public final TaskCompletionSource<String> taskSource;

  public TaskResultListener(TaskCompletionSource<String> taskSource) {
    this.taskSource = taskSource;
  }

  @Override
  public boolean handleResult(TokenResult result) {
    // Only these three states complete the task; any other state returns false and leaves the task
    // untouched.
    if (result.isUnregistered() || result.isRegistered() || result.isErrored()) {
      // trySetResult does not throw if the task already has a result, so later results are
      // ignored.
      taskSource.trySetResult(result.getId());
      return true;
    }
    return false;
  }

  @Override
  public boolean handleException(Exception exception) {
    // Exceptions never complete the task.
    return false;
  }
}
