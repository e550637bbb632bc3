/*
 * Adapts a BackingList to AbstractListView, passing null as the superclass's second argument and
 * reading each item through BackingList.getItemAt.
 */
package unnamed;

public final class BackingListView  extends AbstractListView{
  public final BackingList backingList;

  public BackingListView(BackingList backingList) {
    super(backingList, null);
    this.backingList = backingList;
  }

  @Override
  public final Object itemAt(int at) {
    Object item = BackingList.getItemAt(this.backingList, at);
    return item;
  }
}
