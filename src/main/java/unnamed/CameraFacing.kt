/*
 * Names the two camera directions, front and back, as constants.
 */
package unnamed

enum class CameraFacing {
    FRONT, BACK
}
