package unnamed

import com.jakewharton.rxrelay2.PublishRelay

/** A relay that hands each event to the current subscribers: PublishRelay under the name its callers use. */
typealias EventRelay<T> = PublishRelay<T>
