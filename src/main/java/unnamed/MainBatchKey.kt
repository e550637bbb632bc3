/*
 * Singleton key carrying the label "Main", built on LabeledValue.
 */
package unnamed

object MainBatchKey : LabeledValue("Main")
