/*
 * Identifies a class by package, optional outer name and short name. It gives value equality, a
 * matching hash and a slash-separated string form; localClassName and relativeFqName are stored
 * but ignored by all three.
 */
package unnamed

class ClassId2 private constructor(
        val packageFqName: FqName,
        val outerClassId: FqName?,
        val shortClassName: Name,
        val localClassName: ClassId?,
        val relativeFqName: FqName?) {

    /**
     * The callableName argument becomes shortClassName, and all optional parts stay null.
     */
    constructor(packageName: FqName, callableName: Name) : this(packageName, null, callableName, null, null)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is ClassId2) {
            return false
        } else {
            // Instances that differ only in localClassName or relativeFqName compare equal, which
            // agrees with hashCode using these same three fields.
            return this.packageFqName == other.packageFqName && this.outerClassId == other.outerClassId && this.shortClassName == other.shortClassName
        }
    }

    override fun hashCode(): Int {
        // A null outerClassId contributes 0 to the hash.
        return 31 * (31 * (527 + packageFqName.hashCode()) + (if (outerClassId != null) outerClassId.hashCode() else 0)) + shortClassName.hashCode()
    }

    override fun toString(): String {
        val buffer = StringBuilder()
        // Package "a.b" with short name C gives "a/b/C"; adding outer name Outer gives
        // "a/b/Outer.C".
        buffer.append(packageFqName.asString().replace('.', '/'))
        buffer.append("/")
        val outerClassId = outerClassId
        if (outerClassId != null) {
            buffer.append(outerClassId)
            buffer.append(".")
        }

        buffer.append(shortClassName)
        return buffer.toString()
    }

    companion object {
        val ROOT_NAME: Name = SpecialNames.ROOT_NAME
        val ROOT_PACKAGE = FqName.topLevel(ROOT_NAME)
    }
}
