package unnamed

/**
 * Capability key for a module's ResolutionAnchorProvider.
 */
val resolutionAnchorProviderKey: ModuleCapability<ResolutionAnchorProvider> =
    ModuleCapability("ResolutionAnchorProvider")

/**
 * Resolves the anchor of this module through its [ResolutionAnchorProvider] capability, if one is set.
 */
fun ModuleDescriptor.resolveAnchor() =
    getCapability(resolutionAnchorProviderKey)?.resolveAnchor(this)
