/*
 * Declaration container that answers constructor, function, property and Java class lookups by
 * throwing ReflectionInternalError through unsupported(). getParameter instead returns null.
 */
package unnamed

object LocalReflectionUnsupported : DeclarationContainer() {
    override fun getConstructors(): Collection<Ditto> = unsupported()

    override fun getFunctions(name: Name): Collection<Callable> = unsupported()

    override fun getParameter(index: Int): Parameter? = null

    override fun getProperties(name: Name): Collection<Parameter> = unsupported()

    /**
     * The Nothing return type lets each override use this call as a value of any return type.
     */
    fun unsupported(): Nothing {
        throw ReflectionInternalError("Introspecting local functions, lambdas, anonymous functions, local variables and typealiases is not yet fully supported in Kotlin reflection")
    }

    override fun getJavaClass(): Class<*> {
        unsupported()
    }
}
