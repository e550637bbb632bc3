/*
 * Collects the inputs for an l instance through chained setters and assembles it in zzh. The
 * methods a, b, f and n each store one value and return this same builder, so they can be called
 * in any order before zzh. zzh passes the two providers with their classes to zzhez.c, creates
 * four new module objects, and hands them with the stored values and the parent to the constructor
 * of l. Each zzh call yields a new object with fresh modules but the same stored providers and
 * parent.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzcjm;
import com.google.android.gms.internal.ads.zzcsf;
import com.google.android.gms.internal.ads.zzcue;
import com.google.android.gms.internal.ads.zzcuy;
import com.google.android.gms.internal.ads.zzcvc;
import com.google.android.gms.internal.ads.zzdbm;
import com.google.android.gms.internal.ads.zzdoe;
import com.google.android.gms.internal.ads.zzdof;
import com.google.android.gms.internal.ads.zzdsl;
import com.google.android.gms.internal.ads.zzegz;
import com.google.android.gms.internal.ads.zzehb;
import com.google.android.gms.internal.ads.zzeym;
import com.google.android.gms.internal.ads.zzezj;
import com.google.android.gms.internal.ads.zzfdo;
import com.google.android.gms.internal.ads.zzhez;

public final class ComponentBuilder implements zzdoe {
    /**
     * May be null; passed to l as given.
     */
    public zzezj requestParams;
    public zzdbm adStateProvider;
    public zzcvc signalsProvider;
    public final AppContext parent;
    public zzeym adOptions;

    public ComponentBuilder(AppContext parent, zzcjm unused) {
        this.parent = parent;
    }

    @Override
    public final zzdoe a(zzdbm getter) {
        this.adStateProvider = getter;
        return this;
    }

    @Override
    public final zzdoe b(zzcvc getter) {
        this.signalsProvider = getter;
        return this;
    }

    /**
     * Returns this same builder, typed as zzcuy.
     */
    @Override
    public final zzcuy f(@Nullable zzezj requestParams) {
        this.requestParams = requestParams;
        return this;
    }

    @Override
    public final zzcuy n(@Nullable zzeym adOptions) {
        this.adOptions = adOptions;
        return this;
    }

    @Override
    public final zzdof zzh() {
        // Only adStateProvider and signalsProvider go through this call; requestParams and
        // adOptions may still be null when l is built.
        zzhez.c(this.adStateProvider, zzdbm.class);
        zzhez.c(this.signalsProvider, zzcvc.class);
        zzcsf csfModule = new zzcsf();
        zzfdo fdoModule = new zzfdo();
        zzcue cueModule = new zzcue();
        zzdsl dslModule = new zzdsl();
        zzdbm adStateProvider = this.adStateProvider;
        zzcvc signalsProvider = this.signalsProvider;
        // The zzegz value is fetched from zzehb.a on every zzh call.
        zzegz egzInstance = zzehb.a();
        zzezj requestParams = this.requestParams;
        zzeym adOptions = this.adOptions;
        AppContext appContext = this.parent;
        // Arguments are positional: parent, the four modules, the two providers, the zzegz value,
        // null, requestParams, adOptions, null.
        return new com.google.android.gms.internal.ads.l(appContext, csfModule, fdoModule, cueModule, dslModule,
                adStateProvider, signalsProvider, egzInstance, null, requestParams, adOptions, null);
    }
}
