package unnamed

import com.jakewharton.rxrelay2.PublishRelay

/** The relay the sync and migration code publishes its events through. */
typealias PublishSubject2<T> = PublishRelay<T>
