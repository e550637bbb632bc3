/*
 * A source element whose value is narrowed to a ClassifierDescriptor.
 */
package unnamed

interface ValueHolder5 : SourceElement {
    override val value: ClassifierDescriptor
}
