/*
 * Holds an app package name as a read-only property; also takes an integer type.
 */
package unnamed

class AppPackageInfo(
    val appPackage: String,
    appType: Int
)
