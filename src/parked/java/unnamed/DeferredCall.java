/*
 * Captures an owner, request and context at construction and, when invoked, passes them unchanged
 * to CallOwner.runDeferred, returning its result.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public class DeferredCall implements Function0 {
    public final CallOwner owner;

    public final DataRequest request;

    public final CallContext context;

    public DeferredCall(CallOwner owner, DataRequest request, CallContext context) {
        this.owner = owner;
        this.request = request;
        this.context = context;
    }

    /**
     * Each invoke repeats the call; no result is cached.
     */
    @Override
    public Object invoke() {
        return CallOwner.runDeferred(owner, request, context);
    }
}
