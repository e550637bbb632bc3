/*
 * Object pool: acquire takes a pooled instance or creates a new one with create, and release keeps
 * objects for reuse up to a limit of 20.
 */
package unnamed;

import java.util.Queue;

public abstract class ObjectPool<T extends Poolable> {
    public final Queue<T> pool = Util.createQueue(20);

    public T acquire() {
        Poolable obj = this.pool.poll();
        if (obj == null) {
            obj = this.create();
        }
        return (T) obj;
    }

    public abstract T create();

    /**
     * Once 20 objects are held, any further released object is not kept.
     */
    public void release(T object) {
        if (this.pool.size() < 20) {
            this.pool.offer(object);
        }
    }
}
