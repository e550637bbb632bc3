/*
 * Passes five fixed hexadecimal strings to KeyConfig in the order shown.
 */
package unnamed

class StringKeyConfig : KeyConfig(
        "fa51efdd864c97be",
        "662ea070b7d85275",
        "b44fc99e545b3c93",
        "817766a799783338",
        "89d2444cd0c7b85c")
