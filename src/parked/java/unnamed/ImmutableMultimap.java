/*
 * An abstract read-only multimap that stores, for each key, an immutable collection of its values,
 * along with a precomputed total value count. Key and value lookups go to the backing map or the
 * superclass. The collections returned by createValues and createEntries are views that walk the
 * backing map one key at a time through valueIterator and entryIterator. put, remove and clear
 * throw UnsupportedOperationException. The asMap and key-set factories throw AssertionError in
 * this class.
 */
package unnamed;

import j$.util.Objects;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * An immutable multimap backed by a map from each key to an immutable collection of its values.
 * Does not contain null values.
 *
 * <p>All methods that modify the multimap, such as {@code put} and {@code remove}, throw an
 * {@link UnsupportedOperationException}.
 */
public abstract class ImmutableMultimap<K, V> extends AbstractMultimap<K, V> implements Serializable {
  public final transient ImmutableMap<K, ? extends ImmutableCollection<V>> map;
  /**
   * The total number of key-value pairs across all keys, supplied by the caller rather than
   * counted; size() returns it unchanged, so it must equal the sum of the per-key collection
   * sizes.
   */
  public final transient int size;

  public ImmutableMultimap(ImmutableMap<K, ? extends ImmutableCollection<V>> map, int size) {
    this.map = map;
    this.size = size;
  }

  /** Returns the backing map, viewed as a map from each key to its collection of values. */
  public ImmutableMap<K, Collection<V>> asCollectionMap() {
    // The raw cast only widens the value type, since each stored ImmutableCollection<V> is a
    // Collection<V>.
    return (ImmutableMap) map;
  }

  public boolean containsKey(Object key) {
    return map.containsKey(key);
  }

  /** Returns {@code true} if some key maps to {@code value}; null is never contained. */
  @Override
  public boolean containsValue(Object value) {
    // Null is rejected before the superclass search runs, so containsValue(null) is false without
    // any scan.
    return (value != null) && super.containsValue(value);
  }

  @Override
  public ImmutableCollection<Map.Entry<K, V>> createEntries() {
    return new EntryCollection<K, V>(this);
  }

  @Override
  public Map<K, Collection<V>> createAsMap() {
    throw new AssertionError("should never be called");
  }

  @Override
  public Set<K> createKeySet() {
    throw new AssertionError("unreachable");
  }

  @Override
  public ImmutableCollection<V> createValues() {
    // The returned view delegates iteration, membership and size back to this multimap.
    return new ValueCollection<K, V>(this);
  }

  @Override
  public UnmodifiableIterator<V> valueIterator() {
    // Flattens the per-key collections: readers walks the current key's values, and builders
    // supplies the next key's collection when readers runs out.
    return new UnmodifiableIterator<V>() {
      public Iterator<? extends ImmutableCollection<V>> builders = map.values().iterator();
      public Iterator<V> readers = Iterators.emptyIterator();

      @Override
      public boolean hasNext() {
        // Counts any remaining key as a further value, which relies on every per-key collection
        // being non-empty.
        return builders.hasNext() || readers.hasNext();
      }

      @Override
      public V next() {
        // Moves to the next key only once the current key is used up; on the first call readers is
        // the empty iterator, so this loads the first key's values.
        if (!readers.hasNext()) {
          readers = builders.next().iterator();
        }
        return readers.next();
      }
    };
  }

  /**
   * Unsupported.
   *
   * @deprecated Unsupported operation.
   */
  @Override
  @Deprecated
  public final boolean put(K key, V value) {
    throw new UnsupportedOperationException();
  }

  /**
   * Unsupported.
   *
   * @deprecated Unsupported operation.
   */
  @Override
  @Deprecated
  public final boolean remove(Object key, Object value) {
    throw new UnsupportedOperationException();
  }

  public ImmutableSet<K> keySetView() {
    return map.keySet();
  }

  @Override
  public int size() {
    return size;
  }

  @Override
  public ImmutableCollection<V> values() {
    // Narrows the superclass result to ImmutableCollection, matching the type that createValues
    // returns.
    return (ImmutableCollection<V>) super.values();
  }

  @Override
  public UnmodifiableIterator<Map.Entry<K, V>> entryIterator() {
    // Uses the same flattening as valueIterator, but also remembers the key being read so that
    // each value can be paired with it.
    return new UnmodifiableIterator<Map.Entry<K, V>>() {
      public final Iterator<? extends Map.Entry<K, ? extends ImmutableCollection<V>>> mapIterator =
          map.entrySet().iterator();
      public K currentKey = null;
      public Iterator<V> valueIterator = Iterators.emptyIterator();

      @Override
      public boolean hasNext() {
        // As in valueIterator, a remaining key counts as a further entry, so empty per-key
        // collections are not expected.
        return valueIterator.hasNext() || mapIterator.hasNext();
      }

      @Override
      public Map.Entry<K, V> next() {
        if (!valueIterator.hasNext()) {
          Map.Entry<K, ? extends ImmutableCollection<V>> entry = mapIterator.next();
          // The key is kept across calls, because later values of the same key skip this branch.
          currentKey = entry.getKey();
          valueIterator = entry.getValue().iterator();
        }
        /*
         * requireNonNull is safe because the first call to valueIterator.hasNext() will always
         * return false, forcing us to initialize currentKey.
         */
        return Maps.immutableEntry(Objects.requireNonNull(currentKey), valueIterator.next());
      }
    };
  }

  /**
   * Unsupported.
   *
   * @deprecated Unsupported operation.
   */
  @Override
  @Deprecated
  public final void clear() {
    throw new UnsupportedOperationException();
  }

  @Override
  public ImmutableCollection<Map.Entry<K, V>> entries() {
    // Narrows the superclass result to ImmutableCollection, matching the EntryCollection that
    // createEntries returns.
    return (ImmutableCollection) super.entries();
  }

  /**
   * An entry view that holds nothing but its multimap; iteration, membership and size all come
   * from it.
   */
  public static class EntryCollection<K, V> extends ImmutableCollection<Map.Entry<K, V>> {
    public final ImmutableMultimap<K, V> multimap;

    public EntryCollection(ImmutableMultimap<K, V> multimap) {
      this.multimap = multimap;
    }

    @Override
    public UnmodifiableIterator<Map.Entry<K, V>> iterator() {
      return multimap.entryIterator();
    }

    @Override
    public boolean contains(Object o) {
      if (o instanceof Map.Entry) {
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
        // Membership is a key-value pair test; any object that is not a Map.Entry is never
        // contained.
        return multimap.containsEntry(entry.getKey(), entry.getValue());
      }
      return false;
    }

    @Override
    public int size() {
      return multimap.size();
    }
  }

  /**
   * A values view that, like the entry view, delegates everything to its multimap.
   */
  public static final class ValueCollection<K, V> extends ImmutableCollection<V> {
    public final transient ImmutableMultimap<K, V> multimap;

    public ValueCollection(ImmutableMultimap<K, V> multimap) {
      this.multimap = multimap;
    }

    @Override
    public UnmodifiableIterator<V> iterator() {
      return multimap.valueIterator();
    }

    @Override
    public boolean contains(Object object) {
      return multimap.containsValue(object);
    }

    @Override
    public int copyIntoArray(Object[] dst, int offset) {
      // Copies each key's collection in map order, taking each call's return value as the next
      // start index, so the values land one after another; for example, collections of 2 and 3
      // values copied at offset 1 fill indices 1 to 5 and return 6.
      Iterator<? extends ImmutableCollection<V>> iterator = multimap.map.values().iterator();
      while (iterator.hasNext()) {
        ImmutableCollection<V> entry = iterator.next();
        offset = entry.copyIntoArray(dst, offset);
      }
      return offset;
    }

    @Override
    public int size() {
      // Equals the precomputed total of values, not the number of keys.
      return multimap.size();
    }
  }
}
