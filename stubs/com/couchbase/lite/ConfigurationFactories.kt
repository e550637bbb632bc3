// Stand-in for Couchbase Lite 3's Kotlin extensions (ktx), written from this app's callers.
package com.couchbase.lite

/** Receiver for newConfig: `DatabaseConfigurationFactory.newConfig(path)`. */
val DatabaseConfigurationFactory: DatabaseConfiguration? = null

val CollectionConfigurationFactory: CollectionConfiguration? = null

val ReplicatorConfigurationFactory: ReplicatorConfiguration? = null

/** A configuration with the given values; values not given are taken from the receiver. */
fun DatabaseConfiguration?.newConfig(databasePath: String? = null) =
    DatabaseConfiguration(databasePath ?: this?.directory)

/**
 * Takes no channels or document IDs, unlike the Couchbase Lite Kotlin extension, which accepts
 * both.
 */
fun CollectionConfiguration?.newConfig(
    pullFilter: ReplicationFilter? = null,
    pushFilter: ReplicationFilter? = null,
    conflictResolver: ConflictResolver? = null
) = CollectionConfiguration(
    pullFilter ?: this?.pullFilter,
    pushFilter ?: this?.pushFilter,
    conflictResolver ?: this?.conflictResolver ?: ConflictResolver.DEFAULT
)

/**
 * Takes no headers or heartbeat, unlike the Couchbase Lite Kotlin extension, which accepts these
 * among further replicator settings.
 */
fun ReplicatorConfiguration?.newConfig(
    target: URLEndpoint? = null,
    collections: Map<out kotlin.collections.Collection<Collection>, CollectionConfiguration?>? = null,
    type: ReplicatorType? = null,
    continuous: Boolean? = null,
    authenticator: SessionAuthenticator? = null
): ReplicatorConfiguration {
    val byCollection = this?.collections?.toMutableMap() ?: mutableMapOf()
    collections?.forEach { (group, config) -> group.forEach { byCollection[it] = config ?: CollectionConfigurationFactory.newConfig() } }
    return ReplicatorConfiguration(
        checkNotNull(target ?: this?.target) { "A replicator needs a target" },
        byCollection,
        type ?: this?.type ?: ReplicatorType.PUSH_AND_PULL,
        continuous ?: this?.isContinuous ?: false,
        authenticator ?: this?.authenticator
    )
}
