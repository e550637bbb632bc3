/*
 * Callback base with required success and error hooks; onCreate does nothing unless overridden.
 */
package unnamed;

public abstract class Listener3 {

    public void onCreate() {
    }

    public abstract void onError();

    public abstract void onSuccess();
}
