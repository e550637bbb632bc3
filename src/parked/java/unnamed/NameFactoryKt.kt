/*
 * Builds PA names from strings: each public create*Name wrapper forwards to its Impl function,
 * which pairs a selector from iH2.a with E31.h of the input.
 */
package unnamed

fun createPrimaryName(s: String) =
    createPrimaryNameImpl(s)

fun createFieldName(s: String) =
    createFieldNameImpl(s)

fun createDelegateName(s: String) =
    createDelegateNameImpl(s)

fun createStateName(s: String) =
    createStateNameImpl(s)

fun createSpecialName(s: String) =
    createSpecialNameImpl(s)

/**
 * When two keys share a value, associate keeps the later key, so the inverted map can hold fewer
 * entries than the input.
 */
fun invertMap(map: Map<*, *>) =
    invert(map)

fun createFromName(e: E31) =
    appendSuffixName(e)

fun createIndexName(s: String) =
    createIndexNameImpl(s)

fun createSetName(s: String) =
    createSetNameImpl(s)

fun unboxedName(pa: PA) =
    createUnboxedName(pa)

fun createPrimaryNameImpl(s: String): PA = PA(iH2.a.b(), E31.h(s))

fun createFieldNameImpl(s: String): PA = PA(iH2.a.f(), E31.h(s))

fun createDelegateNameImpl(s: String): PA = PA(iH2.a.c(), E31.h(s))

fun createStateNameImpl(s: String): PA = PA(iH2.a.d(), E31.h(s))

fun createSpecialNameImpl(s: String): PA = PA(iH2.a.e(), E31.h(s))

// Swaps keys and values, keeping the iteration order of the source map.
fun <K, V> invert(
    map: Map<K, V>
): Map<V, K> =
    map.entries.associate { (key, value) -> value to key }

/**
 * Joins e.d() with the string from iH2.a.a().h().d() and pairs the result with iH2.a.a().f().
 */
fun appendSuffixName(e: E31): PA =
    PA(iH2.a.a().f(), E31.h(e.d().plus(iH2.a.a().h().d())))

fun createIndexNameImpl(s: String): PA = PA(iH2.a.g(), E31.h(s))

fun createSetNameImpl(s: String): PA = PA(iH2.a.h(), E31.h(s))

/**
 * Prefixes "U" to the string form of pa.h().d() and pairs it with the same iH2.a.f() selector that
 * field names use.
 */
fun createUnboxedName(pa: PA): PA = PA(iH2.a.f(), E31.h("U".plus(pa.h().d())))
