package unnamed

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** The Kotlin property and read-only delegate types under the names the delegates use. */
typealias PropertyDescriptor2<T> = KProperty<T>

typealias PropertyRef<T> = KProperty<T>

typealias PropertyDelegate<T, V> = ReadOnlyProperty<T, V>
