package unnamed

import android.net.Uri
import android.util.Patterns

fun getHostOrUrl(url: String): String {
    if (url.isBlank() || url.startsWith("ks://")) {
        return ""
    }
    return try {
        // A URL with no host, such as a bare word, comes back unchanged.
        Uri.parse(url).host ?: url
    } catch (t: Throwable) {
        url
    }
}

fun getHostOrNull(url: String): String? {
    if (url.isBlank() || url.startsWith("ks://") || url.startsWith("about:")) {
        return null
    }
    return try {
        Uri.parse(url).host
    } catch (t: Throwable) {
        null
    }
}

fun isNewTabOrEmpty(url: String): Boolean {
    return url.isEmpty() || url == "ks://newtab"
}



fun isDomainLike(input: String): Boolean {
    if (input.contains(" ")) return false
    // Needs a dot with at least one allowed character on each side: "a.b" passes, while
    // "localhost" and "a b" fail.
    return input.contains(".") && input.matches(Regex("^[a-zA-Z0-9.-]+\\.[a-zA-Z0-9.-]+$"))
}

fun isWebUrl(url: String): Boolean {
    val uri = Uri.parse(url)
    if (uri.scheme != "http" && uri.scheme != "https") {
        return false
    }
    return Patterns.WEB_URL.matcher(url).matches()
}

/**
 * JvmName keeps this getter from clashing on the JVM with the top-level function of the same name.
 */
@get:JvmName("isNewTabOrEmptyUrl")
val String.isNewTabOrEmpty: Boolean get() = isNewTabOrEmpty(this)

@get:JvmName("isWebUrlString")
val String.isWebUrl: Boolean get() = isWebUrl(this)
