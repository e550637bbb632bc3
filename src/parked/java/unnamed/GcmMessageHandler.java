/*
 * Handler on the given Looper that routes each Message carrying an Intent. Registration intents go
 * to add() on what GoogleCloudMessaging.a returns. Other intents are offered to
 * GoogleCloudMessaging.c, and any it does not accept are broadcast after being tied to a package.
 */
package unnamed;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.internal.gcm.zzj;

public final class GcmMessageHandler extends zzj {
  public GcmMessageHandler(GoogleCloudMessaging gcm, Looper looper) {
    super(looper);
    this.gcm = gcm;
  }

  @Override
  public final void handleMessage(Message msg) {
    // A null message or one whose obj is not an Intent is logged and dropped.
    if(msg == null || !(msg.obj instanceof Intent)) {
      Log.w("GCM", "Dropping invalid message");
    } else {
      Intent intent = (Intent)msg.obj;
      // Comparing the constant first means a null action simply fails the match.
      if("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
        GoogleCloudMessaging.a(gcm).add(intent);
      } else if(GoogleCloudMessaging.c(gcm, intent)) {
        // Consumed, nothing to broadcast.
        ;
      } else {
        // setPackage limits delivery to receivers in the package named by getPackageName on
        // d(gcm).
        intent.setPackage(GoogleCloudMessaging.d(gcm).getPackageName());
        GoogleCloudMessaging.d(gcm).sendBroadcast(intent);
      }

    }
  }

  public final GoogleCloudMessaging gcm;
}
