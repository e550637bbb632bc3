/*
 * ListenerTag subclass fixed to five constant string arguments.
 */
package unnamed

class DefaultSettings : ListenerTag(
    "0d8c9acad56df581", "136d2f78849c48bd", "2d1ba2efc3cffcf6", "1b56803af4718bc9", "62b3141073512d6c"
)
