/*
 * Reports whether every Java-level element behind a property, accessor or other callable
 * descriptor is marked accessible for reflection. Each branch gathers the relevant field, getter,
 * setter or member and ANDs their isAccessible flags, and an absent element counts as accessible.
 */
package unnamed

import java.lang.reflect.AccessibleObject

fun isAccessible(callable: VariableDescriptor<*>): Boolean {
    // The mutable case is tested before the general property case, so a descriptor matching both
    // also has its setter checked; any other kind throws.
    when (callable) {
        is MutablePropertyDescriptor -> {
            return (javaField(callable)?.isAccessible ?: true)
                && (javaGetter(callable)?.isAccessible ?: true)
                && (javaSetter(callable)?.isAccessible ?: true)
        }
        is PropertyDescriptor2 -> {
            return (javaField(callable)?.isAccessible ?: true)
                && (javaGetter(callable)?.isAccessible ?: true)
        }
        is PropertyDescriptor2.Getter -> {
            return (javaField(callable.getAccessedProperty())?.isAccessible ?: true)
                && (javaMember(callable)?.isAccessible ?: true)
        }
        is MutablePropertyDescriptor.Setter -> {
            return (javaField(callable.getAccessedProperty())?.isAccessible ?: true)
                && (javaMember(callable)?.isAccessible ?: true)
        }
        is TypeAccessor -> {
            return (javaMember(callable)?.isAccessible ?: true)
                && ((impl(callable)?.caller?.member as? AccessibleObject)?.isAccessible ?: true)
                && (javaCaller(callable)?.isAccessible ?: true)
        }
        else -> throw UnsupportedOperationException("Unknown callable: $callable (${callable.javaClass})")
    }
}
