/*
 * Equality, hashing and text for type projections, built only from the star flag, the projection
 * kind and the type.
 */
package unnamed;

public abstract class TypeProjectionBase implements TypeProjection {
    /**
     * Any TypeProjection with the same star flag and kind and an equal type is equal, whatever its
     * class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TypeProjection)) return false;

        TypeProjection projection = (TypeProjection) o;

        if (this.isStarProjection() != projection.isStarProjection()) return false;
        if (this.getProjectionKind() != projection.getProjectionKind()) return false;
        if (!this.getType().equals(projection.getType())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = this.getProjectionKind().hashCode();
        // Placeholder types add 19 regardless of the star flag, and star projections add 17; with
        // a kind hash of 2 and a star, the result is 2*31+17 = 79.
        if (AnnotationUtils.isPlaceholder(this.getType())) {
            result = result * 31 + 19;
        } else {
            result = result * 31 + (this.isStarProjection() ? 17 : this.getType().hashCode());
        }
        return result;
    }

    @Override
    public String toString() {
        // The star check comes first; an invariant projection prints only its type, and any other
        // prints its kind, a space, then the type.
        if (this.isStarProjection()) {
            return "*";
        } else if (this.getProjectionKind() == Variance.INVARIANT) {
            return this.getType().toString();
        } else {
            return this.getProjectionKind() + " " + this.getType();
        }
    }
}
