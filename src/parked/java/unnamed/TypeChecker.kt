package unnamed

import java.util.ArrayDeque

object TypeChecker {
    /**
     * Breadth-first walk over supertypes: push puts the start type first, and add appends found
     * types at the tail. Returns true at the first reached type that passes the same test as the
     * start type.
     */
    fun hasNotNullSupertype(state: WT2, type: aq2, supertypesPolicy: WT2.c): Boolean {
        val context = state.j()

        // The start type is tested before k() is called, so this early return needs no matching
        // e().
        if (context.m(type) && !context.L0(type) || context.p(type)) {
            return true
        }

        // Every return after k() calls e() first; any new exit from the loop must do the same.
        state.k()

        val deque: ArrayDeque<aq2> = state.h()!!
        val set: MutableSet<aq2> = state.i()!!
        deque.push(type)
        while (!deque.isEmpty()) {
            val current: aq2 = deque.pop()
            // Types already in the set are skipped, so repeated or cyclic supertypes still end the
            // loop.
            if (set.add(current)) {
                // A type for which L0 holds maps to c_2, which becomes null, so its supertypes are
                // never expanded.
                var policy: WT2.c? = if (context.L0(current))
                    WT2.c.c_2
                else
                    supertypesPolicy
                if (policy == WT2.c.c_2) policy = null
                if (policy == null) continue
                val currentContext = state.j()
                for (supertype in currentContext.I(currentContext.b(current))) {
                    val next = policy.a(state, supertype)
                    if (context.m(next) && !context.L0(next) || context.p(next)) {
                        state.e()
                        return true
                    }
                    deque.add(next)
                }
            }
        }
        state.e()
        return false
    }

    /**
     * Same walk as hasNotNullSupertype, but with policy b fixed and isSimpleSubtype as the test.
     */
    fun hasSupertypeOf(state: WT2, start: aq2, end: cU2): Boolean {
        val context = state.j()

        if (isSimpleSubtype(state, start, end)) {
            return true
        }

        state.k()

        val deque: ArrayDeque<aq2> = state.h()!!
        val set: MutableSet<aq2> = state.i()!!
        deque.push(start)
        while (!deque.isEmpty()) {
            val current: aq2 = deque.pop()
            if (set.add(current)) {
                var policy: WT2.c? = if (context.L0(current))
                    WT2.c.c_2
                else
                    WT2.c.b
                if (policy == WT2.c.c_2) policy = null
                if (policy == null) continue
                val currentContext = state.j()
                for (supertype in currentContext.I(currentContext.b(current))) {
                    val next = policy.a(state, supertype)
                    if (isSimpleSubtype(state, next, end)) {
                        state.e()
                        return true
                    }
                    deque.add(next)
                }
            }
        }
        state.e()
        return false
    }

    /**
     * Order matters: A0 is checked before L0, and t only counts while state.o() is true.
     */
    fun isSimpleSubtype(state: WT2, type: aq2, superConstructor: cU2): Boolean {
        val context = state.j()

        if (context.A0(type)) {
            return true
        }
        if (context.L0(type)) {
            return false
        }
        if (state.o() && context.t(type)) {
            return true
        }

        return context.O(context.b(type), superConstructor)
    }
    
    fun isSubtype(state: WT2, subType: aq2, superType: aq2): Boolean {
        return checkSubtype(state, subType, superType)
    }
    
    fun checkSubtype(state: WT2, subType: aq2, superType: aq2): Boolean {
        val context = state.j()

        // When l1.b_3 is set, l is called on each side that fails d. For subType it is also called
        // only when b0 fails for its b().
        if (l1.b_3) {
            if (!context.d(subType) && !context.b0(context.b(subType))) {
                state.l(subType)
            }
            if (!context.d(superType)) {
                state.l(superType)
            }
        }

        // Each check returns at the first match, so reordering them changes results. For example,
        // a subType accepted by hasNotNullSupertype returns true even if p(superType) holds.
        if (context.L0(superType)) {
            return true
        }
        if (context.p(subType) || context.m0(subType)) {
            return true
        }

        if (subType is lx && context.V(subType)) {
            return true
        }
        
        if (hasNotNullSupertype(state, subType, WT2.c.b)) {
            return true
        }
        if (context.p(superType)) {
            return false
        }
        
        // The supertype side is walked with policy d; the subtype side above uses b.
        if (hasNotNullSupertype(state, superType, WT2.c.d)) {
            return false
        }
        
        if (context.m(subType)) {
            return false
        }

        return hasSupertypeOf(state, subType, context.b(superType))
    }
}
