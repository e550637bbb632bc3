/*
 * Captures a repository, request and callback so that the static runDeferred call can be passed
 * around as a no-argument Kotlin function and run later. Each invoke repeats the call with the
 * same three values.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public class DeferredInvocation implements Function0 {
    public final AnnotationDeserializer repository;
    public final DataRequest request;
    public final DeserializedClassDescriptor callback;

    public DeferredInvocation(AnnotationDeserializer repository, DataRequest request, DeserializedClassDescriptor callback) {
        this.repository = repository;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public Object invoke() {
        return AnnotationDeserializer.runDeferred(repository, request, callback);
    }
}
