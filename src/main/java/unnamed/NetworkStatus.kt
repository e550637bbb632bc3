/*
 * Lists the connectivity states: none, no connection, plane mode and Wi-Fi only.
 */
package unnamed

enum class NetworkStatus {
    NONE,
    NO_CONNECTION,
    PLANE_MODE,
    WIFI_ONLY
}
