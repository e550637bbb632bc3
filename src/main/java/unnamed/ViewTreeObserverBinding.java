/*
 * Keeps only a weak reference to a view, so a collected view makes every call here a no-op. attach
 * and detach fetch the view's ViewTreeObserver again on each call and pass it to the subclass
 * hooks onAttach and onDetach only when the view is still reachable and the observer is alive.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public abstract class ViewTreeObserverBinding {
  public final WeakReference<View> viewRef;

  public ViewTreeObserverBinding(View view) {
    this.viewRef = new WeakReference<>(view);
  }

  @Nullable
  public final ViewTreeObserver getViewTreeObserver() {
    View view = (View)this.viewRef.get();
    if (view == null) {
      return null;
    } else {
      ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
      // An observer that is no longer alive is treated like a missing one, because Android throws
      // IllegalStateException when listeners are added to or removed from such an observer.
      return viewTreeObserver != null && viewTreeObserver.isAlive() ? viewTreeObserver : null;
    }
  }

  public final void attach() {
    ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
    if (viewTreeObserver != null) {
      this.onAttach(viewTreeObserver);
    }

  }

  public final void detach() {
    ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
    if (viewTreeObserver != null) {
      this.onDetach(viewTreeObserver);
    }

  }

  public abstract void onAttach(ViewTreeObserver viewTreeObserver);

  public abstract void onDetach(ViewTreeObserver viewTreeObserver);
}
