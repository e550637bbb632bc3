/*
 * JvmOverloads gives Java callers a no-argument constructor whose message is null.
 */
package com.galtetor.core.manifests.io

class CorruptFileException @JvmOverloads constructor(message: String? = null) : Exception(message)
