/*
 * Lists three constants, SOURCE, TRANSFORMED and NONE, with no fields or behaviour.
 */
package unnamed;

public enum DataSource3 {
    SOURCE,
    TRANSFORMED,
    NONE
}
