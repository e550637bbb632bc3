/*
 * Four constants; their ordinals follow declaration order, IMMEDIATE 0 through LOW 3.
 */
package unnamed;

public enum Priority2 {
  IMMEDIATE,
  HIGH,
  NORMAL,
  LOW
}
