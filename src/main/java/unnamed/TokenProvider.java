/*
 * Supplies an id and an installation token, each delivered asynchronously as a Play services Task.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

public interface TokenProvider {
  @NonNull
  Task<String> getId();

  @NonNull
  Task<InstallationTokenResult> fetchToken(boolean forceRefresh);
}
