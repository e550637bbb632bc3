/*
 * Couchbase Lite replication filter under its own type, adding no members.
 */
package unnamed

import com.couchbase.lite.ReplicationFilter

interface SyncFilter : ReplicationFilter
