/*
 * Implements vA0 by resolving names against the given ClassLoader; package listing through c is
 * never provided.
 */
package unnamed

class ClassLoaderFinder(val classLoader: ClassLoader) : vA0 {
    override fun a(fqName: lk0, allowPackage: Boolean): YA0? =
        pk2(fqName)

    override fun b(request: vA0.a): qA0? =
        request.a().run {
            val packageFqName = f()
            // Example: the class name "Outer.Inner" in package "a.b" becomes "a.b.Outer$Inner";
            // when packageFqName.c() is true, only "Outer$Inner" is used.
            val cls = g().a().replace('.', '$')
            val fqName = if (!packageFqName.c()) packageFqName.a() + "." + cls else cls
            // ck2 wraps the result only when ek2.a returns non-null; otherwise b returns null.
            ek2.a(classLoader, fqName)?.let(::ck2)
        }

    override fun c(packageFqName: lk0): Set<String>? = null

}
