package unnamed

/** The running app's brand, which decides the features (shared albums, ads, premium) it offers. */
object AdsEligibility {
    @JvmStatic fun getBrand(): AppBrand = AppBrand.brand
    @JvmStatic fun instance(): AppBrand = getBrand()
    @JvmStatic fun getInstance(): AppBrand = getBrand()
    @JvmStatic fun currentBrand(): AppBrand = getBrand()
}
