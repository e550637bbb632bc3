/*
 * Shares login state between a fixed list of sibling app packages and the account server.
 * fetchCommonLoginFile downloads a login file with a signing client, Base64-encodes it and writes
 * it, with a hashed account email, into each package's content provider. deleteCommonLoginData
 * writes an empty value the same way. lockStatus compares server PIN hashes with local history,
 * and the save methods submit a PIN and store the hash that comes back. Several paths block on the
 * accountManifest Single, so they must run off the main thread.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.annotation.WorkerThread
import com.getkeepsafe.core.android.api.account.LoginResponse
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.security.MessageDigest

class CommonLoginSync(private val enableFakePin: () -> Unit,
					  private val passwordStorage: PinPreferences2,
					  private val lockScreenSettings: LockPreferences,
					  private val accountManifest: Single<AccountManager2>,
					  private val client: OkHttpClient,
					  private val clientApplicationBundleId: String,
					  private val clientApplicationType: Int,
					  private val appContext: Context,
					  private val appInitEntry: (LoginResponse) -> Unit,
					  private val isDebug: Boolean) {
	/**
	 * Debug builds target each package's .debug variant; only the package name is used here, to
	 * build the provider authority.
	 */
	private val packageEntries: List<AppPackageInfo> = if (isDebug) {
		listOf(AppPackageInfo("com.kii.safe.debug", 1),
				AppPackageInfo("com.getkeepsafe.morpheus.debug", 2),
				AppPackageInfo("com.getkeepsafe.applock.debug", 3),
				AppPackageInfo("com.getkeepsafe.vpn.debug", 4),
				AppPackageInfo("com.getkeepsafe.unlisted.debug", 5),
				AppPackageInfo("com.getkeepsafe.browser.debug", 6))
	} else {
		listOf(
				AppPackageInfo("com.kii.safe", 1),
				AppPackageInfo("com.getkeepsafe.morpheus", 2),
				AppPackageInfo("com.getkeepsafe.applock", 3),
				AppPackageInfo("com.getkeepsafe.vpn", 4),
				AppPackageInfo("com.getkeepsafe.unlisted", 5),
				AppPackageInfo("com.getkeepsafe.browser", 6))
	}

	@WorkerThread
	fun fetchCommonLoginFile(appContext: Context) {
		// Blocks on the account Single; the auth it yields feeds SigningInterceptor, so requests
		// from this client are signed.
		val accountAuth = accountManifest.blockingGet().createAccountAuth()

		val httpLoggingInterceptor = HttpLoggingInterceptor()
		if (isDebug) {
			httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
		}

		// Builds a new client from the shared one, so the added interceptors apply only to this
		// fetch.
		val client = client.newBuilder()
				.addInterceptor(SigningInterceptor(accountAuth))
				.addInterceptor(httpLoggingInterceptor)
				.build()

		val retrofit = Retrofit.Builder()
				.baseUrl(ServerUrlConfig.getAccountUrl(appContext, isDebug))
				.client(client)
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.build()

		val service = retrofit.create(CommonLoginService::class.java)

		try {
			val commonLoginResponseFile = service.loginCommon().blockingGet().bytes()
			val encodedCommonLoginFile = Base64.encodeToString(commonLoginResponseFile, Base64.NO_WRAP)

			writeCommonLoginFile(encodedCommonLoginFile, appContext)
		} catch (e: Exception) {
			// A network or read failure is only logged, and the caller cannot tell that nothing
			// was written.
			Logger2.warn(e, "Error creating common login file")
		}
	}

	fun deleteCommonLoginData(appContext: Context) {
		for (entry in packageEntries) {
			try {
				Logger2.error("deleting common login data")
				// Deletion is an update with an empty file value, still sent with the hashed
				// email; a failure for one package is logged and the loop goes on.
				updateProvider("${entry.appPackage}.commonlogin.provider", "", appContext)
			} catch (e: Exception) {
				Logger2.error("error deleting common login file for ${entry.appPackage}")
			}
		}
	}

	/**
	 * Each read builds a new Single, and subscribing to it also sets lockScreenSettings.lockType
	 * and may call enableFakePin.
	 */
	val lockStatus: Single<PinSyncState> get() =
			accountManifest.flatMap { accountManifest ->
				var ls: PinSyncState = PinSyncState()
				val settingsRecord = accountManifest.settingsRecord
				val fakePins = settingsRecord.fakePinHashes()
				val realPins = settingsRecord.pinHashes()

				if (!realPins.isEmpty()) {
					// A hash under key 0 marks a PIN and any other key set means a pattern, e.g.
					// keys {2} give PATTERN.
					if (realPins.containsKey(0)) lockScreenSettings.lockType = LockType.PIN
					else lockScreenSettings.lockType = LockType.PATTERN

					// Synced if any hash in the local history matches a server hash, or the last
					// saved hash does; with no server pins the flag keeps PinSyncState's default.
					val hasValidHistoricalPin = !passwordStorage.getPinHistory().intersect(realPins.values.toSet()).isEmpty()
					ls.isRealPinSynced = (hasValidHistoricalPin ||
							realPins.values.contains(passwordStorage.getLastSavedPinHash()))
				}

				if (!fakePins.isEmpty()) {
					// The fake PIN is enabled only when the account has the feature and the local
					// setting is on; the sync check below runs either way.
					if (accountManifest.hasFeature(PremiumFeature2.FAKE_PIN)
							&& lockScreenSettings.isFakePin) {
						enableFakePin()
					}

					val hasValidHistoricalFakePin = !passwordStorage.getFakePinHistory().intersect(fakePins.values.toSet()).isEmpty()
					ls.isFakePinSynced = (hasValidHistoricalFakePin ||
							fakePins.values.contains(passwordStorage.getLastSavedFakePinHash()))
				}
				return@flatMap Single.just(ls)
			}

	/**
	 * Each package gets its own attempt and errors are dropped, so one failing provider does not
	 * stop the rest.
	 */
	private fun writeCommonLoginFile(encodedCommonLoginFile: String, appContext: Context) {
		packageEntries.forEach {
			try {
				if (isDebug) Logger2.error("attempting to write to ${it.appPackage}.commonlogin.provider")
				updateProvider("${it.appPackage}.commonlogin.provider", encodedCommonLoginFile, appContext)
			} catch (e: Exception) {
			}
		}
	}

	@WorkerThread
	private fun updateProvider(authority: String, value: String, appContext: Context) {
		if (isDebug) Logger2.error(appContext.packageName + " is attempting to update " + authority)
		val values = ContentValues()
		values.put("common_login_file", value)
		// Takes the first primary email record, or an empty record if none exists, and then falls
		// back to the settings record's email.
		var email = accountManifest.blockingGet().recordsObservable.ofType(AccountEmail2::class.java)
				.filter { it.isPrimary }
				.first(AccountEmail2())
				.blockingGet().email

		if (email.isEmpty()) {
			email = accountManifest.blockingGet().settingsRecord.email
		}

		if (isDebug) Logger2.error("storeValue email=" + email)
		if (isDebug) Logger2.error("storeValue encryptedEmail=" + PinPreferences2.hashEmail(email))

		values.put("email", PinPreferences2.hashEmail(email))
		appContext.contentResolver.update(Uri.parse("content://$authority/update"), values, null, null)
	}

	/** The account can no longer be used here: the common login data shared with the other apps goes. */
	fun handleAccountFailure(context: Context) = deleteCommonLoginData(context)

	fun saveRealPin(password: String, lockType: LockType): Single<Response<String?>> {
		// Joins the characters with commas, e.g. "1234" becomes "1,2,3,4".
		val pinStr = password.toList().joinToString(separator = ",") { c -> c.toString() }
		val lockTypeId = lockType.id
		val pinService = AccountPinActions(accountManifest.blockingGet().createAccountAuth(), client, appContext, isDebug)
		// Passes 0 here and 1 in saveFakePin; the returned hash is stored only on a successful
		// status, and an empty body is only logged.
		return pinService.submitPin(pinStr, lockTypeId, 0)
				.doOnSuccess { loginResponse ->
					val pinHash = loginResponse.body() ?: ""
					if (pinHash.isEmpty()) {
						Logger2.warn(IllegalArgumentException(), "Server returned success response code but empty pin hash")
					} else if (loginResponse.isSuccessful) {
						Logger2.error("success migrating real pin")
						passwordStorage.setLastSavedPinHash(pinHash)
					}
				}
	}

	fun saveFakePin(password: String, lockType: LockType): Single<Response<String?>> {
		val pinStr: String = password.toList().joinToString(separator = ",") { c -> c.toString() }

		return accountManifest.flatMap { accountManifest ->
			val responseObservable: Single<Response<String?>> = AccountPinActions(accountManifest.createAccountAuth(), client, appContext, isDebug)
					.submitPin(pinStr, lockType.id, 1)
					.doOnSuccess { loginResponse ->
						val pinHash: String = loginResponse.body() ?: ""
						if (pinHash.isEmpty()) {
							Logger2.warn(IllegalArgumentException(), "Server returned success response code but empty pin hash")
						} else if (loginResponse.isSuccessful) {
							Logger2.error("success migrating fake pin")
							passwordStorage.setLastSavedFakePinHash(pinHash)
						}
					}
			return@flatMap responseObservable
		}
	}

	companion object {
		fun hashWithSalt(input: String, buildConfigApplicationId: String): String {
			return computeSha256Hex(input, buildConfigApplicationId)
		}

		private fun computeSha256Hex(password: String, salt: String): String {
			var digest: MessageDigest? = null
			try {
				digest = MessageDigest.getInstance("SHA-256")
			} catch (e: Exception) {
				Logger2.warn(e, "No SHA-256 algorithm available")
			}

			// Appends the salt before hashing, e.g. input "ab" with salt "x" hashes "abx" and
			// returns hex.
			val saltedPassword = password + salt
			digest?.update(saltedPassword.toByteArray())

			return Hex.encode(digest?.digest()) ?: ""
		}
	}
}
