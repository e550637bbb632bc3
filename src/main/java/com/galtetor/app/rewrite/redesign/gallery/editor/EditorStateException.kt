/*
 * Editor failures raised as an IllegalStateException whose type field tells storage problems from
 * connection problems.
 */
package com.galtetor.app.rewrite.redesign.gallery.editor

open class EditorStateException(val type: FailureReason): IllegalStateException() {
    enum class FailureReason {
        NO_STORAGE,
        NO_CONNECTION,
        RESTRICTED_CONNECTION,
    }
}
