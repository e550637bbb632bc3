/*
 * Adapts a reflected Java Field as a typed declaration that is never inline, is suspendable
 * exactly when the field is an enum constant, and takes its type from the field's generic type.
 */
package unnamed

import java.lang.reflect.Field

internal class ReflectJavaField(override val member: Field) : MemberBase(), TypedDeclaration {

    override val isInline: Boolean
        get() = false
    override val isSuspendable: Boolean
        get() = member.isEnumConstant

    override val type: JavaType
        get() = JavaType.create(member.genericType)
}
