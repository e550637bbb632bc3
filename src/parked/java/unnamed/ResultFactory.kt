/*
 * Contract for producing results of type A from a proto source, given settings, requests, batches,
 * keys, limits, filters or criteria. Every method returns a list except loadOne, which returns a
 * single value. The out variance lets a factory of a subtype stand in for one of a supertype.
 */
package unnamed

interface ResultFactory<out A> {
    fun loadAll(source: ProtoSource, store: SettingsStore2, options: Options): List<A>
    fun loadPage(source: ProtoSource, store: SettingsStore2, options: Options): List<A>
    fun loadForSource(source: ProtoSource, request: DataRequest): List<A>
    fun loadFromBatch(source: ProtoSource.ClassSource): List<A>
    fun loadByKey(source: ProtoSource, request: DataRequest): List<A>
    fun loadOne(key: Key, resources: ResourceStrings): A
    fun loadWithLimit(
            source: ProtoSource,
            store: SettingsStore2,
            options: Options,
            limit: Int,
            filter: Filter
    ): List<A>

    fun loadFiltered(type: ProtoType, resources: ResourceStrings): List<A>
    fun loadSorted(typeParameter: ProtoTypeParameter, resources: ResourceStrings): List<A>
    fun loadByCriteria(source: ProtoSource, criteria: Criteria): List<A>
}
