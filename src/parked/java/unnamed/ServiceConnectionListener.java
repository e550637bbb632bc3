/*
 * Relays the two ServiceConnection callbacks to a ServiceConnectionManager. Each passes a format
 * string and the component name to c on the manager's logger. It then enqueues on the manager a
 * zzftj holding this listener and the binder on connect, or a zzftk holding this listener on
 * disconnect.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.internal.ads.zzftj;
import com.google.android.gms.internal.ads.zzftk;
import com.google.android.gms.internal.ads.zzftm;

public final class ServiceConnectionListener implements ServiceConnection {
    public final ServiceConnectionManager manager;

    public ServiceConnectionListener(ServiceConnectionManager serviceConnectionManager, zzftm ignored) {
        this.manager = serviceConnectionManager;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ServiceConnectionManager.getLogger(manager).c("LmdServiceConnectionManager.onServiceConnected(%s)", componentName);
        ServiceConnectionManager.enqueue(this.manager, new zzftj(this, iBinder));
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        ServiceConnectionManager.getLogger(manager).c("LmdServiceConnectionManager.onServiceDisconnected(%s)", componentName);
        ServiceConnectionManager.enqueue(this.manager, new zzftk(this));
    }
}
