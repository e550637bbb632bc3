/*
 * Resolves classes and package resources through a given ClassLoader. Both class lookups reduce to
 * a JVM name and go through loadKotlinClass. That method returns a binary-class result only when
 * the loader finds the class. Package resources are opened only for packages under the app root.
 */
package unnamed

import java.io.InputStream

class ReflectiveKotlinClassFinder(private val classLoader: ClassLoader) : ClassFinder {
    private val classCache = ResourceLoader()

    override fun findKotlinClass(javaClass: ClassDescriptor2, metadataVersion: MetadataVersion): ClassFinder.FindResult? {
        // A descriptor without an fqName yields null without asking the loader.
        val jvmInternalName = javaClass.fqName?.asString()

        return jvmInternalName?.let {
            loadKotlinClass(it)
        }
    }

    override fun findJavaClass(classId: ClassId, metadataVersion: MetadataVersion): ClassFinder.FindResult? {
        val jvmInternalName = classId.toJvmName()

        return loadKotlinClass(jvmInternalName)
    }

    override fun openPackage(packageFqName: FqName): InputStream? {
        // Packages outside AppModules.rootPackage return null without touching the resource
        // loader.
        if (!packageFqName.startsWith(AppModules.rootPackage)) return null

        val fileName = PackageResourcePaths.instance.filePathFor(packageFqName)
        return classCache.openResource(fileName)
    }

    private fun loadKotlinClass(jvmInternalName: String): ClassFinder.FindResult? {
        val classFileSource = ClassLoading.tryLoadClass(classLoader, jvmInternalName)?.let { className ->
            ClassFileSource.create(className)
        }

        return classFileSource?.let { ClassFinder.FindResult.BinaryClass(it) }
    }
}
