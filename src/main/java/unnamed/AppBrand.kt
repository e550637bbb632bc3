package unnamed

/** The brand this build is: the morpheus app (its package name says so). */
object AppBrand {
    @JvmStatic
    val brand: AppFlavor = AppFlavor.MORPHEUS

    val current: AppFlavor get() = brand

    @JvmField
    val MORPHEUS = AppFlavor.MORPHEUS

    @JvmField
    val PHOTOS = AppFlavor.PHOTOS

    @JvmName("brandNow")
    fun getBrand() = brand

    fun get() = brand

    fun getInstance() = brand

    fun brand() = brand
}
