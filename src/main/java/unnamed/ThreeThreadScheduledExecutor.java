/*
 * Scheduled thread pool with a fixed core size of three, whose threads come from the supplied
 * ThreadFactory.
 */
package unnamed;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public final class ThreeThreadScheduledExecutor extends ScheduledThreadPoolExecutor {
    public ThreeThreadScheduledExecutor(int innerThreadSize, ThreadFactory inner) {
        super(3, inner);
    }
}
