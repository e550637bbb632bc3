/*
 * Groups a request config, request options and a listener into one immutable object; the
 * constructor stores each reference as given, with no null checks.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzuh;
import com.google.android.gms.internal.ads.zzui;

public final class ConfigBundle {
    public final zzui requestConfig;
    public final zzuh requestOptions;
    public final ConfigListener listener;

    public ConfigBundle(zzui requestConfig, zzuh requestOptions, ConfigListener listener) {
        this.requestConfig = requestConfig;
        this.requestOptions = requestOptions;
        this.listener = listener;
    }
}
