/*
 * Splits a type's G0() argument list across a chain of classifiers reached through b_4(). It also
 * gathers extra yU2 entries for an fB from the i10.u sequence.
 */
package unnamed

fun zG0.outerTypeChain(): Hb1? {
    val descriptor = I0().d()
    return buildOuterTypeChain(this, descriptor as? fB, 0)
}

/**
 * Each level takes q().size arguments starting at offset. For example, offset 0 with two q()
 * entries gives this level indices 0 and 1, and the next level starts at 2. When v() is false, the
 * level takes all remaining arguments and ends the chain.
 */
private fun buildOuterTypeChain(type: zG0, classifier: fB?, offset: Int): Hb1? {
    if (classifier == null || V90.m(classifier)) return null
    val numParameters = classifier.q().size + offset
    if (!classifier.v()) {
        if (numParameters != type.G0().size) {
            d10.E(classifier)
        }
        return Hb1(classifier, type.G0().subList(offset, type.G0().size), null)
    }
    val arguments = type.G0().subList(offset, numParameters)
    val outerClassifier = classifier.b_4() as? fB
    return Hb1(classifier, arguments, buildOuterTypeChain(type, outerClassifier, numParameters))
}

private fun newTypeParameterRef(
    typeParameter: yU2,
    containingClassifier: WT,
    index: Int
): mx = mx(typeParameter, containingClassifier, index)

/**
 * Returns q() unchanged when v() is false and b_4() is not a Vu, or when nothing extra is found.
 * Otherwise q() comes first, followed by one mx for each collected entry.
 */
fun fB.getAllTypeParameters(): List<yU2> {
    val declaredTypeParams = q()
    if (!v() && b_4() !is Vu) return declaredTypeParams
    val inheritedTypeParams: List<yU2> =
        kx2.W(
            kx2.D(
                kx2.y(
                    kx2.U(i10.u(this)) { it is Vu }
                ) { it !is oF }
            ) { (it as Vu).getTypeParameters().asSequence() }
        )
    val containingClass = i10.u(this).firstOrNull { it is IA } as IA?
    val typeParameters: List<yU2> = containingClass?.l()?.parameters ?: emptyList()
    if (inheritedTypeParams.isEmpty() && typeParameters.isEmpty()) return q()
    val allTypeParams = inheritedTypeParams + typeParameters
    val resolvedTypeParams =
        allTypeParams.map { u ->
            newTypeParameterRef(u, this, declaredTypeParams.size)
        }
    return declaredTypeParams + resolvedTypeParams
}
