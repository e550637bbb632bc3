package unnamed

import com.google.gson.annotations.SerializedName

/** The JSON key of a field: Gson's SerializedName under the name its callers use. */
typealias JsonName = SerializedName
