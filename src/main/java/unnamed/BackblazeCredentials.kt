package unnamed

import com.amazonaws.auth.AWSCredentials

/** The storage service's application key, handed to the S3 client as its access key and secret. */
data class BackblazeCredentials(val keyId: String, val keySecret: String) : AWSCredentials {
    override fun getAWSAccessKeyId(): String = keyId

    override fun getAWSSecretKey(): String = keySecret

    /** The secret stays out of the logs. */
    override fun toString(): String = "BackblazeCredentials(keyId=$keyId)"
}
