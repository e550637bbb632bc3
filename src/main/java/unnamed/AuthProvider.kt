package unnamed

import com.google.gson.Gson

/** The app's shared Gson instance. */
object AuthProvider {
    private val gson: Gson by lazy { Gson() }

    fun gson(): Gson = gson
}
