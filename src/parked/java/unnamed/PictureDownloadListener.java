/*
 * A dialog click handler that queues a download of the stored URL into the public Pictures
 * directory under the stored file name. It uses the system DownloadManager, obtained from the
 * Context that zzbsf.h returns for the reporter.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.ads.internal.zzv;
import com.google.android.gms.internal.ads.zzbsf;

public final class PictureDownloadListener implements android.content.DialogInterface.OnClickListener {
  public final String url;
  public final String fileName;
  public final zzbsf reporter;

  public PictureDownloadListener(zzbsf obj, String str, String str2) {
    this.url = str;
    this.fileName = str2;
    this.reporter = obj;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    DownloadManager downloadManager = (DownloadManager) zzbsf.h(this.reporter).getSystemService(Context.DOWNLOAD_SERVICE);
    try {
      String str = this.url;
      String str2 = this.fileName;
      DownloadManager.Request request = new DownloadManager.Request(Uri.parse(str));
      request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, str2);
      zzv.zzq();
      request.allowScanningByMediaScanner();
      // A value of 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED, so the notification stays shown after
      // the download ends.
      request.setNotificationVisibility(1);
      downloadManager.enqueue(request);
    } catch (IllegalStateException e) {
      // setDestinationInExternalPublicDir throws IllegalStateException when the directory cannot
      // be used; the error is reported here instead of escaping the click handler.
      reporter.c("Could not store picture.");
    }
  }
}
