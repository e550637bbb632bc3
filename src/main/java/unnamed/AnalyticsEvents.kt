/*
 * Builds a fixed catalogue of named analytics events, one per property of the AnalyticsEvents
 * singleton, each holding the result of a single LoginEvents.createEvent call on a string written
 * out by hand. Kotlin runs these property initializers in source order the first time the object
 * is touched, inside the JVM's one-time class initialization, so every createEvent call happens
 * together and later reads return the stored values. Most calls pass only the string; some also
 * pass basicProviders as a second positional argument or set showToast = true by name, and the
 * rest leave those arguments out. Seven properties carry @JvmField so Java reaches them as static
 * fields instead of through getters.
 */
package unnamed

/**
 * As an object, AnalyticsEvents has one instance per class loader, and its initializer makes every
 * createEvent call below before any single property can be read. If one of those calls throws, the
 * whole initialization fails: the JVM reports ExceptionInInitializerError on that first access,
 * and later accesses to the object fail as well, so one bad entry makes every entry here
 * unreachable.
 */
object AnalyticsEvents {
    /**
     * No property here declares a type, so each takes the inferred return type of createEvent;
     * changing that return type changes the type of every property at once. The string is the only
     * argument here, so this event gets whatever createEvent does for the arguments left out.
     */
    val launchApp = LoginEvents.createEvent("LAUNCH_APP")
    /**
     * VIEW_WELCOME is a prefix of VIEW_WELCOME_NEW_USER on the next line, so a plain text search
     * for the shorter string also matches the longer one; search for the quoted string with its
     * closing quote, or for the property name, to find one event alone.
     */
    val viewWelcome = LoginEvents.createEvent("VIEW_WELCOME")
    val viewWelcomeNewUser = LoginEvents.createEvent("VIEW_WELCOME_NEW_USER")

    /**
     * The strings are literals written beside each property, not derived from the property name,
     * so renaming a property leaves the string passed to createEvent unchanged, and editing a
     * string leaves every reader of the property compiling as before.
     */
    val signupFlowStarted = LoginEvents.createEvent("SIGNUP_FLOW_STARTED")
    val loginFlowStarted = LoginEvents.createEvent("LOGIN_FLOW_STARTED")
    val onboardingResumed = LoginEvents.createEvent("ONBOARDING_RESUMED")
    val onboardingComplete = LoginEvents.createEvent("ONBOARDING_COMPLETE")

    /**
     * CREATE_PIN, CONFIRM_PIN, CREATE_PIN_MISMATCH and SET_PIN are four independent calls;
     * PIN_ACCEPTED, PIN_REJECTED and PIN_RESET near the end and the LOCK_CHANGE_PIN_ pair use
     * other strings, so gathering PIN events means collecting all of these by name.
     */
    val createPin = LoginEvents.createEvent("CREATE_PIN")
    val confirmPin = LoginEvents.createEvent("CONFIRM_PIN")
    val createPinMismatch = LoginEvents.createEvent("CREATE_PIN_MISMATCH")
    val setPin = LoginEvents.createEvent("SET_PIN")

    val enterEmail = LoginEvents.createEvent("ENTER_EMAIL")
    /**
     * basicProviders is passed by position as the second argument. If the parameter order of
     * createEvent changes, this call and the five others that pass it (loginSuccess,
     * transactionCompleted, deleteFromCameraRollConfirm, importEvent, sharedAlbumInviteSuccess)
     * bind it to whatever becomes the second parameter, or stop compiling if the types no longer
     * match.
     */
    val signupEmailSuccess = LoginEvents.createEvent("SIGNUP_EMAIL_SUCCESS", basicProviders)
    /**
     * LOGIN_SUCCESS is a different string from LOGIN_COMPLETED and AUTHENTICATION_COMPLETE
     * declared near the end; of the three, only this one passes basicProviders, so the three reach
     * createEvent with different argument sets.
     */
    val loginSuccess = LoginEvents.createEvent("LOGIN_SUCCESS", basicProviders)

    // welcome
    val welcomeCreateAccount = LoginEvents.createEvent("WELCOME_CREATE_ACCOUNT")
    /**
     * WELCOME_CREATE_ACCOUNT and WELCOME_LOG_IN are separate from SIGNUP_FLOW_STARTED and
     * LOGIN_FLOW_STARTED above; they are distinct strings made by separate calls, and nothing in
     * this object ties one of them to another.
     */
    val welcomeLogIn = LoginEvents.createEvent("WELCOME_LOG_IN")
    val existingDataFoundView = LoginEvents.createEvent("EXISTING_DATA_FOUND_VIEW")

    // user permission
    val diskPermissionSettings = LoginEvents.createEvent("DISK_PERMISSION_SETTINGS")
    /**
     * DISK_PERMISSION_RATIONALE_VIEW has no twin in the notification set or in the unprefixed
     * permission set, which otherwise repeat the same SETTINGS, VIEW, ACCEPT and DECLINE endings
     * as the disk set.
     */
    val diskPermissionRationaleView = LoginEvents.createEvent("DISK_PERMISSION_RATIONALE_VIEW")
    val diskPermissionView = LoginEvents.createEvent("DISK_PERMISSION_VIEW")
    val diskPermissionAccept = LoginEvents.createEvent("DISK_PERMISSION_ACCEPT")
    val diskPermissionDecline = LoginEvents.createEvent("DISK_PERMISSION_DECLINE")

    val notificationPermissionView = LoginEvents.createEvent("NOTIFICATION_PERMISSION_VIEW")
    val notificationPermissionSettings = LoginEvents.createEvent("NOTIFICATION_PERMISSION_SETTINGS")
    val notificationPermissionAccept = LoginEvents.createEvent("NOTIFICATION_PERMISSION_ACCEPT")
    val notificationPermissionDecline = LoginEvents.createEvent("NOTIFICATION_PERMISSION_DECLINE")

    val permissionSettings = LoginEvents.createEvent("PERMISSION_SETTINGS")
    /**
     * PERMISSION_VIEW is also the tail of DISK_PERMISSION_VIEW and NOTIFICATION_PERMISSION_VIEW,
     * so a substring search for it finds three events; the same holds for the unprefixed SETTINGS,
     * ACCEPT and DECLINE strings beside it.
     */
    val permissionView = LoginEvents.createEvent("PERMISSION_VIEW")
    val permissionAccept = LoginEvents.createEvent("PERMISSION_ACCEPT")
    val permissionDecline = LoginEvents.createEvent("PERMISSION_DECLINE")

    // contextual actions
    val startImport = LoginEvents.createEvent("START_IMPORT")
    @JvmField val shareImport = LoginEvents.createEvent("SHARE_IMPORT")
    @JvmField val export = LoginEvents.createEvent("EXPORT")
    val rotateImage = LoginEvents.createEvent("ROTATE_IMAGE")
    val enabledPinTimeout = LoginEvents.createEvent("ENABLED_PIN_TIMEOUT")
    val moveItems = LoginEvents.createEvent("MOVE_ITEMS")

    // viewers
    val viewVideo = LoginEvents.createEvent("VIEW_VIDEO")
    val viewVideoEnd = LoginEvents.createEvent("VIEW_VIDEO_END")
    /**
     * showToast = true is passed by name, so this call keeps working if createEvent's parameters
     * are reordered but breaks if that parameter is renamed. What the flag does is decided inside
     * createEvent; events that leave it out get whatever that function does without it.
     */
    val viewImageFailed = LoginEvents.createEvent("VIEW_IMAGE_FAILED", showToast = true)

    // explore
    val viewAlbumList = LoginEvents.createEvent("VIEW_ALBUM_LIST")
    val viewGallery = LoginEvents.createEvent("VIEW_GALLERY")
    val galleryOpen = LoginEvents.createEvent("GALLERY_OPEN")
    val displayDevicePhotosForImport = LoginEvents.createEvent("DISPLAY_DEVICE_PHOTOS_FOR_IMPORT")

    // media
    val mediaFilterReset = LoginEvents.createEvent("MEDIA_FILTER_RESET")
    /**
     * MEDIA_FILTER_TOGGLE_ON and MEDIA_FILTER_TOGGLE_OFF are two separate events, not one event
     * carrying a state. MEDIA_FILTER_APPLY, MEDIA_FILTER_SELECT and MEDIA_FILTER_OPEN share the
     * prefix but are declared near the end, so a change to the media filter set touches both
     * places.
     */
    val mediaFilterToggleOn = LoginEvents.createEvent("MEDIA_FILTER_TOGGLE_ON")
    val mediaFilterToggleOff = LoginEvents.createEvent("MEDIA_FILTER_TOGGLE_OFF")
    val mediaSettingsFilter = LoginEvents.createEvent("MEDIA_SETTINGS_FILTER")
    val mediaFavorite = LoginEvents.createEvent("MEDIA_FAVORITE")
    val mediaUnfavorite = LoginEvents.createEvent("MEDIA_UNFAVORITE")

    // media editor
    val mediaEditorView = LoginEvents.createEvent("MEDIA_EDITOR_VIEW")
    val mediaEditorApply = LoginEvents.createEvent("MEDIA_EDITOR_APPLY")
    /**
     * MEDIA_EDITOR_IMPORT_COMPLETE and MEDIA_EDITOR_IMPORT_FAILURE are separate from IMPORT,
     * IMPORT_BEGIN and SYS_IMPORT_EXCEPTION further down; neither editor event passes showToast,
     * while SYS_IMPORT_EXCEPTION does.
     */
    val mediaEditorImportComplete = LoginEvents.createEvent("MEDIA_EDITOR_IMPORT_COMPLETE")
    val mediaEditorImportFailure = LoginEvents.createEvent("MEDIA_EDITOR_IMPORT_FAILURE")

    /**
     * IMAGE_VIEW_CLOSE and SHARING_IMAGE_VIEW_CLOSE in the shared album gallery set are distinct
     * strings, so closing an image in the two places produces two separate events, not one.
     */
    val imageViewClose = LoginEvents.createEvent("IMAGE_VIEW_CLOSE")

    val accountStateVerified = LoginEvents.createEvent("ACCOUNT_STATE_VERIFIED")

    // management
    val albumRename = LoginEvents.createEvent("ALBUM_RENAME")
    val addAlbum = LoginEvents.createEvent("ADD_ALBUM")
    /**
     * CRASH is created in the same one-time initialization as every other entry. If that
     * initialization has already failed, reading this property throws instead of returning an
     * event, so it cannot stand in for reporting a failure raised by createEvent itself.
     */
    val crash = LoginEvents.createEvent("CRASH")
    val restoreTrash = LoginEvents.createEvent("RESTORE_TRASH")

    // in app change pin
    val lockChangePinStart = LoginEvents.createEvent("LOCK_CHANGE_PIN_START")
    val lockChangePinComplete = LoginEvents.createEvent("LOCK_CHANGE_PIN_COMPLETE")

    // trial downgrade
    val trialDowngradeView = LoginEvents.createEvent("TRIAL_DOWNGRADE_VIEW")
    val trialDowngradeSelectPlan = LoginEvents.createEvent("TRIAL_DOWNGRADE_SELECT_PLAN")
    val trialDowngradeDowngrade = LoginEvents.createEvent("TRIAL_DOWNGRADE_DOWNGRADE")
    /**
     * The trial, expired, downgrader, premium and valprop sets reuse endings such as VIEW,
     * DOWNGRADE, SELECT_PLAN and CANCEL, but each lists its own subset: TRIAL_DOWNGRADE_ has
     * CANCEL while TRIAL_EXPIRED_ does not. A new action for one set needs its own entry, since
     * nothing here generates the set.
     */
    val trialDowngradeCancel = LoginEvents.createEvent("TRIAL_DOWNGRADE_CANCEL")

    val trialExpiredView = LoginEvents.createEvent("TRIAL_EXPIRED_VIEW")
    val trialExpiredDowngrade = LoginEvents.createEvent("TRIAL_EXPIRED_DOWNGRADE")
    val trialExpiredSelectPlan = LoginEvents.createEvent("TRIAL_EXPIRED_SELECT_PLAN")

    val appThemeSelected = LoginEvents.createEvent("APP_THEME_SELECTED")

    // Premium Paywall
    val paywallView = LoginEvents.createEvent("PAYWALL_VIEW")
    val paywallPlanSelected = LoginEvents.createEvent("PAYWALL_PLAN_SELECTED")
    val premiumWelcomeView = LoginEvents.createEvent("PREMIUM_WELCOME_VIEW")
    val basicWelcomeView = LoginEvents.createEvent("BASIC_WELCOME_VIEW")

    val skipUpsellView = LoginEvents.createEvent("SKIP_UPSELL_VIEW")
    val skipUpsellConfirm = LoginEvents.createEvent("SKIP_UPSELL_CONFIRM")
    val skipUpsellCancel = LoginEvents.createEvent("SKIP_UPSELL_CANCEL")

    val upsellDowngraderView = LoginEvents.createEvent("UPSELL_DOWNGRADER_VIEW")
    val upsellDowngraderDowngrade = LoginEvents.createEvent("UPSELL_DOWNGRADER_DOWNGRADE")
    val upsellDowngraderSelectPlan = LoginEvents.createEvent("UPSELL_DOWNGRADER_SELECT_PLAN")

    val premiumExpiredView = LoginEvents.createEvent("PREMIUM_EXPIRED_VIEW")
    val premiumExpiredDowngrade = LoginEvents.createEvent("PREMIUM_EXPIRED_DOWNGRADE")
    val premiumExpiredSelectPlan = LoginEvents.createEvent("PREMIUM_EXPIRED_SELECT_PLAN")

    val premiumDowngradeView = LoginEvents.createEvent("PREMIUM_DOWNGRADE_VIEW")
    val premiumDowngradeSelectPlan = LoginEvents.createEvent("PREMIUM_DOWNGRADE_SELECT_PLAN")
    val premiumDowngradeCancel = LoginEvents.createEvent("PREMIUM_DOWNGRADE_CANCEL")

    val valpropView = LoginEvents.createEvent("VALPROP_VIEW")
    val valpropDowngrade = LoginEvents.createEvent("VALPROP_DOWNGRADE")
    val valpropBuy = LoginEvents.createEvent("VALPROP_BUY")
    /**
     * The string is written by hand, not converted from the property name: valpropLearnMore passes
     * VALPROP_LEARNMORE with no underscore between the last two words, so a search built by
     * splitting the name at capitals would not find it.
     */
    val valpropLearnMore = LoginEvents.createEvent("VALPROP_LEARNMORE")

    val trialValpropView = LoginEvents.createEvent("TRIAL_VALPROP_VIEW")
    val trialValpropDowngrade = LoginEvents.createEvent("TRIAL_VALPROP_DOWNGRADE")
    val trialValpropBuy = LoginEvents.createEvent("TRIAL_VALPROP_BUY")

    // Offers
    val offerView = LoginEvents.createEvent("OFFER_VIEW")
    val offerDowngrade = LoginEvents.createEvent("OFFER_DOWNGRADE")
    val offerStartPurchase = LoginEvents.createEvent("OFFER_START_PURCHASE")
    val offerFailure = LoginEvents.createEvent("OFFER_FAILURE")
    /**
     * OFFER_SUMMON_BUTTON and PAID_TRIAL_SUMMON_BUTTON are separate strings with the same ending;
     * counting summon taps across both means reading both properties.
     */
    val offerSummonButton = LoginEvents.createEvent("OFFER_SUMMON_BUTTON")

    // Trials
    val paidTrialView = LoginEvents.createEvent("PAID_TRIAL_VIEW")
    val paidTrialBuy = LoginEvents.createEvent("PAID_TRIAL_BUY")
    val paidTrialDowngrade = LoginEvents.createEvent("PAID_TRIAL_DOWNGRADE")
    val paidTrialSummonButton = LoginEvents.createEvent("PAID_TRIAL_SUMMON_BUTTON")

    val upgradeOverviewView = LoginEvents.createEvent("UPGRADE_OVERVIEW_VIEW")
    val upgradeOverviewLater = LoginEvents.createEvent("UPGRADE_OVERVIEW_LATER")
    val upgradeOverviewSelectPlan = LoginEvents.createEvent("UPGRADE_OVERVIEW_SELECT_PLAN")

    val upgradeRequiredView = LoginEvents.createEvent("UPGRADE_REQUIRED_VIEW")
    val upgradeRequiredYes = LoginEvents.createEvent("UPGRADE_REQUIRED_YES")
    val upgradeRequiredLater = LoginEvents.createEvent("UPGRADE_REQUIRED_LATER")

    val transactionStarted = LoginEvents.createEvent("TRANSACTION_STARTED")
    val transactionAlreadyOwned = LoginEvents.createEvent("TRANSACTION_ALREADY_OWNED")
    /**
     * Of the nine TRANSACTION_ events in this block, this is the one that passes basicProviders;
     * the started, restored, cancelled and failed outcomes take only their string.
     */
    val transactionCompleted = LoginEvents.createEvent("TRANSACTION_COMPLETED", basicProviders)
    val transactionVerification = LoginEvents.createEvent("TRANSACTION_VERIFICATION")
    val transactionRestoreStart = LoginEvents.createEvent("TRANSACTION_RESTORE_START")
    val transactionRestored = LoginEvents.createEvent("TRANSACTION_RESTORED")
    val transactionNotRestored = LoginEvents.createEvent("TRANSACTION_NOT_RESTORED")
    val transactionCancelled = LoginEvents.createEvent("TRANSACTION_CANCELLED")
    val transactionFailed = LoginEvents.createEvent("TRANSACTION_FAILED")

    val freshInstall = LoginEvents.createEvent("FRESH_INSTALL")

    // pin breakin
    val pinShowBreakinTimeout = LoginEvents.createEvent("PIN_SHOW_BREAKIN_TIMEOUT")
    val pinBreakinCaptureSucceed = LoginEvents.createEvent("PIN_BREAKIN_CAPTURE_SUCCEED")
    val pinBreakinCaptureFail = LoginEvents.createEvent("PIN_BREAKIN_CAPTURE_FAIL")

    // lock pin reminder
    val pinReminderRequest = LoginEvents.createEvent("PIN_REMINDER_REQUEST")

    // Breakin alerts
    val viewBreakinAlerts = LoginEvents.createEvent("VIEW_BREAKIN_ALERTS")
    val viewBreakinAlertDetail = LoginEvents.createEvent("VIEW_BREAKIN_ALERT_DETAIL")

    // lock reset flow
    val resetLockEnterCode = LoginEvents.createEvent("RESET_LOCK_ENTER_CODE")
    val resetLockSuccess = LoginEvents.createEvent("RESET_LOCK_SUCCESS")

    // change pin type
    val changePinType = LoginEvents.createEvent("CHANGE_PIN_TYPE")

    // help - faq
    val helpFaqView = LoginEvents.createEvent("HELP_FAQ_VIEW")
    val helpFaqFeedback = LoginEvents.createEvent("HELP_FAQ_FEEDBACK")

    // reactivation
    val installReferrer = LoginEvents.createEvent("INSTALL_REFERRER")
    /**
     * INSTALL_REFERRER at the top of this set and REACTIVATION_INSTALL_REFERRER_CAPTURED and
     * REACTIVATION_INSTALL_REFERRER_IGNORED below are three distinct strings.
     * REACTIVATION_PAYWALL_ROUTED here is also separate from REACTIVATION_PAYWALL_SHOWN and the
     * REACTIVATION_CAMPAIGN_ entries declared near the end.
     */
    val reactivationDeeplinkOpened = LoginEvents.createEvent("REACTIVATION_DEEPLINK_OPENED")
    val reactivationDeeplinkInvalid = LoginEvents.createEvent("REACTIVATION_DEEPLINK_INVALID")
    val reactivationDeeplinkReplacedPaywallVisible = LoginEvents.createEvent("REACTIVATION_DEEPLINK_REPLACED_PAYWALL_VISIBLE")
    val reactivationSwitchboardRefreshSuccess = LoginEvents.createEvent("REACTIVATION_SWITCHBOARD_REFRESH_SUCCESS")
    val reactivationSwitchboardRefreshFailed = LoginEvents.createEvent("REACTIVATION_SWITCHBOARD_REFRESH_FAILED")
    val reactivationSwitchboardNoContext = LoginEvents.createEvent("REACTIVATION_SWITCHBOARD_NO_CONTEXT")
    val reactivationSkippedPremium = LoginEvents.createEvent("REACTIVATION_SKIPPED_PREMIUM")
    val reactivationSkippedNoConfig = LoginEvents.createEvent("REACTIVATION_SKIPPED_NO_CONFIG")
    val reactivationSkippedNewSignup = LoginEvents.createEvent("REACTIVATION_SKIPPED_NEW_SIGNUP")
    val reactivationPaywallRouted = LoginEvents.createEvent("REACTIVATION_PAYWALL_ROUTED")
    val reactivationInstallReferrerCaptured = LoginEvents.createEvent("REACTIVATION_INSTALL_REFERRER_CAPTURED")
    val reactivationInstallReferrerIgnored = LoginEvents.createEvent("REACTIVATION_INSTALL_REFERRER_IGNORED")

    val productDetailViewFeature = LoginEvents.createEvent("PRODUCT_DETAIL_VIEW_FEATURE")
    val accountNotFoundView = LoginEvents.createEvent("ACCOUNT_NOT_FOUND_VIEW")
    val deleteFromCameraRollView = LoginEvents.createEvent("DELETE_FROM_CAMERA_ROLL_VIEW")
    /**
     * Within the DELETE_FROM_CAMERA_ROLL_ set, only the confirm step passes basicProviders; the
     * view, cancel and error steps take only their strings.
     */
    val deleteFromCameraRollConfirm = LoginEvents.createEvent("DELETE_FROM_CAMERA_ROLL_CONFIRM", basicProviders)
    val deleteFromCameraRollCancel = LoginEvents.createEvent("DELETE_FROM_CAMERA_ROLL_CANCEL")
    val deleteFromCameraRollError = LoginEvents.createEvent("DELETE_FROM_CAMERA_ROLL_ERROR")
    val nueTermsPrivacyView = LoginEvents.createEvent("NUE_TERMS_PRIVACY_VIEW")
    val nueTermsPrivacyAccept = LoginEvents.createEvent("NUE_TERMS_PRIVACY_ACCEPT")

    // initial import
    val importStart = LoginEvents.createEvent("IMPORT_START")

    /**
     * The five GDPR_AD_CONSENT_ entries and the CONSENT_SHOWN and CONSENT_ACCEPTED pair near the
     * end are separate strings; a filter on the CONSENT_ prefix finds the pair alone, because the
     * GDPR strings start with GDPR_.
     */
    val gdprAdConsentPromptStarted = LoginEvents.createEvent("GDPR_AD_CONSENT_PROMPT_STARTED")
    val gdprAdConsentPromptLoadSucceed = LoginEvents.createEvent("GDPR_AD_CONSENT_PROMPT_LOAD_SUCCEED")
    val gdprAdConsentPromptLoadFailed = LoginEvents.createEvent("GDPR_AD_CONSENT_PROMPT_LOAD_FAILED")
    val gdprAdConsentPromptShown = LoginEvents.createEvent("GDPR_AD_CONSENT_PROMPT_SHOWN")
    val gdprAdConsentStatusChanged = LoginEvents.createEvent("GDPR_AD_CONSENT_STATUS_CHANGED")

    val initialImportSkipped = LoginEvents.createEvent("INITIAL_IMPORT_SKIPPED")
    val importSelectAll = LoginEvents.createEvent("IMPORT_SELECT_ALL")
    val importSelectFolder = LoginEvents.createEvent("IMPORT_SELECT_FOLDER")
    /**
     * The property is importEvent but the string is IMPORT, the shortest in a crowded family:
     * START_IMPORT, IMPORT_START, IMPORT_BEGIN, IMPORT_MEDIA_START and IMPORT_STARTED are five
     * more distinct strings, and a text search for IMPORT matches all of them.
     */
    val importEvent = LoginEvents.createEvent("IMPORT", basicProviders)
    val importBegin = LoginEvents.createEvent("IMPORT_BEGIN")

    // unhide
    val unhide = LoginEvents.createEvent("UNHIDE")
    /**
     * SAFESEND is one word in the string, as in SHARE_SAFESEND further down; SAFESEND and SHARE
     * are separate events here, and SHARE is also the start of SHARE_IMPORT and SHARE_TO_APP.
     */
    val safesend = LoginEvents.createEvent("SAFESEND")
    val share = LoginEvents.createEvent("SHARE")
    val mediaShare = LoginEvents.createEvent("MEDIA_SHARE")
    val expireMediaShare = LoginEvents.createEvent("EXPIRE_MEDIA_SHARE")
    val expireMediaShareSuccess = LoginEvents.createEvent("EXPIRE_MEDIA_SHARE_SUCCESS")
    val dragSelect = LoginEvents.createEvent("DRAG_SELECT")

    // settings
    val viewSettings = LoginEvents.createEvent("VIEW_SETTINGS")
    /**
     * VIEW_SETTINGS here and MAIN_SETTINGS_VIEWED near the end are two separate strings.
     * SETTINGS_THEMES_VIEW puts VIEW last while VIEW_SETTINGS_CLOUD puts it first, so where VIEW
     * sits in a string does not tell which set it belongs to.
     */
    val viewTrash = LoginEvents.createEvent("VIEW_TRASH")
    val viewLockSettings = LoginEvents.createEvent("VIEW_LOCK_SETTINGS")
    val viewSettingsCloud = LoginEvents.createEvent("VIEW_SETTINGS_CLOUD")
    val settingsThemesView = LoginEvents.createEvent("SETTINGS_THEMES_VIEW")
    val settingsAppIconView = LoginEvents.createEvent("SETTINGS_APP_ICON_VIEW")
    val appIconSelect = LoginEvents.createEvent("APP_ICON_SELECT")
    val appIconPromptApply = LoginEvents.createEvent("APP_ICON_PROMPT_APPLY")
    val appIconPromptCancel = LoginEvents.createEvent("APP_ICON_PROMPT_CANCEL")
    val settingsFakePinView = LoginEvents.createEvent("SETTINGS_FAKE_PIN_VIEW")
    val viewAlbumPasswords = LoginEvents.createEvent("VIEW_ALBUM_PASSWORDS")
    val requestedAccountPin = LoginEvents.createEvent("REQUESTED_ACCOUNT_PIN")
    val helpCenterView = LoginEvents.createEvent("HELP_CENTER_VIEW")
    val helpSupportView = LoginEvents.createEvent("HELP_SUPPORT_VIEW")
    val settingsCalculatorView = LoginEvents.createEvent("SETTINGS_CALCULATOR_VIEW")
    /**
     * CALCULATOR_TOGGLE, CALCULATOR_VIEW, CALCULATOR_USAGE and CALCULATOR_OPEN sit with the
     * settings entries, while the ONBOARDING_CALCULATOR_ set follows; SETTINGS_CALCULATOR_VIEW is
     * a third, separate view event for the same word.
     */
    val calculatorToggle = LoginEvents.createEvent("CALCULATOR_TOGGLE")
    val calculatorView = LoginEvents.createEvent("CALCULATOR_VIEW")
    val calculatorUsage = LoginEvents.createEvent("CALCULATOR_USAGE")
    val calculatorOpen = LoginEvents.createEvent("CALCULATOR_OPEN")
    val onboardingThemeView = LoginEvents.createEvent("ONBOARDING_THEME_VIEW")
    val onboardingCalculatorView = LoginEvents.createEvent("ONBOARDING_CALCULATOR_VIEW")
    val onboardingCalculatorSkip = LoginEvents.createEvent("ONBOARDING_CALCULATOR_SKIP")
    val onboardingCalculatorTry = LoginEvents.createEvent("ONBOARDING_CALCULATOR_TRY")
    val onboardingCalculatorEnable = LoginEvents.createEvent("ONBOARDING_CALCULATOR_ENABLE")
    val lockStyleFeatureView = LoginEvents.createEvent("LOCK_STYLE_FEATURE_VIEW")
    val lockStyleSelect = LoginEvents.createEvent("LOCK_STYLE_SELECT")
    /**
     * Each setting here is a pair of separate _ON and _OFF events, not one event with a value; the
     * FAKE_ strings repeat the pairs with their own literals, and the SPACE_SAVER pair for the
     * same private cloud setting is declared further down.
     */
    val settingsPrivateCloudOn = LoginEvents.createEvent("SETTINGS_PRIVATE_CLOUD_ON")
    val settingsPrivateCloudOff = LoginEvents.createEvent("SETTINGS_PRIVATE_CLOUD_OFF")
    val settingsFakePrivateCloudOn = LoginEvents.createEvent("SETTINGS_FAKE_PRIVATE_CLOUD_ON")
    val settingsFakePrivateCloudOff = LoginEvents.createEvent("SETTINGS_FAKE_PRIVATE_CLOUD_OFF")
    val settingsPrivateCloudWifiOn = LoginEvents.createEvent("SETTINGS_PRIVATE_CLOUD_WIFI_ON")
    val settingsPrivateCloudWifiOff = LoginEvents.createEvent("SETTINGS_PRIVATE_CLOUD_WIFI_OFF")
    val settingsSharedAlbumWifiOnlyOn = LoginEvents.createEvent("SETTINGS_SHARED_ALBUM_WIFI_ONLY_ON")
    val settingsSharedAlbumWifiOnlyOff = LoginEvents.createEvent("SETTINGS_SHARED_ALBUM_WIFI_ONLY_OFF")
    val settingsFakePrivateCloudWifiOn = LoginEvents.createEvent("SETTINGS_FAKE_PRIVATE_CLOUD_WIFI_ON")
    val settingsFakePrivateCloudWifiOff = LoginEvents.createEvent("SETTINGS_FAKE_PRIVATE_CLOUD_WIFI_OFF")
    val settingsPrivateCloudDelete = LoginEvents.createEvent("SETTINGS_PRIVATE_CLOUD_DELETE")
    val settingsPrivateCloudDeleteSuccess = LoginEvents.createEvent("SETTINGS_PRIVATE_CLOUD_DELETE_SUCCESS")
    val settingsPrivateCloudDeleteFailed = LoginEvents.createEvent("SETTINGS_PRIVATE_CLOUD_DELETE_FAILED")
    val settingsPrivateCloudDeleteLater = LoginEvents.createEvent("SETTINGS_PRIVATE_CLOUD_DELETE_LATER")
    val settingsHideTouchesOn = LoginEvents.createEvent("SETTINGS_HIDE_TOUCHES_ON")
    val settingsHideTouchesOff = LoginEvents.createEvent("SETTINGS_HIDE_TOUCHES_OFF")
    val settingsFacedownLockOn = LoginEvents.createEvent("SETTINGS_FACEDOWN_LOCK_ON")
    val settingsFacedownLockOff = LoginEvents.createEvent("SETTINGS_FACEDOWN_LOCK_OFF")
    /**
     * SETTINGS_FACEDOWN_LOCK_ACTION is a third event beside the on and off pair, and
     * FEATURE_FACEDOWN_ACTIVATE at the end of this block is a fourth string with FACEDOWN in it.
     */
    val settingsFacedownLockAction = LoginEvents.createEvent("SETTINGS_FACEDOWN_LOCK_ACTION")
    val settingsSecrectDoorOn = LoginEvents.createEvent("SETTINGS_SECRECT_DOOR_ON")
    val settingsSecrectDoorOff = LoginEvents.createEvent("SETTINGS_SECRECT_DOOR_OFF")
    val settingsFakePinOn = LoginEvents.createEvent("SETTINGS_FAKE_PIN_ON")
    val settingsFakePinOff = LoginEvents.createEvent("SETTINGS_FAKE_PIN_OFF")
    val settingsFingerPinOn = LoginEvents.createEvent("SETTINGS_FINGER_PIN_ON")
    val settingsFingerPinOff = LoginEvents.createEvent("SETTINGS_FINGER_PIN_OFF")
    val settingsEmailView = LoginEvents.createEvent("SETTINGS_EMAIL_VIEW")
    val albumSettingsView = LoginEvents.createEvent("ALBUM_SETTINGS_VIEW")
    val featureFacedownActivate = LoginEvents.createEvent("FEATURE_FACEDOWN_ACTIVATE")

    // NPS
    val npsScore = LoginEvents.createEvent("NPS_SCORE")

    // problems
    val sysWrongAccount = LoginEvents.createEvent("SYS_WRONG_ACCOUNT")
    /**
     * SYS_UNEXPECTED_LOGIN_RESPONSE here, and LOGIN_INVALID_RESPONSE and LOGIN_RESPONSE_INVALID
     * near the end, are three different strings; the last two hold the same words in a different
     * order, so picking one by its words alone can select the other.
     */
    val sysUnexpectedLoginResponse = LoginEvents.createEvent("SYS_UNEXPECTED_LOGIN_RESPONSE")
    val sysUnexpectedSignupResponse = LoginEvents.createEvent("SYS_UNEXPECTED_SIGNUP_RESPONSE")
    val sysTransaction = LoginEvents.createEvent("SYS_TRANSACTION")
    val sysRootDirTampered = LoginEvents.createEvent("SYS_ROOT_DIR_TAMPERED")

    val hintAlbumPrimaryAction = LoginEvents.createEvent("HINT_ALBUM_PRIMARY_ACTION")
    val hintAlbumSecondaryAction = LoginEvents.createEvent("HINT_ALBUM_SECONDARY_ACTION")

    // trash
    val permanentDelete = LoginEvents.createEvent("PERMANENT_DELETE")
    val emptyTrash = LoginEvents.createEvent("EMPTY_TRASH")
    val moveToTrash = LoginEvents.createEvent("MOVE_TO_TRASH")
    val trashModuleView = LoginEvents.createEvent("TRASH_MODULE_VIEW")
    val trashModuleSkip = LoginEvents.createEvent("TRASH_MODULE_SKIP")
    val trashModuleRecoverCta = LoginEvents.createEvent("TRASH_MODULE_RECOVER_CTA")

    val purchaseQueryFailure = LoginEvents.createEvent("PURCHASE_QUERY_FAILURE")

    // verify email nudge
    val verifyEmailBlockTap = LoginEvents.createEvent("VERIFY_EMAIL_BLOCK_TAP")
    val verifyEmailBlockView = LoginEvents.createEvent("VERIFY_EMAIL_BLOCK_VIEW")
    val verifyEmailBlockClose = LoginEvents.createEvent("VERIFY_EMAIL_BLOCK_CLOSE")
    /**
     * VERIFY_EMAIL_ADD_PRIMARY and MULTI_EMAIL_MAKE_PRIMARY further down are distinct events with
     * similar wording; neither is derived from the other.
     */
    val verifyEmailAddPrimary = LoginEvents.createEvent("VERIFY_EMAIL_ADD_PRIMARY")

    val importTutorialStart = LoginEvents.createEvent("IMPORT_TUTORIAL_START")
    val importTutorialViewStep = LoginEvents.createEvent("IMPORT_TUTORIAL_VIEW_STEP")
    val importTutorialComplete = LoginEvents.createEvent("IMPORT_TUTORIAL_COMPLETE")
    val sysFileAccessError = LoginEvents.createEvent("SYS_FILE_ACCESS_ERROR")
    /**
     * In this SYS_ block showToast is chosen per entry: SYS_UPLOAD_ERROR and SYS_DOWNLOAD_ERROR
     * set it, while SYS_FILE_ACCESS_ERROR above and SYS_ACCOUNT_API_ERROR below leave it out, so
     * adding a neighbour does not inherit the flag from its place in the list.
     */
    val sysUploadError = LoginEvents.createEvent("SYS_UPLOAD_ERROR", showToast = true)
    val sysDownloadError = LoginEvents.createEvent("SYS_DOWNLOAD_ERROR", showToast = true)
    val sysAccountApiError = LoginEvents.createEvent("SYS_ACCOUNT_API_ERROR")
    @JvmField val sysImportException = LoginEvents.createEvent("SYS_IMPORT_EXCEPTION", showToast = true)
    @JvmField val sysShareImportException = LoginEvents.createEvent("SYS_SHARE_IMPORT_EXCEPTION", showToast = true)
    /**
     * The call spans three lines for layout only; the trailing showToast argument and closing
     * parenthesis belong to the same single createEvent call.
     */
    val sysImportCouldntDeleteSource = LoginEvents.createEvent("SYS_IMPORT_COULDNT_DELETE_SOURCE",
        showToast = true
    )
    @JvmField val sysExportException = LoginEvents.createEvent("SYS_EXPORT_EXCEPTION", showToast = true)
    @JvmField val sysRestoreFile = LoginEvents.createEvent("SYS_RESTORE_FILE", showToast = true)

    val sysFileProcessingUnhealthy = LoginEvents.createEvent("SYS_FILE_PROCESSING_UNHEALTHY", showToast = true)
    /**
     * The key entries from SYS_KEYMANAGER_KEY_FILE_WRITTEN through SYS_KEY_DECIPHER_SUCCESS all
     * pass showToast = true, the success outcome included, so here the flag does not mark failures
     * alone.
     */
    val sysKeymanagerKeyFileWritten = LoginEvents.createEvent("SYS_KEYMANAGER_KEY_FILE_WRITTEN", showToast = true)
    val sysKeyReaderNoKey = LoginEvents.createEvent("SYS_KEY_READER_NO_KEY", showToast = true)
    val sysKeyReaderMigration = LoginEvents.createEvent("SYS_KEY_READER_MIGRATION", showToast = true)
    val sysKeyReaderFoundLegacyKey = LoginEvents.createEvent("SYS_KEY_READER_FOUND_LEGACY_KEY", showToast = true)
    val sysKeyReaderAuthRequired = LoginEvents.createEvent("SYS_KEY_READER_AUTH_REQUIRED", showToast = true)
    val sysKeyReaderTypeTransition = LoginEvents.createEvent("SYS_KEY_READER_TYPE_TRANSITION", showToast = true)
    val sysKeyEncipherFailed = LoginEvents.createEvent("SYS_KEY_ENCIPHER_FAILED", showToast = true)
    val sysKeyDecipherFailed = LoginEvents.createEvent("SYS_KEY_DECIPHER_FAILED", showToast = true)
    val sysKeyDecipherSuccess = LoginEvents.createEvent("SYS_KEY_DECIPHER_SUCCESS", showToast = true)
    val sysOrphanFileRecovery = LoginEvents.createEvent("SYS_ORPHAN_FILE_RECOVERY", showToast = true)
    val sysOrphanFileDetected = LoginEvents.createEvent("SYS_ORPHAN_FILE_DETECTED")
    val sysUnableToPlayVideo = LoginEvents.createEvent("SYS_UNABLE_TO_PLAY_VIDEO", showToast = true)
    val sysLoadManifestFailure = LoginEvents.createEvent("SYS_LOAD_MANIFEST_FAILURE", showToast = true)
    val sysManifestInternalRecovery = LoginEvents.createEvent("SYS_MANIFEST_INTERNAL_RECOVERY", showToast = true)
    val sysManifestExternalRecovery = LoginEvents.createEvent("SYS_MANIFEST_EXTERNAL_RECOVERY", showToast = true)
    val sysManifestSyncError = LoginEvents.createEvent("SYS_MANIFEST_SYNC_ERROR", showToast = true)
    val sysFullresDownload404 = LoginEvents.createEvent("SYS_FULLRES_DOWNLOAD_404", showToast = true)
    val sysFileHashMismatch = LoginEvents.createEvent("SYS_FILE_HASH_MISMATCH", showToast = true)
    /**
     * SYS_PADDED_FILE_REHASH leaves out showToast though the entries on both sides of it pass it,
     * as does SYS_ORPHAN_FILE_DETECTED beside SYS_ORPHAN_FILE_RECOVERY above.
     */
    val sysPaddedFileRehash = LoginEvents.createEvent("SYS_PADDED_FILE_REHASH")
    val sysFileReverifyMissing = LoginEvents.createEvent("SYS_FILE_REVERIFY_MISSING", showToast = true)
    val sysFileReverifyPartiallyMissing = LoginEvents.createEvent("SYS_FILE_REVERIFY_PARTIALLY_MISSING", showToast = true)
    val sysFileUploadErr = LoginEvents.createEvent("SYS_FILE_UPLOAD_ERR", showToast = true)
    val sysFileVerificationErr = LoginEvents.createEvent("SYS_FILE_VERIFICATION_ERR", showToast = true)
    val sysFileEtagMissing = LoginEvents.createEvent("SYS_FILE_ETAG_MISSING", showToast = true)
    val sysFileEtagHashMismatch = LoginEvents.createEvent("SYS_FILE_ETAG_HASH_MISMATCH", showToast = true)
    val sysFileSizeMismatch = LoginEvents.createEvent("SYS_FILE_SIZE_MISMATCH", showToast = true)
    val sysFileValidationMismatch = LoginEvents.createEvent("SYS_FILE_VALIDATION_MISMATCH", showToast = true)
    val sysFileS3ValidationErr = LoginEvents.createEvent("SYS_FILE_S3_VALIDATION_ERR", showToast = true)
    val sysFrontDoorUndefined = LoginEvents.createEvent("SYS_FRONT_DOOR_UNDEFINED")
    val sysBootFlagSet = LoginEvents.createEvent("SYS_BOOT_FLAG_SET")
    val sysBootFlagReset = LoginEvents.createEvent("SYS_BOOT_FLAG_RESET")
    /**
     * SYS_COUCHBASE_ and COUCHBASE_ are two separate prefixes; among the entries from
     * SYS_COUCHBASE_LOGS to COUCHBASE_AUTH_ERROR, only COUCHBASE_WEBSOCKET_CLOSE_ERROR passes
     * showToast.
     */
    val sysCouchbaseLogs = LoginEvents.createEvent("SYS_COUCHBASE_LOGS")
    val sysCouchbaseDatabase = LoginEvents.createEvent("SYS_COUCHBASE_DATABASE")
    val couchbaseDatabaseLoadError = LoginEvents.createEvent("COUCHBASE_DATABASE_LOAD_ERROR")
    val couchbaseMissingDocumentOnVerify = LoginEvents.createEvent("COUCHBASE_MISSING_DOCUMENT_ON_VERIFY")
    val couchbaseWebsocketCloseError = LoginEvents.createEvent("COUCHBASE_WEBSOCKET_CLOSE_ERROR", showToast = true)
    val couchbasePushError = LoginEvents.createEvent("COUCHBASE_PUSH_ERROR")
    val couchbasePullError = LoginEvents.createEvent("COUCHBASE_PULL_ERROR")
    val couchbaseReplicatorError = LoginEvents.createEvent("COUCHBASE_REPLICATOR_ERROR")
    val couchbaseCredentialsError = LoginEvents.createEvent("COUCHBASE_CREDENTIALS_ERROR")
    val couchbaseAuthError = LoginEvents.createEvent("COUCHBASE_AUTH_ERROR")
    val errVideoPlayerExtras = LoginEvents.createEvent("ERR_VIDEO_PLAYER_EXTRAS")
    val viewErrorActivity = LoginEvents.createEvent("VIEW_ERROR_ACTIVITY")
    val viewNoExternalStorageActivity = LoginEvents.createEvent("VIEW_NO_EXTERNAL_STORAGE_ACTIVITY")
    val serviceUnavailable = LoginEvents.createEvent("SERVICE_UNAVAILABLE", showToast = true)
    val forceUpdateActivityView = LoginEvents.createEvent("FORCE_UPDATE_ACTIVITY_VIEW")
    val multiEmailAdd = LoginEvents.createEvent("MULTI_EMAIL_ADD")
    val multiEmailEdit = LoginEvents.createEvent("MULTI_EMAIL_EDIT")
    val multiEmailRemove = LoginEvents.createEvent("MULTI_EMAIL_REMOVE")
    val multiEmailMakePrimary = LoginEvents.createEvent("MULTI_EMAIL_MAKE_PRIMARY")
    val multiEmailResendVerification = LoginEvents.createEvent("MULTI_EMAIL_RESEND_VERIFICATION")

    val preManifestMigration = LoginEvents.createEvent("PRE_MANIFEST_MIGRATION")
    val messagepackMigration = LoginEvents.createEvent("MESSAGEPACK_MIGRATION")

    /**
     * These SPACE_SAVER on and off events belong to the private cloud settings above by name, but
     * are declared here, so a change to the private cloud pairs also needs this spot.
     */
    val settingsPrivateCloudSpaceSaverOn = LoginEvents.createEvent("SETTINGS_PRIVATE_CLOUD_SPACE_SAVER_ON")
    val settingsPrivateCloudSpaceSaverOff = LoginEvents.createEvent("SETTINGS_PRIVATE_CLOUD_SPACE_SAVER_OFF")
    val privateCloudDialogSpaceWarning = LoginEvents.createEvent("PRIVATE_CLOUD_DIALOG_SPACE_WARNING")
    val secondaryCloudDialogSpaceWarning = LoginEvents.createEvent("SECONDARY_CLOUD_DIALOG_SPACE_WARNING")

    // space saver
    val ssEnabledFolder = LoginEvents.createEvent("SS_ENABLED_FOLDER")
    val ssDisabledFolder = LoginEvents.createEvent("SS_DISABLED_FOLDER")

    val contactSupportUnsupportedVersionUpdate = LoginEvents.createEvent("CONTACT_SUPPORT_UNSUPPORTED_VERSION_UPDATE")
    val contactSupportUnsupportedVersionCancel = LoginEvents.createEvent("CONTACT_SUPPORT_UNSUPPORTED_VERSION_CANCEL")
    val contactSupportUnsupportedVersionView = LoginEvents.createEvent("CONTACT_SUPPORT_UNSUPPORTED_VERSION_VIEW")

    /**
     * PIN_REMINDER_REQUEST, declared earlier, is a prefix of PIN_REMINDER_REQUEST_EMAIL_SUPPORT,
     * so a text search for the shorter string matches both events.
     */
    val pinReminderRequestEmailSupport = LoginEvents.createEvent("PIN_REMINDER_REQUEST_EMAIL_SUPPORT")
    /**
     * Declaration order sets the order of the createEvent calls, so SEND_SUPPORT_REQUEST_FAILED is
     * created before SEND_SUPPORT_REQUEST; no property here reads another, so reordering lines
     * changes only that call order.
     */
    val sendSupportRequestFailed = LoginEvents.createEvent("SEND_SUPPORT_REQUEST_FAILED")
    val sendSupportRequest = LoginEvents.createEvent("SEND_SUPPORT_REQUEST")

    val textInvitationCode = LoginEvents.createEvent("TEXT_INVITATION_CODE")
    val skipInvitationCode = LoginEvents.createEvent("SKIP_INVITATION_CODE")

    /**
     * These eight ad calls name the first parameter eventName instead of passing it by position,
     * so renaming that parameter of createEvent breaks exactly these eight. Their strings are
     * lower case with hyphens or spaces, as in ads-mediaviewer-view, so a filter expecting the
     * upper-case underscore form skips them.
     */
    val adsMediaviewerView = LoginEvents.createEvent(eventName = "ads-mediaviewer-view", showToast = true)
    val adsMediaviewerClick = LoginEvents.createEvent(eventName = "ads-mediaviewer-click", showToast = true)

    /**
     * The interstitial strings contain spaces, as in static interstitial loaded; each of the six
     * still passes showToast = true by name like the two ads-mediaviewer entries above.
     */
    val staticInterstitialLoaded = LoginEvents.createEvent(eventName = "static interstitial loaded", showToast = true)
    val staticInterstitialShown = LoginEvents.createEvent(eventName = "static interstitial shown", showToast = true)
    val staticInterstitialClicked = LoginEvents.createEvent(eventName = "static interstitial clicked", showToast = true)

    val videoInterstitialLoaded = LoginEvents.createEvent(eventName = "video interstitial loaded", showToast = true)
    val videoInterstitialShown = LoginEvents.createEvent(eventName = "video interstitial shown", showToast = true)
    val videoInterstitialClicked = LoginEvents.createEvent(eventName = "video interstitial clicked", showToast = true)

    // Sharing Base
    val sharingGlobalEnabled = LoginEvents.createEvent("SHARING_GLOBAL_ENABLED")

    // Join Shared Album
    val sharingJoinAlbumView = LoginEvents.createEvent("SHARING_JOIN_ALBUM_VIEW")
    val sharingJoinAlbumJoin = LoginEvents.createEvent("SHARING_JOIN_ALBUM_JOIN")
    /**
     * SHARING_JOIN_ALBUM_ here, SHARED_ALBUM_JOIN_ further down and JOIN_ALBUM_ near the end are
     * three separate families built from the same words; SHARING_JOIN_ALBUM_CODE_EXPIRED exists
     * only in the first.
     */
    val sharingJoinAlbumCodeExpired = LoginEvents.createEvent("SHARING_JOIN_ALBUM_CODE_EXPIRED")

    // Create Shared Album
    val sharingCreateAlbumView = LoginEvents.createEvent("SHARING_CREATE_ALBUM_VIEW")
    val sharingCreateAlbumCreate = LoginEvents.createEvent("SHARING_CREATE_ALBUM_CREATE")

    // Shared Albums List
    val sharingAlbumListView = LoginEvents.createEvent("SHARING_ALBUM_LIST_VIEW")
    val sharingAlbumListLearnMore = LoginEvents.createEvent("SHARING_ALBUM_LIST_LEARN_MORE")
    val sharingAlbumListLeave = LoginEvents.createEvent("SHARING_ALBUM_LIST_LEAVE")

    // Shared Album Gallery
    val sharingGalleryView = LoginEvents.createEvent("SHARING_GALLERY_VIEW")
    val sharingImageViewClose = LoginEvents.createEvent("SHARING_IMAGE_VIEW_CLOSE")
    /**
     * SHARING_ALBUM_SETTINGS_LEAVE and SHARING_ALBUM_LIST_LEAVE above are two leave events, one
     * per screen, not one shared string.
     */
    val sharingAlbumSettingsLeave = LoginEvents.createEvent("SHARING_ALBUM_SETTINGS_LEAVE")

    // Set Shared Album Name
    val sharingEnterNameView = LoginEvents.createEvent("SHARING_ENTER_NAME_VIEW")
    val sharingEnterNameSubmit = LoginEvents.createEvent("SHARING_ENTER_NAME_SUBMIT")

    // Invite Join Shared Album
    val sharingInviteView = LoginEvents.createEvent("SHARING_INVITE_VIEW")

    // Share Comment
    val sharingCommentCreate = LoginEvents.createEvent("SHARING_COMMENT_CREATE")
    val sharingCommentExpand = LoginEvents.createEvent("SHARING_COMMENT_EXPAND")

    // Share Invitation
    val sharingInviteTextCode = LoginEvents.createEvent("SHARING_INVITE_TEXT_CODE")

    // Sharing - Hints EXISTING USER
    val sharingEduExistTabHintView = LoginEvents.createEvent("SHARING_EDU_EXIST_TAB_HINT_VIEW")
    /**
     * The EXIST and INVITED hint sets mirror each other, with VIEW, CLOSE and CONTINUE for tab
     * hints and VIEW, CLICK and CANCEL for tap targets; the INVITED side adds ALBUM_HINT and
     * GALLERY_TAP_TARGET sets that EXIST does not have.
     */
    val sharingEduExistTabHintClose = LoginEvents.createEvent("SHARING_EDU_EXIST_TAB_HINT_CLOSE")
    val sharingEduExistTabHintContinue = LoginEvents.createEvent("SHARING_EDU_EXIST_TAB_HINT_CONTINUE")

    val sharingEduExistTapTargetView = LoginEvents.createEvent("SHARING_EDU_EXIST_TAP_TARGET_VIEW")
    val sharingEduExistTapTargetClick = LoginEvents.createEvent("SHARING_EDU_EXIST_TAP_TARGET_CLICK")
    val sharingEduExistTapTargetCancel = LoginEvents.createEvent("SHARING_EDU_EXIST_TAP_TARGET_CANCEL")

    // Sharing - Hints INVITED USER
    val sharingEduInvitedTabHintView = LoginEvents.createEvent("SHARING_EDU_INVITED_TAB_HINT_VIEW")
    val sharingEduInvitedTabHintClose = LoginEvents.createEvent("SHARING_EDU_INVITED_TAB_HINT_CLOSE")
    val sharingEduInvitedTabHintContinue = LoginEvents.createEvent("SHARING_EDU_INVITED_TAB_HINT_CONTINUE")

    val sharingEduInvitedAlbumHintView = LoginEvents.createEvent("SHARING_EDU_INVITED_ALBUM_HINT_VIEW")
    val sharingEduInvitedAlbumHintClose = LoginEvents.createEvent("SHARING_EDU_INVITED_ALBUM_HINT_CLOSE")
    val sharingEduInvitedAlbumHintContinue = LoginEvents.createEvent("SHARING_EDU_INVITED_ALBUM_HINT_CONTINUE")

    val sharingEduInvitedTapTargetView = LoginEvents.createEvent("SHARING_EDU_INVITED_TAP_TARGET_VIEW")
    val sharingEduInvitedTapTargetClick = LoginEvents.createEvent("SHARING_EDU_INVITED_TAP_TARGET_CLICK")
    val sharingEduInvitedTapTargetCancel = LoginEvents.createEvent("SHARING_EDU_INVITED_TAP_TARGET_CANCEL")

    val sharingEduInvitedGalleryTapTargetView = LoginEvents.createEvent("SHARING_EDU_INVITED_GALLERY_TAP_TARGET_VIEW")
    val sharingEduInvitedGalleryTapTargetClick = LoginEvents.createEvent("SHARING_EDU_INVITED_GALLERY_TAP_TARGET_CLICK")
    val sharingEduInvitedGalleryTapTargetCancel = LoginEvents.createEvent("SHARING_EDU_INVITED_GALLERY_TAP_TARGET_CANCEL")

    // Share to app
    val shareSafesend = LoginEvents.createEvent("SHARE_SAFESEND")
    /**
     * SHARE_TO_APP and SHARE_TO_ALBUM are separate from the bare SHARE and MEDIA_SHARE events
     * declared earlier.
     */
    val shareToApp = LoginEvents.createEvent("SHARE_TO_APP")
    val shareToAlbum = LoginEvents.createEvent("SHARE_TO_ALBUM")

    // shared album
    val sharedAlbumSettingsView = LoginEvents.createEvent("SHARED_ALBUM_SETTINGS_VIEW")
    val sharedAlbumInvitesView = LoginEvents.createEvent("SHARED_ALBUM_INVITES_VIEW")
    val sharedAlbumError = LoginEvents.createEvent("SHARED_ALBUM_ERROR")
    val sharedAlbumCreate = LoginEvents.createEvent("SHARED_ALBUM_CREATE")
    val sharedAlbumStoppedSharing = LoginEvents.createEvent("SHARED_ALBUM_STOPPED_SHARING")
    val sharedAlbumInviteStart = LoginEvents.createEvent("SHARED_ALBUM_INVITE_START")
    /**
     * Among the SHARED_ALBUM_ entries, only SHARED_ALBUM_INVITE_SUCCESS passes basicProviders;
     * INVITE_START, INVITE_SHARED and INVITE_DELETE take only their strings.
     */
    val sharedAlbumInviteSuccess = LoginEvents.createEvent("SHARED_ALBUM_INVITE_SUCCESS", basicProviders)
    val sharedAlbumInviteShared = LoginEvents.createEvent("SHARED_ALBUM_INVITE_SHARED")
    val sharedAlbumMemberRemoved = LoginEvents.createEvent("SHARED_ALBUM_MEMBER_REMOVED")
    val sharedAlbumInviteDelete = LoginEvents.createEvent("SHARED_ALBUM_INVITE_DELETE")
    val sharedAlbumChangeUsername = LoginEvents.createEvent("SHARED_ALBUM_CHANGE_USERNAME")
    val sharedAlbumCollaborationModeChanged = LoginEvents.createEvent("SHARED_ALBUM_COLLABORATION_MODE_CHANGED")
    val sharedAlbumChatModeChanged = LoginEvents.createEvent("SHARED_ALBUM_CHAT_MODE_CHANGED")

    val sharedAlbumJoinView = LoginEvents.createEvent("SHARED_ALBUM_JOIN_VIEW")
    val sharedAlbumJoinConfirm = LoginEvents.createEvent("SHARED_ALBUM_JOIN_CONFIRM")
    val sharedAlbumJoinSuccess = LoginEvents.createEvent("SHARED_ALBUM_JOIN_SUCCESS")
    val sharedAlbumJoinSync = LoginEvents.createEvent("SHARED_ALBUM_JOIN_SYNC")

    val sharedAlbumReport = LoginEvents.createEvent("SHARED_ALBUM_REPORT")
    val sharedAlbumReportFailed = LoginEvents.createEvent("SHARED_ALBUM_REPORT_FAILED")
    val sharedAlbumFeedbackLaunched = LoginEvents.createEvent("SHARED_ALBUM_FEEDBACK_LAUNCHED")
    val sharedAlbumFeedbackError = LoginEvents.createEvent("SHARED_ALBUM_FEEDBACK_ERROR")

    /**
     * SHARED_ALBUM_COMMENTED and SHARED_ALBUM_COMMENT_REMOVED sit beside SHARING_COMMENT_CREATE
     * and SHARING_COMMENT_EXPAND declared above; the two prefixes make four unrelated strings.
     */
    val sharedAlbumCommented = LoginEvents.createEvent("SHARED_ALBUM_COMMENTED")
    val sharedAlbumCommentRemoved = LoginEvents.createEvent("SHARED_ALBUM_COMMENT_REMOVED")
    val sharedAlbumCommentView = LoginEvents.createEvent("SHARED_ALBUM_COMMENT_VIEW")

    // push notifications
    val pushNotificationReceive = LoginEvents.createEvent("PUSH_NOTIFICATION_RECEIVE")
    val pushNotificationOpen = LoginEvents.createEvent("PUSH_NOTIFICATION_OPEN")

    val hubView = LoginEvents.createEvent("HUB_VIEW")
    val hubHelpClick = LoginEvents.createEvent("HUB_HELP_CLICK")
    val hubSettingsClick = LoginEvents.createEvent("HUB_SETTINGS_CLICK")
    val hubInfoClick = LoginEvents.createEvent("HUB_INFO_CLICK")
    val hubUpgradeClick = LoginEvents.createEvent("HUB_UPGRADE_CLICK")
    val hubAccountClick = LoginEvents.createEvent("HUB_ACCOUNT_CLICK")
    val hubOnboardPopupView = LoginEvents.createEvent("HUB_ONBOARD_POPUP_VIEW")
    val hubOnboardPopupClick = LoginEvents.createEvent("HUB_ONBOARD_POPUP_CLICK")

    // reinstall alerts
    val alertConfirmReinstall = LoginEvents.createEvent("ALERT_CONFIRM_REINSTALL")
    /**
     * The reinstall alerts come as SHOWN and CONFIRM pairs, with LEGACY_ strings for a second
     * pair; neither pair declares a decline event.
     */
    val alertShownReinstall = LoginEvents.createEvent("ALERT_SHOWN_REINSTALL")
    val alertConfirmLegacyReinstall = LoginEvents.createEvent("ALERT_CONFIRM_LEGACY_REINSTALL")
    val alertShownLegacyReinstall = LoginEvents.createEvent("ALERT_SHOWN_LEGACY_REINSTALL")

    val migrationScopedEligibilityFail = LoginEvents.createEvent("MIGRATION_SCOPED_ELIGIBILITY_FAIL")
    val migrationScopedStateChanged = LoginEvents.createEvent("MIGRATION_SCOPED_STATE_CHANGED")
    /**
     * The MIGRATION_SCOPED_ entries are all separate events, STARTED, RUNNING, PROGRESS and
     * COMPLETE included; SCOPED_STORAGE_STATE_CHANGE near the end is a further string outside this
     * prefix.
     */
    val migrationScopedStarted = LoginEvents.createEvent("MIGRATION_SCOPED_STARTED")
    val migrationScopedRunning = LoginEvents.createEvent("MIGRATION_SCOPED_RUNNING")
    val migrationScopedBlobError = LoginEvents.createEvent("MIGRATION_SCOPED_BLOB_ERROR")
    val migrationScopedPaused = LoginEvents.createEvent("MIGRATION_SCOPED_PAUSED")
    val migrationScopedProgress = LoginEvents.createEvent("MIGRATION_SCOPED_PROGRESS")
    val migrationScopedComplete = LoginEvents.createEvent("MIGRATION_SCOPED_COMPLETE")
    val migrationScopedError = LoginEvents.createEvent("MIGRATION_SCOPED_ERROR")
    val migrationScopedLogs = LoginEvents.createEvent("MIGRATION_SCOPED_LOGS")

    val scopedStorageRecoveryView = LoginEvents.createEvent("SCOPED_STORAGE_RECOVERY_VIEW")

    val migrationRewriteClientStateChange = LoginEvents.createEvent("MIGRATION_REWRITE_CLIENT_STATE_CHANGE")
    val migrationRewriteInitialCohortCheckFailed = LoginEvents.createEvent("MIGRATION_REWRITE_INITIAL_COHORT_CHECK_FAILED")
    val migrationRewriteServerMigrationFailed = LoginEvents.createEvent("MIGRATION_REWRITE_SERVER_MIGRATION_FAILED")
    val migrationRewriteClientStart = LoginEvents.createEvent("MIGRATION_REWRITE_CLIENT_START")
    val migrationRewriteClientCompleted = LoginEvents.createEvent("MIGRATION_REWRITE_CLIENT_COMPLETED")
    val migrationRewriteClientError = LoginEvents.createEvent("MIGRATION_REWRITE_CLIENT_ERROR")
    val migrationRewriteBootFlagChanged = LoginEvents.createEvent("MIGRATION_REWRITE_BOOT_FLAG_CHANGED")
    val migrationRewriteLogs = LoginEvents.createEvent("MIGRATION_REWRITE_LOGS")

    val migrationRewriteCleanupStart = LoginEvents.createEvent("MIGRATION_REWRITE_CLEANUP_START")
    val migrationRewriteCleanupCompleted = LoginEvents.createEvent("MIGRATION_REWRITE_CLEANUP_COMPLETED")
    val migrationRewriteBlockingView = LoginEvents.createEvent("MIGRATION_REWRITE_BLOCKING_VIEW")
    /**
     * MIGRATION_REWRITE_SERVICE_STARTING, _STARTED and _STOPPED differ from
     * MIGRATION_SERVICE_STARTED and MIGRATION_SERVICE_STOPPED near the end by the word REWRITE
     * alone.
     */
    val migrationRewriteServiceStarting = LoginEvents.createEvent("MIGRATION_REWRITE_SERVICE_STARTING")
    val migrationRewriteServiceStarted = LoginEvents.createEvent("MIGRATION_REWRITE_SERVICE_STARTED")
    val migrationRewriteServiceStopped = LoginEvents.createEvent("MIGRATION_REWRITE_SERVICE_STOPPED")

    val newFeatureTooltip = LoginEvents.createEvent("NEW_FEATURE_TOOLTIP")
    val newFeatureTooltipDismissed = LoginEvents.createEvent("NEW_FEATURE_TOOLTIP_DISMISSED")

    val marketingPopupView = LoginEvents.createEvent("MARKETING_POPUP_VIEW")
    val marketingPopupDismiss = LoginEvents.createEvent("MARKETING_POPUP_DISMISS")
    val marketingPopupPrimary = LoginEvents.createEvent("MARKETING_POPUP_PRIMARY")
    val marketingPopupPrimaryError = LoginEvents.createEvent("MARKETING_POPUP_PRIMARY_ERROR")

    // Album Lock
    val enabledAlbumLock = LoginEvents.createEvent("ENABLED_ALBUM_LOCK")

    // Album Icon
    val viewFolderIcon = LoginEvents.createEvent("VIEW_FOLDER_ICON")
    val setFolderIcon = LoginEvents.createEvent("SET_FOLDER_ICON")

    val viewDeletionWarning = LoginEvents.createEvent("VIEW_DELETION_WARNING")

    val labsAnnouncementView = LoginEvents.createEvent("LABS_ANNOUNCEMENT_VIEW")
    val labsAnnouncementTry = LoginEvents.createEvent("LABS_ANNOUNCEMENT_TRY")
    val labsAnnouncementDismiss = LoginEvents.createEvent("LABS_ANNOUNCEMENT_DISMISS")

    // Labs
    val labsWelcomeView = LoginEvents.createEvent("LABS_WELCOME_VIEW")
    val labsView = LoginEvents.createEvent("LABS_VIEW")
    val labsFeatureToggle = LoginEvents.createEvent("LABS_FEATURE_TOGGLE")
    val labsFeatureFeedback = LoginEvents.createEvent("LABS_FEATURE_FEEDBACK")

    // Labs Agreement
    val labsAgreementView = LoginEvents.createEvent("LABS_AGREEMENT_VIEW")
    val labsAgreementLoadError = LoginEvents.createEvent("LABS_AGREEMENT_LOAD_ERROR")
    val labsAgreementAccept = LoginEvents.createEvent("LABS_AGREEMENT_ACCEPT")
    val labsAgreementDecline = LoginEvents.createEvent("LABS_AGREEMENT_DECLINE")

    // Browser
    val browserRefresh = LoginEvents.createEvent("BROWSER_REFRESH")
    /**
     * BROWSER_TAB_SWITCH and BROWSER_SESSION_SUMMARY share this BROWSER_ prefix but are declared
     * near the end, apart from this set.
     */
    val browserBookmarked = LoginEvents.createEvent("BROWSER_BOOKMARKED")
    val browserSiteShare = LoginEvents.createEvent("BROWSER_SITE_SHARE")
    val browserTabNew = LoginEvents.createEvent("BROWSER_TAB_NEW")
    val browserTabClose = LoginEvents.createEvent("BROWSER_TAB_CLOSE")
    val browserOpen = LoginEvents.createEvent("BROWSER_OPEN")
    val browserClose = LoginEvents.createEvent("BROWSER_CLOSE")

    // Browser Photo
    val browserPhotoSaveMenu = LoginEvents.createEvent("BROWSER_PHOTO_SAVE_MENU")
    val browserPhotoSaved = LoginEvents.createEvent("BROWSER_PHOTO_SAVED")

    val manageStorageView = LoginEvents.createEvent("MANAGE_STORAGE_VIEW")

    // in app force update
    val forcedUpdateView = LoginEvents.createEvent("FORCED_UPDATE_VIEW")
    /**
     * FORCED_UPDATE_VIEW differs from FORCE_UPDATE_ACTIVITY_VIEW, declared among the error
     * screens, by one letter in the first word and the ACTIVITY part; they are two events.
     */
    val forcedUpdateAppBlocked = LoginEvents.createEvent("FORCED_UPDATE_APP_BLOCKED")
    val forcedUpdateConfirmed = LoginEvents.createEvent("FORCED_UPDATE_CONFIRMED")
    val forcedUpdateDismissed = LoginEvents.createEvent("FORCED_UPDATE_DISMISSED")

    // in app suggested update
    val suggestedUpdateView = LoginEvents.createEvent("SUGGESTED_UPDATE_VIEW")
    val suggestedUpdateConfirmed = LoginEvents.createEvent("SUGGESTED_UPDATE_CONFIRMED")
    val suggestedUpdateDismissed = LoginEvents.createEvent("SUGGESTED_UPDATE_DISMISSED")
    val suggestedUpdateCompleted = LoginEvents.createEvent("SUGGESTED_UPDATE_COMPLETED")

    /**
     * Events the code sends under these names; each is reported under its name in capitals.
     */
    val IMPORT_MEDIA_START = LoginEvents.createEvent("IMPORT_MEDIA_START")
    val SHARING_INVITE_OPENED = LoginEvents.createEvent("SHARING_INVITE_OPENED")
    /**
     * WELCOME_VIEWED and VIEW_WELCOME at the top are different strings with the same words;
     * reading one does not give the other.
     */
    val WELCOME_VIEWED = LoginEvents.createEvent("WELCOME_VIEWED")
    val UNRECOGNIZED_ACCOUNT_DIALOG = LoginEvents.createEvent("UNRECOGNIZED_ACCOUNT_DIALOG")
    val LOGIN_INVALID_RESPONSE = LoginEvents.createEvent("LOGIN_INVALID_RESPONSE")
    val LOGIN_CONTINUE = LoginEvents.createEvent("LOGIN_CONTINUE")
    val LOGOUT = LoginEvents.createEvent("LOGOUT")
    val LOGIN_RESPONSE_INVALID = LoginEvents.createEvent("LOGIN_RESPONSE_INVALID")
    val LOGIN_COMPLETED = LoginEvents.createEvent("LOGIN_COMPLETED")
    /**
     * The naming style switches between upper case and camelCase within this block, yet each call
     * passes an upper-case underscore string; the style of the Kotlin name has no effect on what
     * createEvent receives.
     */
    val sharingTipDismissed = LoginEvents.createEvent("SHARING_TIP_DISMISSED")
    val sharingTipClicked = LoginEvents.createEvent("SHARING_TIP_CLICKED")
    val sharingTipShown = LoginEvents.createEvent("SHARING_TIP_SHOWN")
    val CONSENT_SHOWN = LoginEvents.createEvent("CONSENT_SHOWN")
    val CONSENT_ACCEPTED = LoginEvents.createEvent("CONSENT_ACCEPTED")
    val PIN_ACCEPTED = LoginEvents.createEvent("PIN_ACCEPTED")
    val PIN_REJECTED = LoginEvents.createEvent("PIN_REJECTED")
    val PIN_RESET = LoginEvents.createEvent("PIN_RESET")
    /**
     * LOCK_TYPE_CHANGED and LOCK_TYPE_KEPT are separate from CHANGE_PIN_TYPE declared earlier; the
     * three strings share no prefix, so a filter on LOCK_TYPE_ finds only this pair.
     */
    val LOCK_TYPE_CHANGED = LoginEvents.createEvent("LOCK_TYPE_CHANGED")
    val LOCK_TYPE_KEPT = LoginEvents.createEvent("LOCK_TYPE_KEPT")
    val MAIN_SETTINGS_VIEWED = LoginEvents.createEvent("MAIN_SETTINGS_VIEWED")
    val IMPORT_STARTED = LoginEvents.createEvent("IMPORT_STARTED")
    val IMPORT_SPLASH_FAILED = LoginEvents.createEvent("IMPORT_SPLASH_FAILED")
    /**
     * LEGACY_ANDROID_CHANGES_SHOWN, LEGACY_ANDROID_CHANGES_VIEWED, ANDROID_CHANGES_VIEWED and
     * ANDROID_CHANGES_SHOWN are four separate strings scattered through this block; the non-legacy
     * pair ends with the legacy pair's endings.
     */
    val LEGACY_ANDROID_CHANGES_SHOWN = LoginEvents.createEvent("LEGACY_ANDROID_CHANGES_SHOWN")
    val HELP_CLOSED = LoginEvents.createEvent("HELP_CLOSED")
    val SUPPORT_UPSELL_DECLINED = LoginEvents.createEvent("SUPPORT_UPSELL_DECLINED")
    val SUPPORT_UPSELL_ACCEPTED = LoginEvents.createEvent("SUPPORT_UPSELL_ACCEPTED")
    val SUPPORT_UPSELL_SHOWN = LoginEvents.createEvent("SUPPORT_UPSELL_SHOWN")
    val LEGACY_ANDROID_CHANGES_VIEWED = LoginEvents.createEvent("LEGACY_ANDROID_CHANGES_VIEWED")
    val ANDROID_CHANGES_VIEWED = LoginEvents.createEvent("ANDROID_CHANGES_VIEWED")
    /**
     * MIGRATION_SERVICE_STARTED and STOPPED have no REWRITE_ or SCOPED_ word, so filters on those
     * prefixes skip them.
     */
    val MIGRATION_SERVICE_STARTED = LoginEvents.createEvent("MIGRATION_SERVICE_STARTED")
    val MIGRATION_SERVICE_STOPPED = LoginEvents.createEvent("MIGRATION_SERVICE_STOPPED")
    val BACKFILL_COMPLETED_WITH_ERRORS = LoginEvents.createEvent("BACKFILL_COMPLETED_WITH_ERRORS")
    val BACKFILL_REQUEST_FAILED = LoginEvents.createEvent("BACKFILL_REQUEST_FAILED")
    val REWRITE_VALIDATION_FAILED = LoginEvents.createEvent("REWRITE_VALIDATION_FAILED")
    val REWRITE_CLEANUP_LOG_UPLOAD = LoginEvents.createEvent("REWRITE_CLEANUP_LOG_UPLOAD")
    val REWRITE_COHORT_FINAL_FAILED = LoginEvents.createEvent("REWRITE_COHORT_FINAL_FAILED")
    val REWRITE_COHORT_FAILED = LoginEvents.createEvent("REWRITE_COHORT_FAILED")
    val REWRITE_FINAL_CHECK_FAILED = LoginEvents.createEvent("REWRITE_FINAL_CHECK_FAILED")
    /**
     * REWRITE_MIGRATION_STARTED, REWRITE_MIGRATION_COMPLETED and REWRITE_MIGRATION_FINISHED
     * further down differ from the MIGRATION_REWRITE_ set, as in
     * MIGRATION_REWRITE_CLIENT_COMPLETED; the same two words in swapped order make different
     * strings.
     */
    val REWRITE_MIGRATION_STARTED = LoginEvents.createEvent("REWRITE_MIGRATION_STARTED")
    val REWRITE_MIGRATION_COMPLETED = LoginEvents.createEvent("REWRITE_MIGRATION_COMPLETED")
    val browserTabSwitch = LoginEvents.createEvent("BROWSER_TAB_SWITCH")
    val browserSessionSummary = LoginEvents.createEvent("BROWSER_SESSION_SUMMARY")
    val VIDEO_PLAYER_INVALID_MEDIA = LoginEvents.createEvent("VIDEO_PLAYER_INVALID_MEDIA")
    /**
     * The fake PIN events here join SETTINGS_FAKE_PIN_VIEW, SETTINGS_FAKE_PIN_ON and
     * SETTINGS_FAKE_PIN_OFF declared earlier; CLEAR_FAKE_PIN does not start with SETTINGS_, so a
     * filter on SETTINGS_FAKE_PIN_ leaves it out.
     */
    val SETTINGS_FAKE_PIN_ENABLED_FIRST = LoginEvents.createEvent("SETTINGS_FAKE_PIN_ENABLED_FIRST")
    val SETTINGS_FAKE_PIN_ENABLED_SECOND = LoginEvents.createEvent("SETTINGS_FAKE_PIN_ENABLED_SECOND")
    val CLEAR_FAKE_PIN = LoginEvents.createEvent("CLEAR_FAKE_PIN")
    val SETTINGS_FAKE_PIN_SET = LoginEvents.createEvent("SETTINGS_FAKE_PIN_SET")
    val SETTINGS_FAKE_PIN_TYPE_SELECTED_FP = LoginEvents.createEvent("SETTINGS_FAKE_PIN_TYPE_SELECTED_FP")
    val ANDROID_CHANGES_SHOWN = LoginEvents.createEvent("ANDROID_CHANGES_SHOWN")
    val VAULT_INVITE_VIEW = LoginEvents.createEvent("VAULT_INVITE_VIEW")
    val INVENTORY_ERROR = LoginEvents.createEvent("INVENTORY_ERROR")
    val VERIFICATION_RESPONSE = LoginEvents.createEvent("VERIFICATION_RESPONSE")
    val sysBlobNotFound = LoginEvents.createEvent("SYS_BLOB_NOT_FOUND")
    /**
     * VIDEO_VIEW_ENDED and VIEW_VIDEO_END near the top are distinct strings, and
     * VIDEO_PLAYER_READY and VIDEO_PLAYER_INVALID_MEDIA form another family.
     */
    val VIDEO_VIEW_ENDED = LoginEvents.createEvent("VIDEO_VIEW_ENDED")
    val NPS_FEEDBACK = LoginEvents.createEvent("NPS_FEEDBACK")
    val TRASH_CONVERSION_DIALOG = LoginEvents.createEvent("TRASH_CONVERSION_DIALOG")
    val EVENT_EXPORT_EXCEPTION = LoginEvents.createEvent("EVENT_EXPORT_EXCEPTION")
    /**
     * VIEW, PRIMARY, DISMISS and PRIMARY_ERROR carry no screen prefix; they are the same endings
     * as MARKETING_POPUP_VIEW, _PRIMARY, _DISMISS and _PRIMARY_ERROR declared earlier, but as
     * strings they are four separate events.
     */
    val VIEW = LoginEvents.createEvent("VIEW")
    val PRIMARY = LoginEvents.createEvent("PRIMARY")
    val DISMISS = LoginEvents.createEvent("DISMISS")
    val PRIMARY_ERROR = LoginEvents.createEvent("PRIMARY_ERROR")
    @JvmField val LOW_STORAGE_DIALOG = LoginEvents.createEvent("LOW_STORAGE_DIALOG")
    val ORPHANED_FILE_COUNT = LoginEvents.createEvent("ORPHANED_FILE_COUNT")
    val mediaFilterApply = LoginEvents.createEvent("MEDIA_FILTER_APPLY")
    val mediaFilterSelect = LoginEvents.createEvent("MEDIA_FILTER_SELECT")
    val mediaFilterOpen = LoginEvents.createEvent("MEDIA_FILTER_OPEN")
    /**
     * JOIN_ALBUM_JOINED and JOIN_ALBUM_SUCCESS are two separate strings in the same set, beside
     * SHARED_VAULT_JOINED, which uses VAULT in place of ALBUM.
     */
    val JOIN_ALBUM_VIEWED = LoginEvents.createEvent("JOIN_ALBUM_VIEWED")
    val JOIN_ALBUM_SUBMITTED = LoginEvents.createEvent("JOIN_ALBUM_SUBMITTED")
    val JOIN_ALBUM_JOINED = LoginEvents.createEvent("JOIN_ALBUM_JOINED")
    val JOIN_ALBUM_SUCCESS = LoginEvents.createEvent("JOIN_ALBUM_SUCCESS")
    val SHARING_ERROR = LoginEvents.createEvent("SHARING_ERROR")
    val SHARED_VAULT_JOINED = LoginEvents.createEvent("SHARED_VAULT_JOINED")
    val videoPlayerReady = LoginEvents.createEvent("VIDEO_PLAYER_READY")
    /**
     * MULTI_EMAIL_VIEW joins the MULTI_EMAIL_ add, edit, remove, make primary and resend entries
     * declared earlier, but sits here, so that family spans two places.
     */
    val multiEmailView = LoginEvents.createEvent("MULTI_EMAIL_VIEW")
    val ALBUMS_SCREEN_VIEWED = LoginEvents.createEvent("ALBUMS_SCREEN_VIEWED")
    val ALBUM_OPENED = LoginEvents.createEvent("ALBUM_OPENED")
    val TRASH_UPSELL_SHOWN = LoginEvents.createEvent("TRASH_UPSELL_SHOWN")
    /**
     * REACTIVATION_PAYWALL_SHOWN, REACTIVATION_CAMPAIGN_DISABLED and REACTIVATION_CAMPAIGN_SKIPPED
     * extend the reactivation set declared earlier, whose own skip strings start with
     * REACTIVATION_SKIPPED_.
     */
    val REACTIVATION_PAYWALL_SHOWN = LoginEvents.createEvent("REACTIVATION_PAYWALL_SHOWN")
    val REACTIVATION_CAMPAIGN_DISABLED = LoginEvents.createEvent("REACTIVATION_CAMPAIGN_DISABLED")
    val REACTIVATION_CAMPAIGN_SKIPPED = LoginEvents.createEvent("REACTIVATION_CAMPAIGN_SKIPPED")
    /**
     * SPECIAL_OFFER_PAYWALL_SHOWN and SPECIAL_OFFER_CLICKED are separate from the OFFER_ set; a
     * filter on OFFER_ at the start of the string finds those but not these two.
     */
    val SPECIAL_OFFER_PAYWALL_SHOWN = LoginEvents.createEvent("SPECIAL_OFFER_PAYWALL_SHOWN")
    val SPECIAL_OFFER_CLICKED = LoginEvents.createEvent("SPECIAL_OFFER_CLICKED")
    val REWRITE_MIGRATION_FINISHED = LoginEvents.createEvent("REWRITE_MIGRATION_FINISHED")
    val SCOPED_STORAGE_STATE_CHANGE = LoginEvents.createEvent("SCOPED_STORAGE_STATE_CHANGE")
    val AUTHENTICATION_COMPLETE = LoginEvents.createEvent("AUTHENTICATION_COMPLETE")
    /**
     * SYS_API_ERROR and SYS_ACCOUNT_API_ERROR declared earlier are two different strings, and
     * neither passes showToast.
     */
    val SYS_API_ERROR = LoginEvents.createEvent("SYS_API_ERROR")
}
