/*
 * Named value with an optional ClassId primary and an optional Name fallback.
 */
package unnamed

interface ResultPair : Named {
    val primary: ClassId?
    val fallback: Name?
}
