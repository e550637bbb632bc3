/*
 * Posts support tickets to the account server as signed JSON and builds their bodies. The
 * constructor wires a Retrofit service with Gson conversion and an RxJava2 adapter; createTicket
 * only forwards to it. TicketBuilder gathers the subject, comment, requester, tags and custom
 * fields, and build() nests them under one "ticket" key, so the body is a single object holding
 * all five.
 */
package unnamed

import android.content.Context
import android.text.TextUtils

import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

class ZendeskTicketClient(httpClient: OkHttpClient, signer: RequestSigner, appContext: Context, isDebug: Boolean) {
    val api: ZendeskTicketClient.TicketApi
    
    init {
        // newBuilder copies the given client's settings, so the signing interceptor is added only
        // to this service and the passed client stays unchanged.
        api = Retrofit.Builder()
            .baseUrl(ServerUrlConfig.getAccountUrl(appContext, isDebug))
            .client(httpClient.newBuilder().addInterceptor(SigningInterceptor(signer, false)).build())
            .addConverterFactory(GsonConverterFactory.create(AuthProvider.gson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(ZendeskTicketClient.TicketApi::class.java)
    }
    
    /**
     * The request is sent only on subscription. Non-2xx statuses arrive as a Response rather than
     * as an error, so callers check the status themselves.
     */
    fun createTicket(ticket: ZendeskTicketClient.Ticket): Observable<Response<Void>> {
        return api.createTicket(ticket)
    }
    
    interface TicketApi {
        /**
         * The leading slash makes the path absolute, replacing any path segment of the base URL.
         */
        @POST("/zendesk/api/v2/tickets.json")
        @Headers("Content-Type: application/json")
        fun createTicket(@Body ticket: ZendeskTicketClient.Ticket): Observable<Response<Void>>
    }
    
    class Ticket {
        @field:SerializedName("ticket")
        val fields: MutableMap<String, Any> = HashMap(4)
        
        /**
         * Two fields are equal when both id and value match, and hashCode combines the same two
         * fields so that it agrees with equals.
         */
        class CustomField(@field:SerializedName("id") val id: String, @field:SerializedName("value") val value: String) {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ZendeskTicketClient.Ticket.CustomField) return false
                
                if (!id.equals(other.id)) return false
                if (!value.equals(other.value)) return false
                
                return true
            }
            
            override fun hashCode(): Int {
                var result = id.hashCode()
                result = 31 * result + value.hashCode()
                return result
            }
            
            override fun toString(): String {
                return "CustomField(id=" + this.id + ", value=" + this.value + ")"
            }
        }
        
        class TicketBuilder(email: String) {
            @Transient
            @JvmField
            var subject: String = "<No subject>"
            @Transient
            @JvmField
            var tags: MutableList<String> = ArrayList()
            @Transient
            @JvmField
            var comment: MutableMap<String, String> = HashMap()
            @Transient
            @JvmField
            var requester: MutableMap<String, String> = HashMap()
            @Transient
            @JvmField
            var customFields: MutableList<ZendeskTicketClient.Ticket.CustomField> = ArrayList()

            /**
             * An empty email is rejected. The email also fills the requester name, and the comment
             * body starts as "<empty>" so an unset comment still serializes.
             */
            init {
                if (TextUtils.isEmpty(email)) {
                    throw IllegalArgumentException("Empty email address")
                }
                requester.put("email", email)
                requester.put("name", email)
                comment.put("body", "<empty>")
            }
            
            /**
             * Unlike the other adders, this returns nothing and so cannot be chained; duplicate
             * fields are kept.
             */
            fun addCustomField(id: String, value: String) {
                customFields.add(ZendeskTicketClient.Ticket.CustomField(id, value))
            }
            
            /**
             * Empty values are dropped silently, and duplicates are kept in insertion order.
             */
            fun addTag(value: String): ZendeskTicketClient.Ticket.TicketBuilder {
                if (TextUtils.isEmpty(value)) {
                    return this
                } else {
                    tags.add(value)
                    return this
                }
            }
            
            fun addTagKeyValue(
                key: String,
                value: String
            ): ZendeskTicketClient.Ticket.TicketBuilder {
                // For example, key "os" and value "14" add the tag "os:14". Empty parts still give
                // a non-empty tag such as ":".
                return this.addTag(key + ":" + value)
            }
            
            fun setComment(body: String): ZendeskTicketClient.Ticket.TicketBuilder {
                comment.put("body", body)
                return this
            }
            
            fun setSubject(subject: String): ZendeskTicketClient.Ticket.TicketBuilder {
                this.subject = subject
                return this
            }
            
            /**
             * The ticket holds the builder's own comment, requester, tag and custom-field objects,
             * so changing the builder afterwards also changes tickets already built. Only subject
             * is taken as a plain string.
             */
            fun build(): ZendeskTicketClient.Ticket {
                val ticket = ZendeskTicketClient.Ticket()
                ticket.fields.put("subject", subject)
                ticket.fields.put("comment", comment)
                ticket.fields.put("requester", requester)
                ticket.fields.put("tags", tags)
                ticket.fields.put("custom_fields", customFields)
                return ticket
            }
        }
    }
}
