package unnamed

open class ListPreference<T>(args: FieldArgs, cast: Function1<Any?, T>) :
    CastingPropertyDelegate<T?, T>(args, cast) {

    fun resolve(): T? {
        return getValue2()
    }

    override fun getValue(thisRef: FieldRecord, property: PropertyRef<*>): T? {
        return getValue2()
    }

    /**
     * Writes also sync when the field is syncable, while reads ignore thisRef and property.
     */
    override fun setValue(thisRef: FieldRecord, property: PropertyRef<*>, value: T?) {
        writeValue(thisRef, value, isSyncable)
    }
}
