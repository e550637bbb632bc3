/*
 * Looks up classes by ClassId, and packages or known class names by package name. Request bundles
 * the lookup key with optional class file bytes already read and an optional outer class. Request
 * overrides toString, equals and hashCode. The byte array is printed and hashed by its contents,
 * and the other fields by their own methods.
 */
package unnamed

import java.util.Arrays
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaPackage
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName

interface KotlinClassFinder {
    class Request(
        val classId: ClassId,
        val previouslyFoundClassFileContent: ByteArray? = null,
        val outerClass: JavaClass? = null
    ) {

        /**
         * contentToString prints the array's elements, or "null" when no bytes are given.
         */
        override fun toString(): String =
            "Request(classId=$classId, previouslyFoundClassFileContent=${previouslyFoundClassFileContent.contentToString()}, outerClass=$outerClass)"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Request) return false

            if (classId != other.classId) return false
            if (previouslyFoundClassFileContent != other.previouslyFoundClassFileContent) return false
            if (outerClass != other.outerClass) return false

            return true
        }

        override fun hashCode(): Int {
            var result = classId.hashCode()
            // Fields are folded with the multiplier 31, and absent bytes or outer class contribute
            // 0.
            result = 31 * result + (previouslyFoundClassFileContent?.contentHashCode() ?: 0)
            result = 31 * result + (outerClass?.hashCode() ?: 0)
            return result
        }
    }

    fun findKotlinClass(request: Request): JavaClass?

    fun findClass(packageFqName: FqName, canBeBinary: Boolean): JavaPackage?

    fun getKnownClassNames(packageFqName: FqName): Set<String>?
}
