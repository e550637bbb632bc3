package unnamed

import androidx.core.content.edit
import android.content.Context
import androidx.annotation.VisibleForTesting
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Gates Labs features on the "labs-config" remote config together with local flags in the
 * "ks-labs" preferences.
 */
class LabsManager(
  private val context: Context,
  private val switchboard: SwitchboardConfigManager,
  private val okHttpClient: OkHttpClient
) {

  companion object {
    // Preference keys
    private const val KEY_ONBOARDING_COMPLETED = "labs_onboarding_completed"
    private const val KEY_AGREEMENT_COMPLETED = "agreement_completed"

    @VisibleForTesting
    fun clearAll(context: Context) {
      // Uses the same file name and key formats as the instance helpers. It writes false rather
      // than removing keys, and leaves the agreement timestamp in place.
      val prefs = context.sharedPreferences("ks-labs")
      prefs.edit { 
        putBoolean(KEY_ONBOARDING_COMPLETED, false)
        putBoolean(KEY_AGREEMENT_COMPLETED, false)
        BrowserModeType.entries.forEach {
          putBoolean("announcement_shown_${it.key}", false) 
          putBoolean("feature_${it.key}", false) 
          putBoolean("tutorial_needed_${it.key}", false) 
        }
      }
    }
  }

  private val prefs by lazy { context.sharedPreferences("ks-labs") }

  /**
   * Reports false until the first config arrives. Repeated values are not re-emitted.
   */
  private val _enabledSubject = BehaviorSubject.createDefault(false)
  val enabledChanges = _enabledSubject.distinctUntilChanged()

  init {
    switchboard.observeFeature("labs-config").subscribeObservable { updateEnabledState(it) }
  }

  private fun updateEnabledState(rc: RemoteConfig) {
    _enabledSubject.onNext(rc.isActive(false))
  }

  // ---- Preference keys

  /**
   * Returns the key for whether a feature is enabled
   */
  private fun getFeatureEnabledKey(feature: BrowserModeType): String = "feature_${feature.key}"

  /**
   * Returns the key for whether a feature needs the tutorial
   */
  private fun getTutorialNeededKey(feature: BrowserModeType): String = "tutorial_needed_${feature.key}"

  /**
   * Returns preference key for whether a feature announcement has been shown
   */
  private fun getFeatureShownKey(featureKey: String): String = "announcement_shown_$featureKey"

  // ---- Feature state

  /**
   * Returns whether a specific feature is available
   */
  private fun isFeatureAvailable(feature: BrowserModeType): Boolean {
    // When the remote config is turned off, the whole feature is down
    if (!switchboard.getBooleanFlag("labs-config", false)) {
      return false
    }

    // When the remote config is turned on, only the fetures that are specifically marked as "active" are available
    val values = switchboard.getFeatureValues("labs-config") ?: return false
    val features = values.optJSONArray("features") ?: return false
    // The first entry whose key matches decides the result, and later duplicates are ignored. A
    // missing "active" counts as inactive.
    for (i in 0 until features.length()) {
      val entry = features.optJSONObject(i) ?: continue
      if (entry.optString("key", "") == feature.key) {
        return entry.optBoolean("active", false)
      }
    }

    return false
  }

  /**
   * Returns whether a specific feature is available and enabled
   */
  fun isFeatureEnabled(feature: BrowserModeType): Boolean {
    // If feature isn't available, it's not enabled
    if (!isFeatureAvailable(feature)) {
      return false
    }
    
    // The local opt-in only counts while the feature is available remotely. Turning it off
    // remotely hides it without clearing this flag.
    return prefs.getBoolean(getFeatureEnabledKey(feature), false)
  }

  /**
   * Enables or disables a feature
   */
  fun setFeatureEnabled(feature: BrowserModeType, enabled: Boolean) {
    prefs.edit { putBoolean(getFeatureEnabledKey(feature), enabled) }
  }

  /**
   * Marks a tutorial as needed for a specific feature
   */
  fun setTutorialNeeded(feature: BrowserModeType) {
    prefs.edit { putBoolean(getTutorialNeededKey(feature), true) }
  }

  /**
   * Marks a tutorial as no longer needed for a specific feature
   */
  fun clearTutorialNeeded(feature: BrowserModeType) {
    prefs.edit { putBoolean(getTutorialNeededKey(feature), false) }
  }

  /**
   * Returns whether the onboarding has been completed
   */
  fun isOnboardingCompleted(): Boolean = prefs.getBoolean(KEY_ONBOARDING_COMPLETED, false)

  /**
   * Marks the onboarding as completed
   */
  fun markOnboardingCompleted() {
    prefs.edit { putBoolean(KEY_ONBOARDING_COMPLETED, true) }
  }

  // ---- Feature configuration

  /**
   * Returns a list of available features with their feedback URLs, parsed from the switchboard config
   */
  fun observeFeatures(): Observable<List<LabsFeatureWithFeedback>> {
    return switchboard
      .observeFeature("labs-config")
      .map { rc ->
        parseFeatures(rc)
      }
      .distinctUntilChanged()
  }

  /**
   * Parses the "features" array from the switchboard configuration
   */
  private fun parseFeatures(rc: RemoteConfig): List<LabsFeatureWithFeedback> {
    val values = rc.values ?: return emptyList()
    val features = values.optJSONArray("features") ?: return emptyList()
    
    val result = mutableListOf<LabsFeatureWithFeedback>()
    
    for (i in 0 until features.length()) {
      val entry = features.optJSONObject(i) ?: continue
      val key = entry.optString("key", "")
      val active = entry.optBoolean("active", false)
      val feedbackUrl = entry.optString("feedback", "").takeIf { it.isNotEmpty() }
      
      // Inactive entries, empty keys and keys with no matching BrowserModeType are dropped. An
      // empty feedback string becomes null.
      if (!active || key.isEmpty()) {
        continue
      }
      
      // Convert key to enum - skip keys that don't match a known feature
      val feature = BrowserModeType.findByKey(key) ?: continue
      
      result.add(LabsFeatureWithFeedback(feature, feedbackUrl))
    }
    
    return result
  }

  /**
   * Returns the URL to the agreement page
   */
  private fun getAgreementUrl(): String? {
    val values = switchboard.getFeatureValues("labs-config") ?: return null
    return values.optString("agreement-url", "").takeIf { it.isNotEmpty() }
  }

  /**
   * Returns the content of the agreement
   * Uses the in-memory copy if present, otherwise makes a network call
   */
  fun getAgreement(): Single<String> {
    // If we already have the agreement in memory, return it immediately
    cachedAgreement?.let { return Single.just(it) }
    
    // Otherwise fetch it asynchronously
    return loadAgreement()
  }
  
  private var cachedAgreement: String? = null
  
  /**
   * Loads the agreement content from the server
   */
  private fun loadAgreement(): Single<String> {
    // The request runs on subscription, on the subscriber's scheduler. Thrown exceptions reach
    // onError.
    return Single.fromCallable {
      fetchAgreement()
    }
  }
  
  private fun fetchAgreement(): String {
    // A missing or empty "agreement-url" fails the Single.
    val agreementUrl = getAgreementUrl() ?: throw Exception("Agreement URL not configured")
    val request = Request.Builder().url(agreementUrl).build()
    
    val response = okHttpClient.newCall(request).execute()
    // Any non-2xx status fails with the code in the message.
    if (!response.isSuccessful) {
      response.close()
      throw Exception("Failed to fetch agreement content: ${response.code}")
    }
    
    val content = response.body?.string() ?: throw Exception("Empty response body")
    return extractBody(content)
  }
  
  private fun extractBody(content: String): String {
    // Keeps only the trimmed inner HTML of the first body element. For example, "<html><body> Hi
    // </body></html>" gives "Hi". Content without a body element is returned unchanged.
    val bodyRegex = Regex("<body[^>]*>(.*?)</body>", RegexOption.DOT_MATCHES_ALL)
    val match = bodyRegex.find(content)
    return match?.groupValues?.get(1)?.trim() ?: content
  }

  /**
   * Returns the feature that should be shown in the popup
   */
  fun getPopupFeature(): BrowserModeType? {
    val featureKey = getPopupFeatureKey() ?: return null
    
    return BrowserModeType.findByKey(featureKey)
  }
  
  /**
   * Returns the key of the feature that should be shown in the popup
   */
  fun getPopupFeatureKey(): String? {
    val values = switchboard.getFeatureValues("labs-config") ?: return null
    return values.optString("popup-new", "").takeIf { it.isNotEmpty() }
  }

  /**
   * Returns the feedback URL for a specific feature
   */
  fun getFeedbackUrl(feature: BrowserModeType): String? {
    val values = switchboard.getFeatureValues("labs-config") ?: return null
    val features = values.optJSONArray("features") ?: return null
    
    for (i in 0 until features.length()) {
      val entry = features.optJSONObject(i) ?: continue
      if (entry.optString("key", "") == feature.key) {
        return entry.optString("feedback", "").takeIf { it.isNotEmpty() }
      }
    }
    
    return null
  }

  // ---- Announcements

  /**
   * Returns whether a popup announcement should be shown
   */
  fun shouldShowPopup(): Boolean {
    // Never shows a popup while DeviceUtils reports Waldo testing.
    if (DeviceUtils.isWaldoTesting()) {
      return false
    }

    // "popup-new" must name a known, available feature whose announcement has not been marked
    // shown.
    val featureKey = getPopupFeatureKey() ?: return false
    val feature = BrowserModeType.findByKey(featureKey) ?: return false
    
    // Do not show anything if the feature is not available
    if (!isFeatureAvailable(feature)) {
      return false
    }

    // When the feature is available, then check for the shown status
    return !isAnnouncementShown(featureKey)
  }

  /**
   * Returns whether the announcement for a specific feature has been shown
   */
  fun isAnnouncementShown(featureKey: String): Boolean {
    return prefs.getBoolean(getFeatureShownKey(featureKey), false)
  }

  /**
   * Returns whether the tutorial should be shown for a specific feature
   */
  fun shouldShowTutorial(feature: BrowserModeType): Boolean {
    // If feature isn't enabled, don't show tutorial
    if (!isFeatureEnabled(feature)) {
      return false
    }
    
    return prefs.getBoolean(getTutorialNeededKey(feature), false)
  }

  /**
   * Marks an announcement as shown
   */
  fun markAnnouncementShown(featureKey: String) {
    // Keyed by the raw key string, matching isAnnouncementShown.
    prefs.edit { putBoolean(getFeatureShownKey(featureKey), true) }
  }

  /**
   * Returns whether the agreement has been completed
   */
  fun isAgreementCompleted(): Boolean = prefs.getBoolean(KEY_AGREEMENT_COMPLETED, false)

  /**
   * Marks the agreement as completed
   */
  fun markAgreementCompleted() {
    prefs.edit { 
      // Written in one edit, so the flag and its millisecond timestamp are applied together.
      putBoolean(KEY_AGREEMENT_COMPLETED, true)
      putLong("agreement_completed_timestamp", System.currentTimeMillis())
    }
  }

  /**
   * Holds a Labs feature and its associated feedback URL
   */
  class LabsFeatureWithFeedback(
    val feature: BrowserModeType,
    val feedbackUrl: String?
  ) {
    /**
     * Value equality lets the feature list suppress unchanged emissions.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is LabsFeatureWithFeedback) return false
      
      return feature == other.feature && feedbackUrl == other.feedbackUrl
    }
    
    override fun hashCode(): Int {
      var result = feature.hashCode()
      // A null feedback URL hashes as 0, consistent with equals.
      result = 31 * result + (feedbackUrl?.hashCode() ?: 0)
      return result
    }
    
    override fun toString(): String {
      return "LabsFeatureWithFeedback(feature=$feature, feedbackUrl=$feedbackUrl)"
    }
  }
}
