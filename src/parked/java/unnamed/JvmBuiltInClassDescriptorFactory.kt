/*
 * Supplies one class descriptor, built lazily, for the single class id h. b returns it only for h,
 * c returns it as a one-element set only for package f, and a is true only for name g in package
 * f.
 */
package unnamed

/**
 * With the default lambda, first() throws if the package holds no Zq.
 */
class JvmBuiltInClassDescriptorFactory(
    storageManager: iI2,
    private val moduleDescriptor: O11,
    private val computeContainingDeclaration: (O11) -> WT = { module ->
        module.E(f).J().filterIsInstance<Zq>().first()
    }
) : KA {

    // Lazily created descriptor of the Cloneable interface.
    private val c = storageManager.e {
        // Created as an abstract interface whose only supertype is moduleDescriptor.n().i().
        val classDescriptor = LA(
            computeContainingDeclaration(moduleDescriptor),
            g,
            u11.ABSTRACT,
            RA.INTERFACE,
            listOf(moduleDescriptor.n().i()),
            LD2.a,
            false,
            storageManager
        )
        // G0 runs inside the lazy block, so every caller of i receives the descriptor after this
        // call.
        classDescriptor.G0(AB(storageManager, classDescriptor), setOf(), null)
        classDescriptor
    }

    override fun b(classId: PA): IA? = if (classId == h) {
        i()
    } else {
        null
    }

    override fun c(packageFqName: lk0): Collection<IA> {
        return if (packageFqName == f) {
            setOf(i())
        } else {
            emptySet()
        }
    }

    override fun a(packageFqName: lk0, name: E31): Boolean {
        return name == g && packageFqName == f
    }

    // Reads c through c.a, passing e[0] as the property metadata.
    fun i(): LA {
        return c.a(this, e[0])
    }

    companion object {
        private val f = mH2.A
        private val g = mH2.a.d.j()
        val h = PA.d.c(mH2.a.d.m())

        private val e = arrayOf(
            Ek2.g(
                Og1(
                    JvmBuiltInClassDescriptorFactory::class.java, "cloneable",
                    "getCloneable()Lorg/jetbrains/kotlin/descriptors/impl/ClassDescriptorImpl;", 0
                )
            )
        )
    }
}
