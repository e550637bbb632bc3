/*
 * Builds j() from the Q0() kind of m(), cast to Hl0. Sl0.a.f yields one Pl0.E.a member flagged
 * false, Sl0.d.f yields one flagged true, and any other kind yields none.
 */
package unnamed

class FunctionClassMembers(storageManager: iI2, containingClass: Hl0) : Po0(storageManager, containingClass) {

    override fun j(): List<Kl0> {
        val functionKind = (m() as Hl0).Q0()
        return when (functionKind) {
            Sl0.a.f ->
                listOf(Pl0.E.a(m() as Hl0, false))

            Sl0.d.f ->
                listOf(Pl0.E.a(m() as Hl0, true))

            else ->
                emptyList()
        }
    }
}
