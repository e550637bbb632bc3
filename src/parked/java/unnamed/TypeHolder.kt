/*
 * Adds a nullable reflective Java `Type` to `ClassifierType2`, keeping `T` covariant.
 */
package unnamed

import java.lang.reflect.Type

interface TypeHolder<out T> : ClassifierType2<T> {
    val javaType : Type?
}
