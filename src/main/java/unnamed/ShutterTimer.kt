/*
 * Shutter timer settings: off, three seconds or ten seconds.
 */
package unnamed

enum class ShutterTimer {
	OFF,

	TIMER_3_SECONDS,

	TIMER_10_SECONDS
}
