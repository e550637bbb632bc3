/*
 * Combines several model loaders into one: it handles a model if any of them does, and its load
 * data chains the fetchers of every loader that produced load data. MultiFetcher starts those
 * fetchers one at a time in list order, moving on when one returns null or fails, and reports
 * failure only after the last one, as a GlideException over a copy of its current exception list.
 * That list is borrowed from the shared pool in f and given back in b.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import com.bumptech.glide.load.engine.GlideException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiModelLoader<Model, Data> implements ModelLoader<Model, Data> {
    /**
     * Pool shared with every MultiFetcher built here, for exception lists.
     */
    public final Pools.Pool<List<Throwable>> listPool;
    public final List<ModelLoader<Model, Data>> loaders;

    public MultiModelLoader(@NonNull List<ModelLoader<Model, Data>> loaders, @NonNull Pools.Pool<List<Throwable>> listPool) {
        this.loaders = loaders;
        this.listPool = listPool;
    }

    public static class MultiFetcher<Data> implements DataFetcher<Data>, DataFetcher.DataCallback<Data> {
        /**
         * Set by f; receives the first non-null data or the final failure.
         */
        public DataFetcher.DataCallback<? super Data> callback;
        /**
         * Index of the fetcher now running; it only moves forward.
         */
        public int currentIndex;
        @Nullable
        public List<Throwable> exceptions;
        public final List<DataFetcher<Data>> fetchers;
        /**
         * Once set it is never cleared, and no later fetcher is started.
         */
        public boolean cancelled;
        public final Pools.Pool<List<Throwable>> listPool;
        public Priority2 priority;

        public MultiFetcher(@NonNull List<DataFetcher<Data>> fetchers, @NonNull Pools.Pool<List<Throwable>> listPool) {
            this.listPool = listPool;
            Objects2.checkNotEmpty(fetchers);
            this.fetchers = fetchers;
            currentIndex = 0;
        }

        /**
         * Data class and data source are taken from the first fetcher, so the fetchers are
         * expected to agree; the outer b only builds a MultiFetcher from a non-empty list.
         */
        @NonNull
        @Override
        public Class<Data> a() {
            return fetchers.get(0).a();
        }

        /**
         * Hands the pooled list back before dropping the reference, then cleans up every fetcher,
         * not just the current one.
         */
        @Override
        public void b() {
            List<Throwable> throwableList = exceptions;
            if (throwableList != null) {
                listPool.release(throwableList);
            }
            exceptions = null;
            for (DataFetcher<Data> fetcher : fetchers) {
                fetcher.b();
            }
        }

        @Override
        @NonNull
        public DataSource c() {
            return fetchers.get(0).c();
        }

        @Override
        public void cancel() {
            cancelled = true;
            for (DataFetcher<Data> fetcher : fetchers) {
                fetcher.cancel();
            }
        }

        /**
         * A null result counts as a miss and moves to the next fetcher, like a failure but with no
         * exception recorded.
         */
        @Override
        public void d(@Nullable Data data) {
            if (data != null) {
                callback.d(data);
            } else {
                fetchNextOrFail();
            }
        }

        @Override
        public void e(@NonNull Exception e) {
            // exceptions is set in f before any fetcher is started, so it is non-null when a
            // fetcher reports a failure.
            Objects2.checkNotNull(exceptions).add(e);
            fetchNextOrFail();
        }

        /**
         * Also called by fetchNextOrFail to start the next fetcher with the same priority and
         * callback; each call takes a new list from the pool.
         */
        @Override
        public void f(@NonNull Priority2 priority, @NonNull DataFetcher.DataCallback<? super Data> callback) {
            this.priority = priority;
            this.callback = callback;
            exceptions = listPool.acquire();
            fetchers.get(currentIndex).f(priority, this);
            // Catches a cancel that arrived while the fetcher was starting, so the newly started
            // fetcher is cancelled as well.
            if (cancelled) {
                cancel();
            }
        }

        public final void fetchNextOrFail() {
            if (cancelled) {
                return;
            }
            // With three fetchers, failures at indexes 0 and 1 start 1 and then 2; a failure at 2
            // finds 2 not below 2 and reports the error.
            if (currentIndex < fetchers.size() - 1) {
                currentIndex++;
                f(priority, callback);
            } else {
                Objects2.checkNotNull(exceptions);
                // The list is copied because it returns to the pool in b and may be reused there.
                callback.e(new GlideException("Fetch failed", new ArrayList<>(exceptions)));
            }
        }
    }

    /**
     * True if at least one loader handles the model; stops at the first that does.
     */
    @Override
    public boolean a(@NonNull Model model) {
        for (ModelLoader<Model, Data> loader : loaders) {
            if (loader.a(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only loaders that handle the model and return non-null load data add a fetcher, in list
     * order, and the source key comes from the last of them. Returns null when none contribute or
     * when that last key is null.
     */
    @Override
    public ModelLoader.LoadData<Data> b(@NonNull Model model,
                                        int width,
                                        int height,
                                        @NonNull Options options) {
        int size = loaders.size();
        List<DataFetcher<Data>> fetchers = new ArrayList<>(size);
        CacheKey sourceKey = null;
        for (int i = 0; i < size; i++) {
            ModelLoader<Model, Data> loader = loaders.get(i);
            if (loader.a(model)) {
                ModelLoader.LoadData<Data> data = loader.b(model, width, height, options);
                if (data != null) {
                    sourceKey = data.a;
                    fetchers.add(data.c);
                }
            }
        }
        return !fetchers.isEmpty() && sourceKey != null ? new ModelLoader.LoadData<>(sourceKey, new MultiFetcher<>(fetchers, listPool)) : null;
    }

    @Override
    public String toString() {
        return "MultiModelLoader{" + "modelLoaders=" + Arrays.toString(loaders.toArray()) + '}';
    }

}
