/*
 * Supplies a FormatInfo through its one method.
 */
package unnamed;

public interface FormatProvider {
  FormatInfo getFormat();
}
