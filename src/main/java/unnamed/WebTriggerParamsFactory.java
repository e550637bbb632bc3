/*
 * Starts a WebTriggerParams.Builder for the given trigger URL; the caller finishes and builds it.
 */
package unnamed;

import android.adservices.measurement.WebTriggerParams;
import android.net.Uri;

public final class WebTriggerParamsFactory {
    public static WebTriggerParams.Builder createBuilder(Uri triggerUrl) {
        return new WebTriggerParams.Builder(triggerUrl);
    }
}
