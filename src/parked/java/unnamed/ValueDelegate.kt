package unnamed

abstract class ValueDelegate<T : Any?>(args: FieldArgs) : PropertyDelegate2<T, T>(args) {
    override fun evaluate(): T = compute()

    override fun getValue(thisRef: FieldRecord, property: PropertyDescriptor2<*>): T = compute()

    override fun setValue(thisRef: FieldRecord, property: PropertyDescriptor2<*>, value: T) {
        // The current value is passed with the new one. Reads and evaluate both recompute on every
        // call.
        store(thisRef, value, current())
    }
}
