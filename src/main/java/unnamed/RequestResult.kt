/*
 * Outcome of a request: success, an HTTP error, or a network failure.
 */
package unnamed

enum class RequestResult {
  SUCCESS,
  HTTP_ERROR,
  NETWORK_ERROR
}
