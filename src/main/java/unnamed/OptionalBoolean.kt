/*
 * Exposes a nullable flag; NullOptionalBoolean always reports null.
 */
package unnamed

interface OptionalBoolean {

    val flag: Boolean?

    object NullOptionalBoolean : OptionalBoolean {

        override val flag: Boolean?
            get() = null

    }
}
