/*
 * Gathers shared properties for analytics events and dispatches each event with them merged in.
 * The props combine the source name with premium-expiration fields from the profile record, when a
 * manifest loader was given. One load builds them, and loads requested while it runs wait on the
 * same pending subject. After caching, events dispatch from the cache directly.
 */
package unnamed

import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject

open class AnalyticsTracker(private val source: String, private val analytics: AnalyticsDispatcher, private val accountManifestRepository: AccountManifestLoader? = null) {
    open fun buildSourceProps(): Single<Map<String, Any?>> {
        return Single.fromCallable { mutableMapOf("source" to source) }
    }

    fun buildProps(): Single<Map<String, Any?>> {
        val sourceProps = buildSourceProps()
        // Days left is added as a Long only when known, and with no loader the account part is an
        // empty map.
        val accountManifestProps: Single<Map<String, Any?>> = accountManifestRepository?.manifestV2Single()?.map {
            with(it.profileRecord) {
                mutableMapOf<String, Any?>("prem_exp_time" to premiumExpirationSeconds).apply {
                    daysUntilPremiumExpiration?.let { put("prem_exp_days_left", it.toLong()) }
                    put("prem_exp_seen", seenPremiumExpiration)
                }
            }
        } ?: Single.just(mutableMapOf<String, Any?>())
        // Each side falls back to an empty map on error, so the zip still succeeds. The lambda's
        // first argument is the source map and its second is the account map.
        return Single.zip(sourceProps.onErrorReturn { mutableMapOf<String, Any?>() },
                accountManifestProps.onErrorReturn { mutableMapOf<String, Any?>() }, BiFunction<Map<String, Any?>, Map<String, Any?>, Map<String, Any?>> { accountProps, sourceProps ->
            accountProps.mergeMaps(sourceProps)
        })
    }

    private var cachedProps: Map<String, Any?>? = null
    private var pendingSubject: PublishSubject<Map<String, Any?>>? = null

    fun loadProps(): Single<Map<String, Any?>> {
        // if we are currently reading, then flag that subject to be notified when props are fetched
        pendingSubject?.let { return it.firstOrError() }

        // build props and cache them for later
        pendingSubject = PublishSubject.create()
        // The cache is filled and the subject cleared together, then waiters are notified. Later
        // track calls dispatch at once.
        return buildProps().doOnSuccess {
            val subject = synchronized(this) {
                cachedProps = it
                pendingSubject.also { pendingSubject = null }
            }
            subject?.onNext(it)
        }
    }

    /**
     * Without cached props the event waits on the load, and an error from that load drops the
     * event silently.
     */
    @Synchronized
    fun track(event: AnalyticsEvent, additionalProps: Map<String, Any?> = mapOf()) {
        val cache = cachedProps
        if (cache != null) {
            analytics.dispatchEvent(event, cache.mergeMaps(additionalProps))
        } else {
            loadProps().subscribe({
                analytics.dispatchEvent(event, it.mergeMaps(additionalProps))
            }, {})
        }
    }
}
