/*
 * Immutable three-component float vector with the arithmetic needed for axis-angle rotation.
 * rotate builds Rodrigues' formula from times, plus, dot and cross, so the axis must be unit
 * length and the angle is in radians. For example, rotating UNIT_X about UNIT_Z by π/2 gives (0,
 * 1, 0).
 */
package unnamed

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class Vector3(
    val x: Float,
    val y: Float,
    val z: Float,
) {
    fun rotate(axis: Vector3, angle: Float): Vector3 {
        return this * cos(angle) +
                axis.cross(this) * sin(angle) +
                axis * (axis dot this) * (1 - cos(angle))
    }

    infix fun dot(other: Vector3): Float {
        return x * other.x + y * other.y + z * other.z
    }

    operator fun times(scalar: Float): Vector3 {
        return Vector3(x * scalar, y * scalar, z * scalar)
    }

    /**
     * Right-handed: UNIT_Z cross UNIT_X is (0, 1, 0).
     */
    infix fun cross(other: Vector3): Vector3 {
        return Vector3(
            y * other.z - z * other.y,
            z * other.x - x * other.z,
            x * other.y - y * other.x
        )
    }

    operator fun plus(other: Vector3): Vector3 {
        return Vector3(x + other.x, y + other.y, z + other.z)
    }

    fun length(): Float {
        return sqrt(x * x + y * y + z * z)
    }

    /**
     * A zero-length vector yields NaN components.
     */
    fun normalized(): Vector3 {
        val length = length()
        return Vector3(x / length, y / length, z / length)
    }

    override fun toString(): String {
        return "$x, $y, $z"
    }

    companion object {
        fun fromArray(array: FloatArray): Vector3 {
            // Throws IllegalArgumentException for any array length other than 3.
            require(array.size == 3) { "FloatArray length must be 3" }
            return Vector3(array[0], array[1], array[2])
        }

        val UNIT_X = Vector3(1F, 0F, 0F)
        val UNIT_Z = Vector3(0F, 0F, 1F)
    }
}
