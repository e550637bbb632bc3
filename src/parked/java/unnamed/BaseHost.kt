/*
 * Empty class that extends AbstractSimpleType2 and implements NamedSubtype.
 */
package unnamed

class BaseHost : AbstractSimpleType2(), NamedSubtype
