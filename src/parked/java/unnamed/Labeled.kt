/*
 * A SourceElementFactory that also exposes a read-only text label.
 */
package unnamed

interface Labeled : SourceElementFactory {
    val label: String
}
