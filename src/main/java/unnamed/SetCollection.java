package unnamed;

import java.util.Collection;
import java.util.Set;

/**
 * A collection that can also be accessed as a {@link Set}.
 *
 * @param <E> The element type of the collection
 */
public interface SetCollection<E> extends Collection<E> {

  /**
   * Access this collection as a Set.
   *
   * @return A Set view of this collection
   */
  Set<E> asSet();

}
