/*
 * Wraps a ListIterator so that backward moves pass through the delegate and transform, while add
 * and set always throw UnsupportedOperationException. The delegate field and transform come from
 * DelegatingIterator.
 */
package unnamed;

import java.util.ListIterator;

public abstract class ReadOnlyListIterator
    extends DelegatingIterator
    implements ListIterator {

  public ReadOnlyListIterator(ListIterator source) {
    super(source);
  }

  @Override
  public final void add(Object object) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean hasPrevious() {
    // Index and hasPrevious queries pass straight through, so positions are those of the source
    // list.
    return ((ListIterator) this.delegate).hasPrevious();
  }

  @Override
  public final int nextIndex() {
    return ((ListIterator) this.delegate).nextIndex();
  }

  @Override
  public final Object previous() {
    // Each element fetched backwards goes through transform before being returned.
    Object t = ((ListIterator) this.delegate).previous();
    t = this.transform(t);
    return t;
  }

  @Override
  public final int previousIndex() {
    return ((ListIterator) this.delegate).previousIndex();
  }

  @Override
  public final void set(Object object) {
    throw new UnsupportedOperationException();
  }
}
