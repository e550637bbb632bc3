/*
 * Class provider whose equality and hash come from the wrapped Java class alone. Two instances
 * with different moduleName values therefore compare equal.
 */
package unnamed

class ReflectedClass(override val jClass: Class<*>, private val moduleName: String) : ClassProvider {

    override fun equals(other: Any?): Boolean {
        return other is ReflectedClass && jClass == other.jClass
    }

    override fun hashCode(): Int {
        return jClass.hashCode()
    }

    override fun toString(): String {
        return jClass.toString() + " (Kotlin reflection is not available)"
    }
}
