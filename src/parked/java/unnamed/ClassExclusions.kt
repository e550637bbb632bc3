/*
 * True when the descriptor is a candidate and its identifier's lookup key is in mediaTypeSet.
 */
package unnamed

fun MediaTypes.isExcludedClass(classDescriptor: ClassDescriptor): Boolean =
        classDescriptor.isCandidate() && classDescriptor.identifier()?.lookupKey() in mediaTypeSet
