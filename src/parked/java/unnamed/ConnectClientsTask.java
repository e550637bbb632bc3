/*
 * Task for a worker thread that calls getRemoteService on each client in its list, in list order,
 * giving every client the same two values taken from owner.
 */
package unnamed;

import androidx.annotation.WorkerThread;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zaaw;

import java.util.ArrayList;
import java.util.List;

public final class ConnectClientsTask extends ApiClientTask {
  public final ArrayList<Api.Client> clients;

  public final zaaw owner;

  public ConnectClientsTask(zaaw owner, ArrayList<Api.Client> clients) {
    super(owner, null);
    this.owner = owner;
    this.clients = clients;
  }

  @Override
  @WorkerThread
  public final void execute() {
    // This store must come before the loop, because each client receives the value read back from
    // this same field.
    zaaw.t(this.owner).n.p = zaaw.x(this.owner);
    List clients = this.clients;
    int size = clients.size();
    for (int i = 0; i < size; i++) {
      Object obj = clients.get(i);
      zaaw owner = this.owner;
      ((Api.Client) obj).getRemoteService(zaaw.v(owner), zaaw.t(owner).n.p);
    }
  }
}
