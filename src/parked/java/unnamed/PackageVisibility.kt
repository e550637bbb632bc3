package unnamed

object PackageVisibility : Visibility2("package", false) {
    /**
     * Identity gives 0, and otherwise the sign depends only on DescriptorVisibilities.isLowerThan,
     * so any visibility it rejects compares as -1.
     */
    override fun compareVisibility(visibility: Visibility2): Int?{
        if(this === visibility)
            return 0

        if (DescriptorVisibilities.isLowerThan(visibility))
            return 1


        return -1
    }

    override val name: String
        get() = "public/*package*/"

    override fun normalize(): Visibility2{
        return DescriptorVisibilities.Protected
    }

}
