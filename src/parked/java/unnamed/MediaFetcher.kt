/*
 * A marker interface: a Fetcher subtype that adds no members of its own.
 */
package unnamed

interface MediaFetcher : Fetcher
