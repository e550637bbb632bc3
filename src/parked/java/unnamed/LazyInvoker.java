/*
 * Kotlin Function0 that holds a CallbackScope.Callback and, when invoked, passes it to
 * CallbackScope.Callback.call and returns that result.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public class LazyInvoker implements Function0 {

    public final CallbackScope.Callback callback;

    public LazyInvoker(CallbackScope.Callback callback) {
        this.callback = callback;
    }

    @Override
    public Object invoke() {
        return ((CallbackScope.Callback) null).call(callback);
    }

}
