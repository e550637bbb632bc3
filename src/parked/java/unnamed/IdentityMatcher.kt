/*
 * A predicate that is true only for the exact instance held in target, compared by reference.
 */
package unnamed

class IdentityMatcher(@JvmField val target: Candidate?) : Function1<Candidate, Boolean> {
    override fun invoke(it: Candidate): Boolean = it === target
}
