/*
 * Listener2 extends Listener and declares no members of its own.
 */
package unnamed

public interface Listener2 : Listener
