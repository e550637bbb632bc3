/*
 * Exposes a record component, held as an untyped object, as a typed member, looking up its
 * accessor and type through RecordComponentReflector on every access and throwing
 * NoSuchMethodError when a lookup yields null.
 */
package unnamed

import java.lang.reflect.Member

class RecordComponentProperty constructor(private val recordComponent: Any) : MemberBase(),
        Typed {

    override val isEnabled: Boolean = false

    override val member: Member
        get() = RecordComponentReflector.getAccessorMethod(recordComponent)
                ?: throw NoSuchMethodError("Can't find `getAccessor` method")

    override val type: SharedMediaSource
        get() = RecordComponentReflector.getComponentType(recordComponent)
                ?.let(::JavaClassType)
                ?: throw NoSuchMethodError("Can't find `getType` method")
}
