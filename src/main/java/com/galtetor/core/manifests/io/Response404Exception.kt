/*
 * An unchecked exception, so callers need not declare it, and its message is optional.
 */
package com.galtetor.core.manifests.io

class Response404Exception : RuntimeException {

    constructor() : super()

    constructor(detailMessage: String) : super(detailMessage)
}
