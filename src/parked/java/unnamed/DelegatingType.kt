/*
 * Simple type that wraps a delegate and keeps its own attributes when its nullability changes;
 * makeNullable and replaceAttributesOverride forward to the SimpleType-returning variants.
 */
package unnamed

abstract class DelegatingType : DelegatingSimpleType {
  final override val delegate: SimpleType

  constructor(delegate: SimpleType) : super() {
    this.delegate = delegate
  }

  override fun makeNullable(newNullability: Boolean): UnwrappedType {
    return makeNullableAs(newNullability)
  }

  override fun replaceAttributesOverride(newAttributes: AttributeV2): UnwrappedType {
    return replaceAttributes(newAttributes)
  }

  override fun makeNullableAs(newNullability: Boolean): SimpleType {
    // The same nullability returns this; otherwise the delegate's converted type is given this
    // type's attributes again.
    return if (newNullability == isNullable) {
      this
    } else {
      delegate.makeNullableAs(newNullability).replaceAttributes(attributes)
    }
  }

  override fun replaceAttributes(newAttributes: AttributeV2): SimpleType {
    // Attributes that are the same reference return this without wrapping.
    return if (newAttributes === attributes) this else SimpleTypeWithAttributes(this, newAttributes)
  }

}
