/*
 * A star projection that reports OUT variance over the nullable Any type, which is read once at
 * construction; refining returns this same instance.
 */
package unnamed

class OutVarianceNullableAny(kotlinBuiltIns: DescriptorUtils2) : TypeProjectionBase() {
    private val nullableAnyType: KotlinType2 = kotlinBuiltIns.nullableAnyType

    override fun getType(): KotlinType2 = nullableAnyType
    override fun isStarProjection(): Boolean = true
    override fun getProjectionKind(): Variance = Variance.OUT_VARIANCE
    override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): TypeProjection = this
}
