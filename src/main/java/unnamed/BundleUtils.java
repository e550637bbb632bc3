package unnamed;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Utility methods for working with {@link Bundle} instances. */
@Deprecated
public final class BundleUtils {

  /** Converts a string-valued bundle to a Map. */
  public static HashMap<String, String> toStringMap(Bundle in) {
    HashMap<String, String> out = new HashMap<>();
    // Only the shared Bundle.EMPTY instance takes this shortcut. Other empty bundles go through
    // the loop and still give an empty map.
    if (in == Bundle.EMPTY) {
      return out;
    }

    for (String key : in.keySet()) {
      // getString gives null for absent or non-string values. Those keys are dropped, so the map
      // can hold fewer entries than keySet().
      String value = in.getString(key);
      if (value != null) {
        out.put(key, value);
      }
    }
    return out;
  }

  /** Converts a string-valued bundle to an ImmutableMap. */
  public static ImmutableMap<String, String> toImmutableMap(Bundle in) {
    // The shared empty bundle maps straight to the empty map, without building a HashMap first.
    if (in == Bundle.EMPTY) {
      return ImmutableMap.of();
    }

    return ImmutableMap.copyOf(toStringMap(in));
  }

  /**
   * Sets a classloader for a bundle if the bundle is not null. The classloader of the bundle is set
   * to this class' classloader.
   */
  public static void applyClassLoader(@Nullable Bundle bundle) {
    if (bundle == null) {
      return;
    }
    // Values that are unparcelled later from this bundle resolve their classes through this
    // class's loader.
    bundle.setClassLoader(
        Util.castNonNull(BundleUtils.class.getClassLoader()));
  }

  /**
   * Unbundles a list of Bundles to an ImmutableList instance.
   *
   * @param creator The creator for the type being unbundled.
   * @param bundles A list of Bundles that are Nonnull.
   * @param <T> The type of the unbundled objects.
   * @return An ImmutableList instance.
   */
  public static <T extends com.google.android.exoplayer2.Bundleable> ImmutableList<T> unbundleList(
      com.google.android.exoplayer2.Bundleable.Creator<T> creator, List<Bundle> bundles) {
    ImmutableList.Builder<T> listBuilder = ImmutableList.builder();
    for (int i = 0; i < bundles.size(); i++) {
      // A null element fails here before the creator sees it. Results keep the order of the input
      // list.
      listBuilder.add(creator.fromBundle(Assertions.checkNotNull(bundles.get(i))));
    }
    return listBuilder.build();
  }

  /**
   * Unbundles a SparseArray of Bundles to a SparseArray instance, keeping the keys.
   *
   * @param creator The creator for the type being unbundled.
   * @param bundles A SparseArray of Bundles.
   * @param <T> The type of the unbundled objects.
   * @return A SparseArray instance.
   */
  public static <T extends com.google.android.exoplayer2.Bundleable> SparseArray<T> unbundleSparseArray(
      com.google.android.exoplayer2.Bundleable.Creator<T> creator, SparseArray<Bundle> bundles) {
    // Sized to the input. Each key is kept, and only the value is converted.
    SparseArray<T> result = new SparseArray<>(bundles.size());
    for (int i = 0; i < bundles.size(); i++) {
      result.put(bundles.keyAt(i), creator.fromBundle(bundles.valueAt(i)));
    }
    return result;
  }

  /**
   * Gives the default when the key is absent or holds something other than a Bundle.
   */
  public static Bundle getBundleOrDefault(Bundle bundle, String key, Bundle defaultBundle) {
    Bundle innerBundle = bundle.getBundle(key);
    return innerBundle != null ? innerBundle : defaultBundle;
  }

  public static ArrayList<Integer> getIntegerArrayListOrDefault(Bundle bundle, String key,
      ArrayList<Integer> defaultList) {
    // Gives the default when the key is absent or holds no integer list.
    ArrayList<Integer> integers = bundle.getIntegerArrayList(key);
    return integers != null ? integers : defaultList;
  }
}
