/*
 * Base activity that sends the user to FrontDoorActivity when the app component is not initialized
 * and, while DebugFlags is enabled, shows a toast for each account change. The analytics
 * subscription starts in onCreate and again in onResume, and onPause drops it by clearing the
 * shared disposables, so toasts appear only while the activity is resumed.
 */
package com.galtetor.app.base.view

import android.os.Bundle
import android.widget.Toast
import com.galtetor.app.App
import com.galtetor.app.frontdoor.FrontDoorActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import unnamed.DebugFlags
import unnamed.DebugPreferences
import unnamed.Logger2

open class BaseActivity : ThemedActivity(
) {
    private val analyticsToastGate = DebugPreferences()
    private var analyticsSubscription: Disposable? = null
    private val disposables = CompositeDisposable()

    override fun onPause() {
        super.onPause()
        // Clearing disposes the analytics subscription, which lets subscribeToAnalytics start a
        // fresh one on the next resume.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        subscribeToAnalytics()
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        Logger2.ErrorLogger.log("${javaClass.simpleName} onCreate")
        if (!App.instance.component.initialized.get()) {
            Logger2.ErrorLogger.log("app is not initialized! redirecting to FrontDoorActivity")
            startActivity(FrontDoorActivity.createIntent(this))
            // finish() does not end onCreate, so the analytics subscription below is still
            // started.
            finish()
        }

        subscribeToAnalytics()
    }

    fun subscribeToAnalytics() {
        if (DebugFlags.isEnabled()) {
            // True when there is no subscription yet (null) or the last one was disposed, so
            // onCreate followed by onResume subscribes only once.
            if (analyticsSubscription?.isDisposed != false) {
                App
                    .accountStore
                    .accountChanges()
                    .concatMap { Observable.just(it).delay(1, TimeUnit.SECONDS) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy({ error -> if (Logger2.level() > 0) Logger2.logError(error, "error displaying analytics toast") }) { pair ->
                        if (analyticsToastGate.isShowAnalyticsToasts) {
                            Toast.makeText(this, "event=${pair.first} props=${pair.second}", Toast.LENGTH_SHORT).show()
                        }
                    }.also {
                        analyticsSubscription = it
                        disposables += it
                    }
            }
        }
    }
}
