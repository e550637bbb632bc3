/*
 * Builds a StackTraceElement for a DebugFrame from its DebugFrameInfo annotation, using the
 * frame's label field to choose the line number.
 */
package unnamed

private fun checkVersion(expected: Int, actual: Int) {
    check(actual <= expected) {
        ("Debug metadata version mismatch. Expected: " + expected + ", got " + actual + ". " +
                "Please update the Kotlin standard library.")
    }
}
private fun DebugFrame.getDebugMetadata(): DebugFrameInfo? = javaClass.getAnnotation(DebugFrameInfo::class.java)
/**
 * Returns the stored label minus one, so a label of 0, a non-Int value or any reflection failure
 * each give -1.
 */
internal fun DebugFrame.getDebugLabel(): Int {
    return try {
        // the current label is read reflectively from the frame's "label" field
        val labelField = javaClass.getDeclaredField("label")
        labelField.isAccessible = true
        ((labelField.get(this) as? Int) ?: 0) - 1
    } catch (ex: Exception) {
        -1
    }
}

internal fun DebugFrame.getDebugStackTraceElement(): StackTraceElement? {
    val debugMetadata = getDebugMetadata() ?: return null
    checkVersion(1, debugMetadata.version())
    val label = getDebugLabel()
    // A negative label gives line -1; otherwise the label indexes lineNumbers.
    val lineNumber = if (label < 0) -1 else debugMetadata.lineNumbers()[label]
    val moduleName = DebugInfoSource.instance.moduleName(this)
    // The class name gets a module prefix only when one is known.
    val fullClassName = if (moduleName == null) debugMetadata.className() else "$moduleName/${debugMetadata.className()}"
    return StackTraceElement(fullClassName, debugMetadata.methodName(), debugMetadata.sourceFile(), lineNumber)
}
