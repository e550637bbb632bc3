package unnamed

/** A prompt the home screen may show, ranked by its priority: Prioritized under the name its callers use. */
typealias PromptEvent = Prioritized
