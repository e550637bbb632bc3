/*
 * Exposes an already loaded Class as a BinarySink by reporting its structure through
 * ClassStructure scans instead of parsing bytes, ignoring the skip arrays. Instances are equal
 * exactly when they wrap the same Class.
 */
package unnamed

class ClassFileSource(val klass: Class<*>, private val header: ClassHeader) : BinarySink {

  override fun getHeader() = header

  override fun visitMethods(visitor: BinarySink.ClassVisitor, skip: ByteArray?) {
    ClassStructure.scanMembers(klass, visitor)
  }

  override fun visitMembers(visitor: BinarySink.MethodVisitor, skip: ByteArray?) {
    ClassStructure.scanClass(klass, visitor)
  }

  /**
   * Builds a resource-style path, for example a.b.C becomes "a/b/C.class".
   */
  override fun getLocation() = klass.name.replace('.', '/') + ".class"

  override fun hashCode() = klass.hashCode()

  override fun equals(other: Any?): Boolean {
    if (other is ClassFileSource) {
      return klass == other.klass
    }

    return false
  }

  override fun toString() = "${ClassFileSource::class.java.name}: $klass"

  override fun getAnnotationData(): PA {
    return ClassLoaders.classIdOf(klass)
  }

  companion object Factory {
    /**
     * Returns null when HeaderReader cannot build a header from the scan.
     */
    fun fromClass(klass: Class<*>): ClassFileSource? {
      val visitor = HeaderReader()
      ClassStructure.scanClass(klass, visitor)
      return visitor.createHeader()?.let { ClassFileSource(klass, it) }
    }
  }

}
