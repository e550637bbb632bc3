/*
 * Extends MsgPackValue with one boolean query, isToggled.
 */
package unnamed;

public interface Toggleable extends MsgPackValue {
    boolean isToggled();
}
