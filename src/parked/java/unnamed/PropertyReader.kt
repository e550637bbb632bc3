package unnamed

fun readPropertyInfo(
    proto: DataRequest,
    nameResolver: ResourceStrings,
    typeTable: TypeTable,
    isGetter: Boolean = false,
    isSetter: Boolean = false,
    withBackingField: Boolean = true,
): MemberSignature? {
    val propertySignature =
        extensionOrNull(proto, ProtoContainer.propertySignature) ?: return null
    // Getter is checked first, so it wins if both flags are set; everything else returns null.
    if (isGetter) {
        return MemberSignature.fromSignature(
            ProtoSignatureFactory.fromProto(
                proto,
                nameResolver,
                typeTable,
                withBackingField
            )
                ?: return null
        )
    } else if (isSetter && propertySignature.hasSyntheticMethod()) {
        return MemberSignature.Factory.fromProto(nameResolver, propertySignature.getSyntheticMethod())
    }
    return null
}
