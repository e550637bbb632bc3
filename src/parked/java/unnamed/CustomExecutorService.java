/*
 * Executor base whose submit methods return PendingFuture. AbstractExecutorService.submit passes
 * the task made by newTaskFor to execute and returns that same task, and newTaskFor here always
 * builds it through FutureTasks, so the casts in submit succeed as long as FutureTasks returns
 * PendingFuture instances. execute and the shutdown methods are left to subclasses.
 */
package unnamed;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

public abstract class CustomExecutorService extends AbstractExecutorService implements ListeningExecutor {
    @Override
    public PendingFuture<?> submit(Runnable runnable) {
        return (PendingFuture<?>) super.submit(runnable);
    }

    @Override
    public <T> PendingFuture<T> submit(Runnable runnable, T t) {
        return (PendingFuture<T>) super.submit(runnable, t);
    }

    /**
     * Final so subclasses cannot return other task types that the casts in submit would reject.
     */
    @Override
    public final <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        return FutureTasks.fromRunnable(runnable, value);
    }

    @Override
    public final <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        return FutureTasks.fromCallable(callable);
    }

    @Override
    public <T> PendingFuture<T> submit(Callable<T> callable) {
        return (PendingFuture<T>) super.submit(callable);
    }
}
