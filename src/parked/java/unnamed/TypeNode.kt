/*
 * Holds a type and an optional parent, forming an upward chain.
 */
package unnamed

class TypeNode(val type: AbstractKotlinType, val parent: TypeNode?)
