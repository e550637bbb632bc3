/*
 * Type between lowerBound and upperBound whose constructor, arguments, nullability, annotations
 * and member scope all come from the subclass's delegate. toString uses Converter.DEBUG_TEXT,
 * while subclasses supply renderType.
 */
package unnamed

public abstract class FlexibleType(
    public val lowerBound: SimpleType,
    public val upperBound: SimpleType
) : AbstractSimpleType(), ExtendedTypeMarker {
    override fun getConstructor(): SelectionHolder = delegate.getConstructor()

    override fun getArguments(): List<TypeProjection> = delegate.getArguments()

    override fun isMarkedNullable(): Boolean = delegate.isMarkedNullable()

    override fun getAnnotations(): AttributeSet2 = delegate.getAnnotations()

    override fun getMemberScope(): MemberScope = delegate.getMemberScope()

    abstract val delegate: SimpleType

    public abstract fun renderType(converter: Converter, config: SerializerConfig): String

    override fun toString(): String =
        Converter.DEBUG_TEXT.render(this@FlexibleType)
}
