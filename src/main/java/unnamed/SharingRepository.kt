package unnamed

/** The sharing flags store under the name the sharing screens and SharedPrefsFlagRepository use. */
typealias SharingRepository = DocumentFlagStore
