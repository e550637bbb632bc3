/*
 * Result tied to one declaration, whose status is always ERROR.
 */
package unnamed

class ErrorResult(val target: DeclarationDescriptor) : DefaultFlagBase() {
    override val status: Severity get() = Severity.ERROR
}
