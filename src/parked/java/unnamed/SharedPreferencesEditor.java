/*
 * Buffers SharedPreferences edits and applies them in one pass to the map that zzcg.a returns for
 * prefs. Puts, removals and a clear request pile up in fields until commit, which clears if asked,
 * removes keys, writes puts, then calls each registered listener once per buffered key. apply runs
 * commit on the calling thread. The buffers are not reset after commit, so a later commit repeats
 * the same changes.
 */
package unnamed;

import android.content.SharedPreferences;

import com.google.android.gms.internal.measurement.zzcf;
import com.google.android.gms.internal.measurement.zzcg;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class SharedPreferencesEditor implements SharedPreferences.Editor {
    public final zzcg prefs;
    /**
     * Keys passed to remove, or to a put method with a null value.
     */
    public final Set removedKeys;

    /**
     * Set by clear and never reset.
     */
    public boolean clearRequested;
    public final Map pendingValues;

    public SharedPreferencesEditor(zzcg prefs, zzcf marker) {
        this.prefs = prefs;
        this.clearRequested = false;
        this.removedKeys = new HashSet();
        this.pendingValues = new HashMap();
    }

    /**
     * A null value is treated as a removal, as SharedPreferences.Editor defines for null puts; an
     * earlier put of the same key stays buffered.
     */
    public final void putObject(String key, Object value) {
        if (value == null) {
            this.remove(key);
        } else {
            this.pendingValues.put(key, value);
        }
    }

    @Override
    public final void apply() {
        this.commit();
    }

    @Override
    public final SharedPreferences.Editor clear() {
        this.clearRequested = true;
        return this;
    }

    @Override
    public final boolean commit() {
        // Clearing comes first, so removals and puts from the same editor still apply afterwards.
        if (this.clearRequested) {
            zzcg.a(this.prefs).clear();
        }

        // Removals run before puts, so a key both put and removed keeps the put value whatever the
        // call order: putInt("a", 1) then remove("a") leaves a = 1.
        zzcg.a(this.prefs).keySet().removeAll(this.removedKeys);

        for (Map.Entry entry : (Set<Map.Entry>) this.pendingValues.entrySet()) {
            zzcg.a(this.prefs).put((String) entry.getKey(), entry.getValue());
        }

        // Keys dropped only by the clear are not reported; listeners hear about keys in the remove
        // and put buffers.
        for (SharedPreferences.OnSharedPreferenceChangeListener listener
                : (Set<SharedPreferences.OnSharedPreferenceChangeListener>) zzcg.b(this.prefs)) {
            Iterator keys = SetViews.union(this.removedKeys, this.pendingValues.keySet()).iterator();
            while (keys.hasNext()) {
                listener.onSharedPreferenceChanged(this.prefs, (String) keys.next());
            }
        }

        // True when anything was requested, whether or not stored values actually changed.
        return this.clearRequested || !this.removedKeys.isEmpty() || !this.pendingValues.isEmpty();
    }

    @Override
    public final SharedPreferences.Editor putBoolean(String k, boolean v) {
        this.putObject(k, v);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putFloat(String k, float v) {
        this.putObject(k, v);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putInt(String k, int v) {
        this.putObject(k, v);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putLong(String k, long v) {
        this.putObject(k, v);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putString(String k, String v) {
        this.putObject(k, v);
        return this;
    }

    @Override
    public final SharedPreferences.Editor putStringSet(String k, Set v) {
        this.putObject(k, v);
        return this;
    }

    @Override
    public final SharedPreferences.Editor remove(String k) {
        this.removedKeys.add(k);
        return this;
    }
}
