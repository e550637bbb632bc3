/*
 * Base for a connection-result task on a BaseGmsClient: a turns the stored error code and extras
 * into an onFailure call, and subclasses supply onFailure and canResolve.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.annotation.BinderThread;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.zzc;

public abstract class ConnectionTask extends zzc {
    public final BaseGmsClient client;
    public final int errorCode;

    @Nullable
    public final Bundle extras;

    /**
     * Runs on a binder thread; extras may be null, in which case no pending intent is passed on.
     */
    @BinderThread
    public ConnectionTask(BaseGmsClient baseGmsClient, int errorCode, Bundle extras) {
        super(baseGmsClient, Boolean.TRUE);
        this.client = baseGmsClient;
        this.errorCode = errorCode;
        this.extras = extras;
    }

    /**
     * With errorCode 0, onFailure is called only when canResolve returns false, and then with code
     * 8 and no intent; if canResolve returns true nothing more happens. Any other code, for
     * example 4, leads to onFailure(new ConnectionResult(4, intent)), where intent is the
     * "pendingIntent" parcelable from extras or null. Both failure paths first call
     * BaseGmsClient.zzi with 1.
     */
    @Override
    public final void a(Object obj) {
        PendingIntent pendingIntent;
        Boolean bool = (Boolean) obj;
        if (this.errorCode == 0) {
            if (!canResolve()) {
                BaseGmsClient.zzi(this.client, 1, null);
                onFailure(new ConnectionResult(8, null));
                return;
            }
            return;
        }
        BaseGmsClient baseGmsClient = this.client;
        BaseGmsClient.zzi(baseGmsClient, 1, null);
        Bundle bundle = this.extras;
        if (bundle != null) {
            pendingIntent = (PendingIntent) bundle.getParcelable("pendingIntent");
        } else {
            pendingIntent = null;
        }
        onFailure(new ConnectionResult(this.errorCode, pendingIntent));
    }

    @Override
    public final void b() {
    }

    public abstract void onFailure(ConnectionResult connectionResult);

    public abstract boolean canResolve();
}
