/*
 * Wraps a list of AttributeConverter values without adding behaviour.
 */
package unnamed

class TranslatorList(val translators: List<AttributeConverter>)
