/*
 * Lists service tasks, each flagged for the legacy and rewrite paths. Both flags default to true,
 * and only the last four entries set rewrite to false.
 */
package unnamed

enum class ServiceTask(
	val legacy: Boolean = true,
	val rewrite: Boolean = true
) {
	CRASH_REPORTER,
	ANALYTICS,
	REGISTER_ANALYTICS_SESSION,
	ADS,
	APPS_FLYER,
	CRYPTO,
	ACCOUNT_MANIFEST_LOAD,
	KEY_MANAGER,
	CASHIER,
	SWITCHBOARD,
	
	UPDATE_PRODUCTS,
	UPDATE_PAYMENTS,
	
	ACCOUNT_MANIFEST_SYNC,
	MEDIA_MANIFEST_LOAD(legacy = true, rewrite = false),
	MANIFEST_SPACE_SAVER(legacy = true, rewrite = false),
	MANIFEST_SYNC_POLICY(legacy = true, rewrite = false),
	MANIFEST_QUOTA_WATCHER(legacy = true, rewrite = false);
}
