/*
 * FieldRecord subclass built from a type, always passing false.
 */
package unnamed

class PvPromptOfType(type: Int) : FieldRecord(type, false)
