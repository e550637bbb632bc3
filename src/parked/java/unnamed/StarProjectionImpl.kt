package unnamed

/**
 * A type projection that always has out variance; its type is computed lazily from [typeParameter].
 */
class StarProjectionImpl(private val typeParameter: yU2) : MU2() {
    override fun c(): wZ2 {
        return wZ2.OUT_VARIANCE
    }

    override fun b(): Boolean {
        return true
    }

    /**
     * PUBLICATION may compute the type on several threads at once but keeps only the first result.
     */
    val lazyType: zG0 by lazy(LazyThreadSafetyMode.PUBLICATION) { qH2.b(typeParameter) }

    override fun getType(): zG0 {
        return lazyType
    }

    /**
     * Returns the same instance for any refiner.
     */
    override fun a(kotlinTypeRefiner: HG0): LU2 {
        return this
    }
}
