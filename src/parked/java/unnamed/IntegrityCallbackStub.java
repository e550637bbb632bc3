/*
 * Binder stub for the integrity service callback interface: a transaction with code 2 carries a
 * Bundle, which is read from the parcel and passed to onResult.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IntegrityCallbackStub extends BinderBase implements IntegrityCallback2 {
    public IntegrityCallbackStub() {
        super("com.google.android.play.core.integrity.protocol.IIntegrityServiceCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any other transaction code is not handled here and returns false.
        if (code == 2) {
            Bundle bundle = (Bundle) ParcelHelper.readTyped(data, Bundle.CREATOR);
            ParcelHelper.finishRead(data);
            onResult(bundle);
            return true;
        }
        return false;
    }
}
