/*
 * Finds a function kind from a package and class name. Kinds are grouped by package once, at
 * construction. A class name matches a kind when it is that kind's prefix followed only by decimal
 * digits, and those digits give the arity.
 */
package unnamed

class KindRegistry(
    private val kinds: List<Kind>
) {
    data class KindWithArity(val kind: Kind, val arity: Int)

    private val kindsByPackage: Map<FqName, List<Kind>> = kinds.groupBy { it.getPackageFqName() }

    fun findKind(packageFqName: FqName, className: String): Kind? {
        return findKindWithArity(packageFqName, className)?.kind
    }

    fun findKindWithArity(packageFqName: FqName, className: String): KindWithArity? {
        val kinds = kindsByPackage[packageFqName] ?: return null
        // Kinds are tried in list order, so the first prefix followed by digits wins.
        for (k in kinds) {
            if (!className.startsWith(k.prefix)) continue
            val suf = className.substring(k.prefix.length)
            val n = parseArity(suf)
            if (n != null) {
                return KindWithArity(k, n)
            }
        }
        return null
    }

    /**
     * Empty text or any non-digit gives null; "12" gives 1 * 10 + 2 = 12.
     */
    fun parseArity(s: String): Int? {
        if (s.isEmpty()) return null
        var res = 0
        for (i in s.indices) {
            val d = s[i].code - '0'.code
            if (d !in 0..9) return null
            res = res * 10 + d
        }
        return res
    }

    companion object {
        @JvmStatic
        val Default: KindRegistry = KindRegistry(
            listOf(Kind.Function, Kind.SuspendFunction, Kind.KFunction, Kind.KSuspendFunction)
        )
    }
}
