/*
 * Maps a classifier to the class used as its JVM erasure. A SettableValue maps to itself. A type
 * parameter is erased through its preferred upper bound, recursively, because that bound may
 * itself be a type parameter; with no bounds it erases to Any. Any other classifier, or a type
 * with no classifier, throws ReflectionInternalError.
 */
package unnamed

import kotlin.collections.firstOrNull

public val ClassifierDescriptor4.jvmErasure: SettableValue<*>
    get() = when (this) {
        is SettableValue<*> -> this
        is TypeParameterDescriptor -> {
            // Prefer the first upper bound that is a class rather than an interface or annotation
            val bound = upperBounds.firstOrNull { jf ->
                val classDescriptor =
                        (jf as KTypeImpl).type.typeConstructor.classifierDescriptor as? ClassDescriptor2
                classDescriptor != null &&
                        classDescriptor.kind != ClassKind.INTERFACE &&
                        classDescriptor.kind != ClassKind.ANNOTATION_CLASS
            } ?: upperBounds.firstOrNull()
            bound?.jvmErasure ?: KClassLookup.forJavaClass(Any::class.java)
        }
        else -> throw ReflectionInternalError("Cannot calculate JVM erasure for type: $this")
    }

public val ClassifierType2.jvmErasure: SettableValue<*>
    get() = classifier?.jvmErasure
            ?: throw ReflectionInternalError("Cannot calculate JVM erasure for type: $this")
