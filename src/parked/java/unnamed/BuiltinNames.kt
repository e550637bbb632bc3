/*
 * Fixed table pairing jr-built keys, each from an mH2.a owner and a name such as "keys" or "size",
 * with E31.h values such as "keySet" or "length", plus lookups derived from it.
 */
package unnamed

object BuiltinNames {
    val aliases: Map<lk0, E31> =
        mapOf(
            jr.b(mH2.a.s, "name") to mH2.m,
            jr.b(mH2.a.s, "ordinal") to E31.h("ordinal"),
            jr.a(mH2.a.X, "size") to E31.h("size"),
            jr.a(mH2.a.b0, "size") to E31.h("size"),

            jr.b(mH2.a.g, "length") to E31.h("length"),

            jr.a(mH2.a.b0, "keys") to E31.h("keySet"),
            jr.a(mH2.a.b0, "values") to E31.h("values"),
            jr.a(mH2.a.b0, "entries") to E31.h("entrySet"),

            jr.a(mH2.a.P0, "size") to E31.h("length"),
            jr.a(mH2.a.Q0, "size") to E31.h("length"),
            jr.a(mH2.a.R0, "size") to E31.h("length")
        )

    /**
     * Entries with equal values share one list of their keys' f() results, duplicates removed; the
     * four entries whose value is E31.h("length") form one list if those values compare equal.
     */
    private val aliasesByName: Map<E31, List<E31>> =
        aliases.entries.map { (key, value) ->
            key.f() to value
        }.groupBy({ it.second }, { it.first }).mapValues { (_, v) -> v.distinct() }

    // Each key's owner mapped through nB0, with the alias appended as a child name.
    val mappedFqNames: Set<lk0> =
        aliases.entries.mapTo(LinkedHashSet<lk0>()) { (key, value) ->
            nB0.n(key.d().i())!!.a().b(value)
        }

    val keyNames: Set<lk0> = aliases.keys

    /**
     * A name with no entry gives an empty list.
     */
    fun getAliasesFor(name1: E31): List<E31> = aliasesByName[name1] ?: emptyList()

    val names: Set<E31> = keyNames.map(lk0::f).toSet()
}
