/*
 * Singleton ModelType identified by the string fileOrder.
 */
package unnamed

object FileOrder : ModelType("fileOrder")
