package unnamed

import com.jakewharton.rxrelay2.BehaviorRelay

/** A relay that keeps its latest value for new subscribers: BehaviorRelay under the name its callers use. */
typealias ValueRelay<T> = BehaviorRelay<T>
