/*
 * Abstract base that adds nothing to ClassifierDescriptor, for subclasses to extend.
 */
package unnamed

abstract class BaseSource : ClassifierDescriptor
