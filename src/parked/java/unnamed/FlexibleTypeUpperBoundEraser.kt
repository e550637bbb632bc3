/*
 * Picks the result of a.() for a qB0 attribute, passing every other attribute to the superclass.
 * If typeAttr.i() is false, the attribute is first rebuilt with l(uB0.INFLEXIBLE).
 * FLEXIBLE_LOWER_BOUND gives NU2 with INVARIANT over erasedUpperBound. Otherwise, when
 * parameter.h() allows an out position, the result is OUT_VARIANCE if erasedUpperBound.I0() has
 * parameters, or dV2.t's result if it has none. In every remaining case it is INVARIANT over
 * i10.m(parameter).I().
 */
package unnamed

class FlexibleTypeUpperBoundEraser : C90() {

    override fun a(
            parameter: yU2,
            typeAttr: D90,
            typeParameterUpperBoundEraser: GU2,
            erasedUpperBound: zG0
    ): LU2 {
        if (typeAttr !is qB0) {
            return super.a(
                    parameter,
                    typeAttr,
                    typeParameterUpperBoundEraser,
                    erasedUpperBound
            )
        }

        var newType = if (typeAttr.i()) typeAttr else typeAttr.l(uB0.INFLEXIBLE)

        return when (newType.g()) {
            uB0.FLEXIBLE_LOWER_BOUND -> NU2(wZ2.INVARIANT, erasedUpperBound)

            uB0.FLEXIBLE_UPPER_BOUND,
            uB0.INFLEXIBLE ->
                if (parameter.h().allowsOutPosition) {
                    if (erasedUpperBound.I0().parameters.isNotEmpty()) {
                        NU2(wZ2.OUT_VARIANCE, erasedUpperBound)
                    } else {
                        // The !! throws a NullPointerException if dV2.t returns null.
                        dV2.t(parameter, newType)!!
                    }
                } else {
                    NU2(wZ2.INVARIANT, i10.m(parameter).I())
                }
        }
    }
}
