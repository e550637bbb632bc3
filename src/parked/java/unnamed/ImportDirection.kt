/*
 * Singleton subtype of TransferDirection that adds no members of its own.
 */
package unnamed

object ImportDirection : TransferDirection()
