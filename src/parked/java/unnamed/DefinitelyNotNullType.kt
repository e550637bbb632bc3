/*
 * Wraps a simple type so it is treated as never nullable and prints as "T & Any". The companion
 * decides whether a type qualifies and builds the wrapper around the type's lower bound made
 * non-null. Asking an instance for a non-null form returns it unchanged, and asking for a nullable
 * form unwraps it to the delegate. Attribute and delegate replacements rebuild the wrapper with
 * the same nullable flag.
 */
package unnamed

/**
 * The constructor is private, so instances come only from makeDefinitelyNotNull, replaceAttributes
 * and replaceDelegate.
 */
class DefinitelyNotNullType private constructor(
    override val delegate: SimpleType,
    private val nullable: Boolean
) : DelegatingSimpleType(), Transformer3, ClassifierRef {

    /**
     * Applies the same constructor test as the first two cases of canBeDefinitelyNotNull, without
     * the CapturedType and BaseHost checks.
     */
    override val isReady: Boolean
        get() {
            val ctor = delegate.typeConstructor
            return ctor is HasSelection || ctor.descriptor is SelectionState
        }

    override val isMarkedNullable: Boolean get() = false

    override fun withNullability(nullable: Boolean): AbstractSimpleType {
        return makeNullableAsSpecified(nullable)
    }

    override fun withAttributes(newAttributes: AttributeSet2): AbstractSimpleType {
        return replaceAttributes(newAttributes)
    }

    /**
     * For example, passing true returns the delegate's nullable form and drops the wrapper, while
     * passing false returns this wrapper unchanged.
     */
    override fun makeNullableAsSpecified(nullable: Boolean): SimpleType {
        return if (nullable) {
            delegate.makeNullableAsSpecified(nullable)
        } else {
            this
        }
    }

    override fun replaceAttributes(newAttributes: AttributeSet2): SimpleType {
        return DefinitelyNotNullType(delegate.replaceAttributes(newAttributes), nullable)
    }

    val delegate2: SimpleType get() = delegate

    override fun replaceDelegate(delegate: SimpleType): DefinitelyNotNullType {
        return DefinitelyNotNullType(delegate, nullable)
    }

    override fun transform(replacement: AbstractKotlinType): AbstractKotlinType {
        return makeSimpleNotNull(replacement.arguments, nullable)
    }

    override fun toString(): String {
        return "$delegate & Any"
    }

    companion object {
        fun canBeDefinitelyNotNull(type: AbstractSimpleType): Boolean {
            val ctor = type.typeConstructor
            return ctor is HasSelection || ctor.descriptor is SelectionState ||
                type is CapturedType || type is BaseHost
        }

        /**
         * An existing wrapper is returned as it is, whatever nullable and force say. force skips
         * the shouldMakeDefinitelyNotNull gate; without force, a type that fails the gate yields
         * null.
         */
        fun makeDefinitelyNotNull(
            type: AbstractSimpleType,
            nullable: Boolean = false,
            force: Boolean = false
        ): DefinitelyNotNullType? {
            if (type is DefinitelyNotNullType) {
                return type
            }
            if (!force && !shouldMakeDefinitelyNotNull(type, nullable)) {
                return null
            }
            // Both bounds of a flexible type are expected to share one type constructor
            if (type is FlexibleType) {
                type.lowerBound.typeConstructor == type.upperBound.typeConstructor
            }
            // Uses the flexible type's lower bound, or the type itself, and asks it for its
            // non-null form before wrapping.
            val lower = type.lowerIfFlexible().makeNullableAsSpecified(false)
            return DefinitelyNotNullType(lower, nullable)
        }

        /**
         * The checks run in order and the first match decides. BaseHost types follow
         * AnnotationUtils.isNullable, an uninitialized LazyClassifier always qualifies, and
         * SelectionState types under nullable follow the annotation check. All other types qualify
         * only when TypeSupportChecker rejects them.
         */
        fun shouldMakeDefinitelyNotNull(type: AbstractSimpleType, nullable: Boolean): Boolean {
            if (!canBeDefinitelyNotNull(type)) {
                return false
            }
            if (type is BaseHost) {
                return AnnotationUtils.isNullable(type)
            }
            val decl = type.typeConstructor.descriptor
            val classifier = decl as? LazyClassifier
            if (classifier != null && !classifier.isInitialized) {
                return true
            }
            if (nullable && type.typeConstructor.descriptor is SelectionState) {
                return AnnotationUtils.isNullable(type)
            }
            return !TypeSupportChecker.isSupportedType(type)
        }
    }
}
