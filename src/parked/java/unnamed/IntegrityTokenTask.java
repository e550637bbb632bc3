/*
 * Requests a Play Integrity token. It holds the manager, nonce, cloud project number, request and
 * a completion source that receives the reply. execute gets the service through manager.e.e(),
 * builds the call arguments with S73.a from the nonce and project number, and gives
 * QueryCallbackIntegrity the manager and completion source to deliver the result. A
 * RemoteException is passed with the request to S73.d(manager).b, and the completion source is
 * failed with IntegrityServiceException code -100. handleFailure rewraps the af exception type as
 * code -9 before handing it to TaskBase.
 */
package unnamed;

import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.integrity.IntegrityServiceException;
import com.google.android.play.core.integrity.IntegrityTokenRequest;

public final class IntegrityTokenTask extends TaskBase {
    public final S73 manager;
    public final Long cloudProjectNumber;
    public final byte[] nonce;

    public IntegrityTokenTask(S73 integrityManager, TaskCompletionSource taskCompletionSource, byte[] bArr, Long l, Parcelable parcelable, TaskCompletionSource taskCompletionSource2, IntegrityTokenRequest integrityTokenRequest) {
        super(taskCompletionSource);
        this.manager = integrityManager;
        this.nonce = bArr;
        this.cloudProjectNumber = l;
        this.completionSource = taskCompletionSource2;
        this.tokenRequest = integrityTokenRequest;
    }

    /**
     * This is the second completion source parameter, set separately from the one given to
     * TaskBase; trySetException on it does not throw if it already has a result.
     */
    public final TaskCompletionSource completionSource;
    public final IntegrityTokenRequest tokenRequest;

    @Override
    public final void handleFailure(Exception exc) {
        if (exc instanceof com.google.android.play.integrity.internal.af) {
            super.handleFailure(new IntegrityServiceException(-9, exc));
        } else {
            super.handleFailure(exc);
        }
    }

    @Override
    public final void execute() {
        try {
            IntegrityService integrityService = (IntegrityService) this.manager.e.e();
            integrityService.requestIntegrityToken(S73.a(this.manager, this.nonce, this.cloudProjectNumber, null), new QueryCallbackIntegrity(this.manager, this.completionSource));
        } catch (RemoteException e) {
            S73.d(this.manager).b(e, "requestIntegrityToken(%s)", this.tokenRequest);
            this.completionSource.trySetException(new IntegrityServiceException(-100, e));
        }
    }
}
