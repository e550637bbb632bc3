/*
 * Runnable that calls put with its request on the object that zzaoy.a returns for its dispatcher.
 * If put is interrupted, the task restores the thread's interrupt flag so code further up can
 * still see it.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzaoy;
import com.google.android.gms.internal.ads.zzapm;

public final class QueuePutTask implements Runnable {

    public final zzapm request;

    public final zzaoy dispatcher;

    public QueuePutTask(zzaoy dispatcher, zzapm request) {
        this.request = request;
        this.dispatcher = dispatcher;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            zzaoy.a(this.dispatcher).put(this.request);
        } catch (InterruptedException unused) {
            Thread.currentThread().interrupt();
        }
    }
}
