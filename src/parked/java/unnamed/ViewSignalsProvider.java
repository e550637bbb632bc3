/*
 * Subclass of zzcot whose constructor passes the view, a null, the component and the config to
 * zzcot and keeps neither source nor host. d ignores the set it receives and always returns a new
 * zzcxf wrapping the immutable empty set.
 */
package unnamed;

import android.view.View;

import com.google.android.gms.internal.ads.zzcex;
import com.google.android.gms.internal.ads.zzcot;
import com.google.android.gms.internal.ads.zzcqx;
import com.google.android.gms.internal.ads.zzcxf;
import com.google.android.gms.internal.ads.zzeip;
import com.google.android.gms.internal.ads.zzfbp;

import java.util.Collections;
import java.util.Set;

public final class ViewSignalsProvider extends zzcot {
    public ViewSignalsProvider(zzeip source, View view, zzcex host, zzcqx component, zzfbp config) {
        super(view, null, component, config);
    }

    @Override
    public final zzcxf d(Set set) {
        return new zzcxf(Collections.EMPTY_SET);
    }
}
