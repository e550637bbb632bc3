package unnamed

/** The random number source the code types and calls statically. */
typealias RandomGenerator = kotlin.random.Random
