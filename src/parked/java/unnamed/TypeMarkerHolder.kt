/*
 * Adds a type parameter Q to ResultHandlers without declaring members.
 */
package unnamed

interface TypeMarkerHolder<Q> : ResultHandlers
