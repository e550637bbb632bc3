/*
 * Returns four zG0 values from the receiver's n(), in a fixed order.
 */
package unnamed

fun O11.listSupportedTypes(): Collection<zG0> {
    return listOf(
        this.n().E(),
            this.n().G(),
            this.n().u(),
            this.n().U()
    )
}
