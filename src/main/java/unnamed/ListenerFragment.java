/*
 * Fragment base that keeps an insertion-ordered set of listeners with no duplicates.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashSet;

public abstract class ListenerFragment<S> extends Fragment {
    public final LinkedHashSet<Listener> listeners = new LinkedHashSet<>();

    public boolean addListener(Listener subscriber) {
        // Returns false and keeps the existing order if an equal listener is already present.
        return listeners.add(subscriber);
    }

    public void clearListeners() {
        listeners.clear();
    }
}
