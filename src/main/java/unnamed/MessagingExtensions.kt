/*
 * Gives any Instance access to the process-wide FirebaseMessaging singleton; the receiver itself
 * is not read.
 */
package unnamed

import com.google.firebase.messaging.FirebaseMessaging

fun Instance.getMessaging(): FirebaseMessaging {
    return FirebaseMessaging.getInstance()
}
