/*
 * Interface for a declaration scope in the DeclarationDescriptor2 hierarchy: child scopes,
 * filtered name matches, descendant checks, keyed attributes, type resolution and a containing
 * scope.
 */
package unnamed

interface DeclarationScope : DeclarationDescriptor2  {
  fun getChildren(): List<DeclarationScope>
  fun findMatches(declName: lk0, filter: (E31) -> Boolean): Collection<lk0>
  fun isDescendantOf(scope: DeclarationScope): Boolean
  fun <T> getAttribute(key: NamedKey<T>): T?
  fun resolveTypeOf(name: lk0): TypeDescriptor

  fun getContainingScope(): mG0

  /**
   * Calls visitor.visit with this typed as a DeclarationScope, so the visitor's overload for
   * scopes is the one chosen.
   */
  override fun <R, D> accept(visitor: Visitor<R, D>, data: D): R? {
    return visitor.visit(this, data)
  }

  /**
   * By default a scope reports no parent.
   */
  override fun getDefaultParent(): DeclarationDescriptor2? {
    return null
  }
}
