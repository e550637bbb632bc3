package unnamed

import org.reactivestreams.Publisher

/** What flatMapToFlowable's mapping returns: any reactive-streams publisher. */
typealias FlowableResult<T> = Publisher<T>
