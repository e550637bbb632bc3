/*
 * Declares two delivery calls, each sending a payload with an EndpointConfig and returning k.
 */
package unnamed

import com.bugsnag.android.M
import com.bugsnag.android.k
import com.bugsnag.android.w

interface PayloadSender {

    fun deliverReport(payload: w, deliveryParams: EndpointConfig): k

    fun deliverSession(payload: M, deliveryParams: EndpointConfig): k
}
