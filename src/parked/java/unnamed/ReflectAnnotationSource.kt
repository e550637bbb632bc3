/*
 * Wraps a Java annotation as a SourceElement whose b() always returns SourceFile.NO_SOURCE_FILE.
 */
package unnamed

import java.lang.annotation.Annotation

internal class ReflectAnnotationSource(val annotation: Annotation) : SourceElement {
    override fun b(): SourceFile = SourceFile.NO_SOURCE_FILE
}
