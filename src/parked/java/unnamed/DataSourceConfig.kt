/*
 * A configuration pairing a repository with a class resolver; the companion holds a default
 * checker built on the no-op resolver.
 */
package unnamed

interface DataSourceConfig : BaseConfig {
    val repository: Repository
    val storage: ClassResolverBase

    companion object {
        val defaultConfig = SubtypeChecker(ClassResolverBase.NoOpClassResolver)
    }
}
