/*
 * Sends analytics events with a property map that is built once in the background and cached
 * afterwards. The first track call starts buildProps on the IO scheduler and delivers on the main
 * thread. Calls that arrive meanwhile wait on a shared subject, and later calls use cachedProps
 * directly. Subclasses extend the base map by overriding loadProps.
 */
package unnamed

import com.galtetor.app.App
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject

abstract class AnalyticsEventTracker(
    private val source: String,
    val events: SubscriptionEvents,
    val analytics: Analytics = App.appConfig,
    private val accountSingle: Single<AccountManager2>? = null
) : Listener3() {
    private var cachedProps: Map<String, Any>? = null
    /**
     * Non-null only while a build runs, so concurrent callers share that build.
     */
    private var pendingProps: BehaviorSubject<Map<String, Any>>? = null
    val disposables = CompositeDisposable()

    /**
     * Disposing here also drops any track call still waiting for props.
     */
    override fun onSuccess() {
        disposables.dispose()
    }

    override fun onError() {
        track(events.viewEvent)
    }

    /**
     * Synchronized with the doOnSuccess block, so a caller sees either the cache or the in-flight
     * subject. Keys in additionalProps win: props {source=a} plus {source=b} sends source=b.
     */
    @Synchronized
    fun track(event: AnalyticsEvent, additionalProps: Map<String, Any?> = mapOf()) {
        val props = cachedProps
        if (props != null) {
            analytics.track(event, props + additionalProps)
        } else {
            fetchProps()
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onSuccess = { props -> analytics.track(event, props + additionalProps) })
                    .addTo(disposables)
        }
    }

    private fun fetchProps(): Single<Map<String, Any>> {
        val pending = pendingProps
        return if (pending != null) {
            pending.firstOrError()
        } else {
            pendingProps = BehaviorSubject.create()
            buildProps()
                    .doOnSuccess { props ->
                        synchronized(this@AnalyticsEventTracker) {
                            pendingProps?.onNext(props)
                            cachedProps = props
                            pendingProps = null
                        }
                    }
        }
    }

    /**
     * A failing part becomes an empty map, so the zip still yields the other part's props.
     */
    private fun buildProps(): Single<Map<String, Any>> {
        val base = loadProps()
                .onErrorReturn { mutableMapOf() }

        // Without accountSingle this part is empty. Expiration days and retentionExperiment are
        // added only when non-null.
        val account = accountSingle?.map { accountManifest ->
            mutableMapOf<String, Any>().apply {
                with(accountManifest.profileRecord) {
                    put("prem_exp_time", premiumExpirationSeconds)
                    daysUntilPremiumExpiration?.let { put("prem_exp_days_left", it.toLong()) }
                    put("prem_exp_seen", seenPremiumExpiration)
                }
                accountManifest.settingsRecord.retentionExperiment?.let { retentionExperiment ->
                    put("retention_experiment", retentionExperiment.toInt())
                }
            }
        } ?: Single.just(mutableMapOf())

        return Singles.zip(
                base,
                account
                        .onErrorReturn { mutableMapOf() }
        ) { baseProps, accountProps -> baseProps + accountProps }
    }

    open fun loadProps(): Single<Map<String, Any>> = Single.fromCallable {
        mutableMapOf<String, Any>("source" to source)
    }
}
