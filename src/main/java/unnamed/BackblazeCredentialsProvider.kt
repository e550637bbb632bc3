/*
 * Supplies Backblaze key credentials to the AWS SDK. It caches them in a key-value store and
 * requests a fresh token from the account API when the cached ones are missing or near expiry.
 * getCredentials reads the cache first. On a miss, refreshCredentials clears the store, fetches a
 * token and writes its id, secret, expiry and ttl, and the result is then read back from the
 * cache. getCredentials and refreshCredentials are synchronized on the instance, so concurrent
 * callers cannot refresh at the same time.
 */
package unnamed

import android.content.Context
import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.internal.keyvaluestore.AWSKeyValueStore
import com.getkeepsafe.core.android.api.account.BackblazeToken
import java.util.concurrent.TimeUnit

class BackblazeCredentialsProvider(
    val context: Context,
    val timeKeeper: TimeKeeper,
    val accountApi: AccountApiClient,
    val expiration: Long? = null
) : AWSCredentialsProvider {

    @JvmField
    val store: Lazy<AWSKeyValueStore> =
        LazyFactory.createSynchronizedLazy { createStore(this) }

    fun loadCachedCredentials(): BackblazeCredentials? {
        // Any missing or unparsable entry makes the whole cache count as absent, so the caller
        // fetches new credentials.
        val expiresAt = runCatching { getStore().get("key_expiration").toLong() }.getOrNull() ?: return null
        val ttl = runCatching { getStore().get("key_ttl").toLong() }.getOrNull() ?: return null
        val keyId = runCatching { getStore().get("key_id") }.getOrNull() ?: return null
        val keySecret = runCatching { getStore().get("key_secret") }.getOrNull() ?: return null

        // Credentials count as expired once fewer than 1 + 10% of the ttl seconds remain; e.g. ttl
        // 3600 gives a margin of 361, so a key expiring at 10000 is rejected from time 9640 on.
        val expiryOffset = 1L + (0.1 * ttl).toLong()
        val currentTime = TimeUnit.MILLISECONDS.toSeconds(timeKeeper.currentTimeMillis())
        val timeDiff = (expiresAt - currentTime)
        if (timeDiff < expiryOffset) {
            Logger.log("Backblaze: credentials expired")
            return null
        } else {
            Logger.log("Backblaze: credentials not expired")
        }

        return BackblazeCredentials(keyId, keySecret)
    }

    fun fetchCredentials(): BackblazeCredentials {
        Logger.log("Backblaze: fetching new credentials")
        refreshCredentials()
        // If the refresh still leaves no readable cache, a pair of empty strings is returned
        // instead of null.
        return loadCachedCredentials() ?: BackblazeCredentials("", "")
    }

    fun getStore(): AWSKeyValueStore {
        return store.value
    }

    @Synchronized
    fun refreshCredentials() {
        Logger.log("Backblaze: refreshing credentials ${Thread.currentThread().name}")

        // clear previously cached credentials
        getStore().clear()

        // blockingGet holds the calling thread, and with it the instance lock, until the account
        // API responds.
        val token: BackblazeToken? = accountApi.requestBackblazeToken(expiration).blockingGet()

        val currentTime = TimeUnit.MILLISECONDS.toSeconds(timeKeeper.currentTimeMillis())
        // An explicit expiration is used as the ttl; otherwise it is the token's remaining
        // seconds.
        val ttl = expiration ?: token?.run { expireAtSeconds - currentTime }

        getStore().put("key_id", token?.keyId)
        getStore().put("key_secret", token?.keySecret)
        getStore().put("key_expiration", token?.expireAtSeconds.toString())
        getStore().put("key_ttl", ttl.toString())

        Logger.log("Backblaze: refreshed credentials $token written to cache")
    }

    @Synchronized
    override fun getCredentials(): AWSCredentials {
        Logger.log("Backblaze: getting credentials ${Thread.currentThread().name}")
        val cached = loadCachedCredentials()
        val acquired = cached ?: fetchCredentials()
        Logger.log("Backblaze: acquired credentials $acquired")
        return acquired
    }

    override fun refresh() {
        // No-op
    }

    companion object {
        private fun createStore(backblazeCredentialsProvider: BackblazeCredentialsProvider): AWSKeyValueStore {
            return AWSKeyValueStore(
                backblazeCredentialsProvider.context,
                "backblaze_credentials",
                true
            )
        }
    }
}
