/*
 * A MessagePack map value that keeps keys and values interleaved in one array, with each key at an
 * even index and its value in the next slot. The key set, value collection and entry set are new
 * views over that same array. ArrayIterator and EntryIterator walk it two slots at a time, and
 * each view reports half the array length as its size. get scans the array, equals compares
 * against any map-typed MsgPackValue through its asMap view, and writeTo emits a map header
 * followed by the flat array.
 */
package unnamed;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Map value backed by an array of alternating keys and values.
 *
 * Iteration order is the order of the entries in the array.
 */
public class RegularImmutableMap extends AbstractMapValue {

  /**
   * A key view that starts its iterator at index 0, so it visits only the even slots.
   */
  public static class KeySet extends AbstractSet<MsgPackValue> {

    public MsgPackValue[] entries;

    public KeySet(MsgPackValue[] entries) {
      this.entries = entries;
    }

    @Override public Iterator<MsgPackValue> iterator() {
      return new ArrayIterator(entries, 0);
    }

    /**
     * Size counts pairs, not array slots; a 6-slot array holds 3 keys.
     */
    @Override public int size() {
      return entries.length / 2;
    }

  }


  public static class EntrySet extends AbstractSet<Map.Entry<MsgPackValue, MsgPackValue>> {

    public MsgPackValue[] entries;

    public EntrySet(MsgPackValue[] entries) {
      this.entries = entries;
    }

    @Override public Iterator<Map.Entry<MsgPackValue, MsgPackValue>> iterator() {
      return new EntryIterator(entries);
    }

    @Override public int size() {
      return entries.length / 2;
    }

  }


  public static class ValueCollection extends AbstractCollection<MsgPackValue> {

    public MsgPackValue[] entries;

    public ValueCollection(MsgPackValue[] entries) {
      this.entries = entries;
    }

    @Override public Iterator<MsgPackValue> iterator() {
      // Starts at index 1, so only the values in the odd slots are visited.
      return new ArrayIterator(entries, 1);
    }

    @Override public int size() {
      return entries.length / 2;
    }

  }


  /** Iterates over every second element of the array, starting at the given index. */
  public static class ArrayIterator implements Iterator<MsgPackValue> {

    /**
     * The map's own array, shared with it and never copied.
     */
    public MsgPackValue[] entries;

    public int index ;

    public ArrayIterator(MsgPackValue[] entries, int index) {
      this.entries = entries;
      this.index = index;
    }

    @Override public MsgPackValue next() {
      if (index >= entries.length) {
        throw new NoSuchElementException();
      }
      MsgPackValue arrayValue = entries[index];
      // Steps by 2 to skip the partner slot; for example, from index 1 in a 6-slot array it
      // returns slots 1, 3 and 5, after which hasNext is false.
      index = index + 2;
      return arrayValue;
    }

    @Override public boolean hasNext() {
      return index < entries.length;
    }

    @Override public void remove() {
      throw new UnsupportedOperationException();
    }
  }


  public static class EntryIterator implements Iterator<Map.Entry<MsgPackValue, MsgPackValue>> {

    public MsgPackValue[] entries;

    public int index;

    public static boolean simpleEntryAvailable = false;

    static {
      // Runs once when the class loads and decides whether next builds SimpleImmutableEntry or
      // falls back to KeyValueEntry.
      try {
        Class.forName("java.util.AbstractMap$SimpleImmutableEntry");
        simpleEntryAvailable = true;
      } catch (ClassNotFoundException e1) {
        simpleEntryAvailable = false;
      }
    }

    public EntryIterator(MsgPackValue[] entries) {
      this.entries = entries;
      this.index = 0;
    }

    @Override public Map.Entry<MsgPackValue, MsgPackValue> next() {
      if (index >= entries.length) {
        throw new NoSuchElementException();
      }

      Map.Entry<MsgPackValue, MsgPackValue> e;

      if (simpleEntryAvailable) {
        // Reads index and index + 1 together, which relies on the even array length the
        // constructor enforces.
        e = new AbstractMap.SimpleImmutableEntry<>(entries[index], entries[index + 1]);
      } else {
        e = new KeyValueEntry<>(entries[index], entries[index + 1]);
      }
      index = index + 2;

      return e;
    }

    @Override public boolean hasNext() {
      return index < entries.length;
    }

    @Override public void remove() {
      throw new UnsupportedOperationException();
    }

  }


  public MsgPackValue[] entries;

  public RegularImmutableMap(MsgPackValue[] entries, boolean reuse) {
    // An odd length would leave a key without a value, so the array is rejected before any copy is
    // made.
    if (entries.length % 2 != 0) {
      throw new IllegalArgumentException();
    }

    // With reuse, the caller's array becomes the backing store, and later writes to it change this
    // map; otherwise a private copy is made.
    if (reuse) {
      this.entries = entries;
    } else {
      this.entries = new MsgPackValue[entries.length];
      System.arraycopy(entries, 0, this.entries, 0, entries.length);
    }
  }


  /**
   * Passes reuse as true, since a zero-length array has no slots to copy.
   */
  public static RegularImmutableMap EMPTY = new RegularImmutableMap(new MsgPackValue[0], true);

  public static MapValue emptyMap() {
    return EMPTY;
  }


  @Override public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    // Equal only to MsgPackValues that are maps; a plain java.util.Map is never equal.
    if (!(obj instanceof MsgPackValue)) {
      return false;
    }

    MsgPackValue value = (MsgPackValue)obj;

    if (!value.isMapValue()) {
      return false;
    }

    Map map = value.asMap();
    // Also test entry count
    if (map.size() != entries.length / 2) {
      return false;
    }

    try {
      // Once the sizes match, every local pair must be found in the other map for the two to count
      // as equal.
      for (int i = 0; i < entries.length; i += 2) {
        MsgPackValue k = entries[i];
        MsgPackValue v = entries[i + 1];
        if (!v.equals(map.get(k))) {
          return false;
        }
      }
    } catch (ClassCastException e1) {
      // A lookup into the other map may throw on a key it cannot handle; either exception counts
      // as not equal.
      return false;
    } catch (NullPointerException e2) {
      return false;
    }

    return true;
  }

  @Override public int hashCode() {
    int t = 0;
    // Sums key hash XOR value hash for each pair, the same formula java.util.Map uses, so the
    // result does not depend on pair order.
    for (int i = 0; i < entries.length; i += 2) {
      t += entries[i].hashCode() ^ entries[i + 1].hashCode();
    }
    return t;
  }

  @Override public MsgPackValue get(Object key) {
    // A null key returns null at once instead of being compared.
    if (key == null) {
      return null;
    }

    // Scans from the last pair backwards, so if a key appears twice the later pair wins; for
    // example, in [a,1,a,2] get(a) returns 2.
    for (int i = entries.length - 2; i >= 0; i = i - 2) {
      if (entries[i].equals(key)) {
        return entries[i + 1];
      }
    }
    return null;
  }

  /**
   * Each call builds a new view over the shared array, so no contents are copied.
   */
  @Override public Collection<MsgPackValue> values() {
    return new ValueCollection(entries);
  }

  @Override public Set<MsgPackValue> keySet() {
    return new KeySet(entries);
  }

  @Override public Set<Map.Entry<MsgPackValue, MsgPackValue>> entrySet() {
    return new EntrySet(entries);
  }

  @Override public void writeTo(MsgPacker pk) throws IOException {
    // The header carries the pair count, and then every slot is written in order, so keys and
    // values alternate as MessagePack maps require.
    pk.packMapHeader(entries.length / 2);
    for (int i = 0; i < entries.length; i = i + 1) {
      entries[i].writeTo(pk);
    }
    pk.endMap();
  }

  /**
   * Returns the backing array itself, not a copy, so writes to it change this map.
   */
  @Override public MsgPackValue[] getKeyValueArray() {
    return entries;
  }

  @Override public StringBuilder appendTo(StringBuilder sb) {
    if (entries.length == 0) {
      sb.append("{}");
      return sb;
    }
    // The first pair is written before the loop so that commas fall only between pairs; for
    // example, two pairs give {k1:v1,k2:v2}.
    sb.append("{");
    sb.append(entries[0]);
    sb.append(":");
    sb.append(entries[1]);
    for (int i = 2; i < entries.length; i = i + 2) {
      sb.append(",");
      entries[i].appendTo(sb);
      sb.append(":");
      entries[i + 1].appendTo(sb);
    }
    sb.append("}");
    return sb;
  }

  /**
   * Delegates to appendTo, so the string form and the appended form match.
   */
  @Override public String toString() {
    return this.appendTo(new StringBuilder()).toString();
  }

}
