/*
 * Holds one Bundle of screen arguments for an activity or fragment, taken from the saved instance
 * state when one is given and otherwise from the intent extras or fragment arguments. Values are
 * read through typed lookups that throw MissingArgumentException with the intent's text attached,
 * can be added with the put methods, and are written back by saveState so the next construction
 * restores them.
 */
package com.galtetor.app.base.utilities

import android.app.Activity
import android.app.Fragment
import android.os.Bundle

class Arguments {

    private val bundle: Bundle
    private val intent: String

    constructor(activity: Activity, savedInstanceState: Bundle?) {
        bundle = resolveBundle(activity.intent.extras, savedInstanceState)
        intent = activity.intent.toString()
    }

    constructor(fragment: Fragment, savedInstanceState: Bundle?) {
        bundle = resolveBundle(fragment.arguments, savedInstanceState)
        intent = fragment.activity?.intent?.toString() ?: "Null activity or no Intent"
    }

    /**
     * A null result throws, whether the key is absent or was stored with a null value; containsKey
     * tells the two apart in the message, so a key put as null reports "Key exists."
     */
    operator fun <T> get(key: String): T = bundle.get(key) as? T
            ?: throw MissingArgumentException(
                key,
                bundle.containsKey(key),
                intent
            )

    fun <T> getOrDefault(key: String, default: T?): T? =
        try {
            get<T>(key)
        } catch (e: Arguments.MissingArgumentException) {
            // Only MissingArgumentException is turned into the default; any other exception still
            // propagates.
            default
        }

    fun putInt(key: String, int: Int) {
        bundle.putInt(key, int)
    }

    fun putString(key: String, string: String) {
        bundle.putString(key, string)
    }

    fun saveState(outState: Bundle) {
        // resolveBundle reads this same key back, so the two strings must stay equal.
        outState.putBundle("galtetor_only", bundle)
    }

    // Saved state wins over the original arguments when restoring
    fun resolveBundle(args: Bundle?, savedInstanceState: Bundle?): Bundle {
        return when {
            savedInstanceState != null -> savedInstanceState.getBundle("galtetor_only") ?: Bundle()
            else -> args ?: Bundle()
        }
    }

    class MissingArgumentException(
        missingKey: String,
        keyExists: Boolean,
        intent: String
    ) : RuntimeException(
        "Missing required argument $missingKey. ${if (keyExists) "Key exists." else "Key missing."} With intent: $intent"
    )

    companion object
}
