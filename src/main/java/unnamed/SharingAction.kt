/*
 * Commands to start or stop sharing, with one that also resets the replay cache.
 */
package unnamed

enum class SharingAction {
  START,
  STOP,
  STOP_AND_RESET_REPLAY_CACHE
}
