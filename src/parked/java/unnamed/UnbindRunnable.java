/*
 * Releases one reference to a shared service connection and unbinds only when none remain, doing
 * the whole check and teardown under the manager's lock.
 */
package unnamed;

public final class UnbindRunnable extends TaskBase {

    public final ConnectionManager connectionManager;

    public UnbindRunnable(ConnectionManager connectionManager1) {
        this.connectionManager = connectionManager1;
    }

    @Override
    public final void unbind() {
        synchronized (ConnectionManager.getLock(this.connectionManager)) {
            // A count already at zero or below unbinds without decrementing; otherwise it is
            // decremented and unbinding happens only at zero, e.g. 2 becomes 1 and the connection
            // stays open, while 1 becomes 0 and it closes.
            if (ConnectionManager.getReferenceCount(this.connectionManager).get() <= 0
                    || ConnectionManager.getReferenceCount(this.connectionManager).decrementAndGet() <= 0) {
                if (ConnectionManager.getService(this.connectionManager) != null) {
                    ConnectionManager.getLogger(this.connectionManager).log("Unbind from service.");
                    ConnectionManager.getContext(this.connectionManager).unbindService(ConnectionManager.getServiceConnection(this.connectionManager));
                    ConnectionManager.setBound(this.connectionManager,false);
                    ConnectionManager.setService(this.connectionManager,null);
                    ConnectionManager.setServiceConnection(this.connectionManager,null);
                }
                // Runs whether or not a service was held, once the count has reached zero.
                ConnectionManager.onUnbound(this.connectionManager);
            } else {
                ConnectionManager.getLogger(this.connectionManager).log("Leaving the connection open for other ongoing calls.");
            }
        }
    }

}
