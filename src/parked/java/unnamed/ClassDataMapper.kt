/*
 * Maps metadata enums to the model's class kind, modality and variance types. A null or unlisted
 * class kind falls back to CLASS, and a null or unlisted modality falls back to FINAL. Projection
 * and type-parameter variance map one to one.
 */
package unnamed

import unnamed.Metadata2.MetadataKind
import unnamed.ProtoType.TypeArgument.Projection

object ClassDataMapper {
    fun toClassKind(kind: MetadataKind?): ClassKind = when (kind) {
        MetadataKind.CLASS -> ClassKind.CLASS
        MetadataKind.INTERFACE -> ClassKind.INTERFACE
        MetadataKind.ENUM_CLASS -> ClassKind.ENUM_CLASS
        MetadataKind.ENUM_ENTRY -> ClassKind.ENUM_ENTRY
        MetadataKind.ANNOTATION_CLASS -> ClassKind.ANNOTATION_CLASS
        // Plain objects and companion objects both become OBJECT, so the distinction between them
        // is lost.
        MetadataKind.OBJECT, MetadataKind.COMPANION_OBJECT -> ClassKind.OBJECT
        else -> ClassKind.CLASS
    }

    fun toModality(protoType: ProtoModality?): Modality = when (protoType) {
        ProtoModality.FINAL -> Modality.FINAL
        ProtoModality.OPEN -> Modality.OPEN
        ProtoModality.ABSTRACT -> Modality.ABSTRACT
        ProtoModality.SEALED -> Modality.SEALED
        else -> Modality.FINAL
    }

    fun toProjectionVariance(projection: Projection): Variance = when (projection) {
        Projection.IN -> Variance.IN_VARIANCE
        Projection.OUT -> Variance.OUT_VARIANCE
        Projection.INV -> Variance.INVARIANT
        // A star projection has no variance, so this mapping throws, and callers must deal with
        // STAR before calling.
        Projection.STAR -> throw IllegalArgumentException("Only IN, OUT and INV are supported. Actual argument: $projection")
    }

    fun toVariance(variance: ProtoTypeParameter.Variance): Variance = when (variance) {
        ProtoTypeParameter.Variance.IN -> Variance.IN_VARIANCE
        ProtoTypeParameter.Variance.OUT -> Variance.OUT_VARIANCE
        ProtoTypeParameter.Variance.INV -> Variance.INVARIANT
    }
}
