/*
 * Holds a single title string that must be assigned before it is read.
 */
package unnamed

class TextHolder {

    lateinit var title: String
}
