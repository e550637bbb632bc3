/*
 * Tells whether a class descriptor is final and not an enum.
 */
package unnamed

val ClassDescriptor.isFinalNonEnumClass: Boolean
    get() = this.modality == Modality.FINAL && this.kind != ClassKind.ENUM_CLASS
