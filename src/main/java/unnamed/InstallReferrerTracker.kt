/*
 * Reads the install referrer through the Play Install Referrer client and parses its UTM query
 * parameters. It sends them as an analytics event and passes them to detailsCallback.
 * connectIfNeeded is the entry point: it returns early once a "has-response" flag has been stored,
 * and otherwise connects with this object as the listener. An OK response is parsed and the flag
 * saved. An unavailable or disconnected service schedules a reconnect with a growing delay. The
 * client and the preferences are created lazily on first use.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

class InstallReferrerTracker(
	val context: Context,
	private val analytics: AnalyticsDispatcher,
	private val detailsCallback: (InstallReferrerDetails) -> Unit
) : InstallReferrerStateListener {
	private val clientLazy = LazyFactory.createSynchronizedLazy {
		InstallReferrerClient.newBuilder(context).build()
	}

	private val client: InstallReferrerClient get() = clientLazy.value
	private val preferencesLazy = LazyFactory.createSynchronizedLazy { context.getSharedPreferences("install-referrer", 0) }
	private val preferences: SharedPreferences get() = preferencesLazy.value

	/**
	 * Retry k waits min(1000 * 2^(k-1), 900000) ms. For example, retry 10 waits 512000 ms, and
	 * retry 11 and every later one wait 900000 ms.
	 */
	private var retryDelayMillis = 1000L // Exponential backoff

	fun connectIfNeeded() {
		if (preferences.getBoolean("has-response", false)) {
			return
		}

		client.startConnection(this)
	}

	private fun handleReferrerDetails(details: ReferrerDetails) {
		parseReferrer(details.installReferrer ?: return)
	}

	private fun parseReferrer(referrer: String) {
		// For "utm_source=a%26b&x&utm_term=k=v", "x" has no '=' and is dropped. The limit of 2
		// keeps "k=v" whole as a value. Decoding happens after splitting, so "a%26b" becomes "a&b"
		// without breaking the pair. A repeated key keeps its last value.
		val attribs = referrer.split('&').map { it.split('=', limit = 2) }
			.filter { it.size > 1 }
			.associate { decodeUrl(it[0]) to decodeUrl(it[1]) }
		// Any parameter that is missing from the referrer is reported as "none".
		val source = attribs["utm_source"] ?: "none"
		val medium = attribs["utm_medium"] ?: "none"
		val term = attribs["utm_term"] ?: "none"
		val campaign = attribs["utm_campaign"] ?: "none"
		analytics.dispatchEvent(AnalyticsEvents.installReferrer, mapOf(
			"entire_referrer" to referrer,
			"source" to source,
			"medium" to medium,
			"terms" to term,
			"campaign" to campaign
		))
		detailsCallback(InstallReferrerDetails(source, medium, term, campaign))
	}

	override fun onInstallReferrerSetupFinished(responseCode: Int) {
		when (responseCode) {
			InstallReferrerClient.InstallReferrerResponse.OK -> {
				try {
					client.installReferrer?.let { handleReferrerDetails(it) }
				} catch (e: Exception) {
					Logger.logException(e)
				}

				// The flag is saved even when parsing threw or the referrer was null. After that,
				// connectIfNeeded never asks again.
				preferences.edit {
					putBoolean("has-response", true)
				}
			}

			InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
				scheduleRetry()
			}

			InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED -> {
				scheduleRetry()
			}
		}

		// Response codes not handled above neither retry nor set the flag, so the next
		// connectIfNeeded tries again.
		client.endConnection()
	}

	override fun onInstallReferrerServiceDisconnected() {
		scheduleRetry()
	}

	private fun scheduleRetry() {
		runDelayed(retryDelayMillis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()) {
			client.startConnection(this)
		}
		retryDelayMillis = minOf(retryDelayMillis * 2, 900000L)
	}

	private fun decodeUrl(url: String, encoding: String = "UTF-8"): String {
		// A malformed escape or an unknown encoding makes decode throw, and the input is then
		// returned unchanged.
		return runCatching { URLDecoder.decode(url, encoding) }.getOrNull() ?: url
	}

	companion object
}
