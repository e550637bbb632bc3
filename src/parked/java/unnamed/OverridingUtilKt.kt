/*
 * Reduces a collection of handles to those not hidden by a more specific overridable. Each pass
 * takes the head of a working list and gathers the members overridable with it in both directions.
 * It then keeps either the lone match or the most fitting member, plus any member that one is not
 * more specific than.
 */
package unnamed

import java.util.LinkedList

fun <H> Collection<H>.resolveOverridables(descriptorByHandle: (H) -> DeclarationDescriptor): Collection<H> {
    // A collection of zero or one element is returned as it is.
    if (size <= 1) return this

    val result = LinkedList(this)
    val resultSet = CompactSet.create<H>()
    // Only the extract call receives the working list, so the loop ends only when that call
    // empties it.
    while (!result.isEmpty()) {
        val first = result.first
        val overridables = CompactSet.create<H>()
        val inFirstOverridables = OverrideChecks.extractMembersOverridableInBothWays(first, result, descriptorByHandle) { overridables.add(it) }
        if (inFirstOverridables.size == 1 && overridables.isEmpty()) {
            val nextHandle = inFirstOverridables.single()
            resultSet.add(nextHandle)
        } else {
            val meaningfulHandle = OverrideChecks.selectMostFitting(inFirstOverridables, descriptorByHandle)
            val meaningfulDescriptor = descriptorByHandle(meaningfulHandle)
            for (overridable in inFirstOverridables) {
                val overridableDescriptor = descriptorByHandle(overridable)
                if (!OverrideChecks.isMoreSpecific(meaningfulDescriptor, overridableDescriptor)) {
                    overridables.add(overridable)
                }
            }
            if (!overridables.isEmpty()) {
                resultSet.addAll(overridables)
            }
            resultSet.add(meaningfulHandle)
        }
    }
    return resultSet
}
