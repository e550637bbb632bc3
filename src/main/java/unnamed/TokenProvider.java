package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

/**
 * Both methods return Tasks. Results and failures arrive through those Tasks, not as return values
 * or thrown exceptions.
 */
public interface TokenProvider {
  @NonNull
  Task<String> getId();

  @NonNull
  Task<AuthTokenResult> fetchToken(boolean forceRefresh);
}
