/*
 * Gives selection holders equality and hashing based on their classifier descriptor. Eligible
 * descriptors hash by fully qualified name and compare through the subclass's matches. Error or
 * local descriptors fall back to object identity.
 */
package unnamed

abstract class AbstractDescriptor : SelectionHolder {
    private var hashCache = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectionHolder) return false
        // Comparing cached hashes first rejects most unequal pairs before any descriptors are
        // fetched.
        if (other.hashCode() != hashCode()) return false
        if (other.parameters.size != this.parameters.size) return false
        val thisDescriptor = getDeclarationDescriptor()
        val otherDescriptor = other.getDeclarationDescriptor() ?: return false
        return if (isEligible(thisDescriptor) && isEligible(otherDescriptor))
            this.matches(otherDescriptor)
        else
            false
    }

    abstract fun matches(descriptor: ClassifierDescriptor2): Boolean

    fun isSameSignature(first: ClassifierDescriptor2, second: ClassifierDescriptor2): Boolean {
        if (first.name != second.name) return false
        var xPtr: DeclarationDescriptor2? = first.getContainingDeclaration()
        var yPtr: DeclarationDescriptor2? = second.getContainingDeclaration()
        // Walks both containing chains upward in step, and a scope or service host ends the walk.
        // If either chain runs out first, the result is true.
        while (xPtr != null && yPtr != null) {
            if (xPtr is DeclarationScope) return (yPtr is DeclarationScope)
            if (yPtr is DeclarationScope) return false
            if (xPtr is ServiceHost) return yPtr is ServiceHost && xPtr.scheduler == yPtr.scheduler
            if (yPtr is ServiceHost) return false
            if (xPtr.name != yPtr.name) return false
            xPtr = xPtr.getContainingDeclaration()
            yPtr = yPtr.getContainingDeclaration()
        }
        return true
    }

    fun isEligible(x: ClassifierDescriptor2): Boolean =
            !ErrorTypes.isError(x) && !AnnotationMapper.isLocal(x)

    abstract override fun getDeclarationDescriptor(): ClassifierDescriptor2

    /**
     * Caches the first non-zero result. An ineligible descriptor hashes by this object's identity,
     * which matches equals never treating it as equal to another instance.
     */
    override fun hashCode(): Int = if (hashCache != 0) hashCache else {
        val descriptor = getDeclarationDescriptor()
        (if (isEligible(descriptor))
            AnnotationMapper.getFqName(descriptor).hashCode()
        else
            System.identityHashCode(this)).also {
            hashCache = it
        }
    }
}
