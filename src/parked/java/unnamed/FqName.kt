/*
 * Wraps an AnnotationDescriptor so that equality, hash code and string form all delegate to it.
 * Child, path, prefix and name queries also pass through to the descriptor. The parent FqName is
 * computed on first request and cached. The cache is marked Transient, so JVM serialization skips
 * it.
 */
package unnamed

import kotlin.jvm.Transient

public class FqName {
    @JvmField
    public val unsafe: AnnotationDescriptor

    @Transient
    private var parent: FqName? = null

    public constructor(fqName: String) {
        unsafe = AnnotationDescriptor(fqName, this)
    }

    public constructor(fqName: AnnotationDescriptor) {
        unsafe = fqName
    }

    public constructor(unsafe: AnnotationDescriptor, parent: FqName?) {
        this.unsafe = unsafe
        this.parent = parent
    }

    public fun asString(): String = unsafe.asString()

    /**
     * The child gets this instance as its preset parent, so its parent() call returns without
     * recomputing.
     */
    public fun child(name: Name): FqName = FqName(unsafe.child(name), this)

    public fun isRoot(): Boolean = unsafe.isRoot()

    public fun parent(): FqName {
        parent?.let { return it }

        // The root has no parent, so calling parent() on it throws an IllegalStateException.
        if (isRoot()) {
            error("root")
        }

        val parent = FqName(unsafe.parent())
        this.parent = parent
        return parent
    }

    public fun pathSegments(): List<Name> = unsafe.pathSegments()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FqName) return false
        return unsafe == other.unsafe
    }

    public fun shortName(): Name = unsafe.shortName()

    public fun rootName(): Name = unsafe.rootName()

    public fun startsWith(segment: Name): Boolean = unsafe.startsWith(segment)

    override fun hashCode(): Int {
        return unsafe.hashCode()
    }

    public fun toUnsafe(): AnnotationDescriptor {
        return unsafe
    }

    override fun toString(): String {
        return unsafe.toString()
    }

    public companion object {
        public val ROOT: FqName = FqName("")

        public fun fromSegment(shortName: Name): FqName = FqName(AnnotationDescriptor.fromSegment(shortName))
    }
}
