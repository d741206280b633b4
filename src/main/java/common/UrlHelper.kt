package common

/**
 * Tidies the addresses that web pages are opened with.
 */
object UrlHelper {

    // a scheme followed by something other than a port number
    private val SCHEME = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:(?!\\d)")

    /**
     * The address without surrounding blanks; null becomes "".
     */
    fun normalize(url: String?): String = url?.trim() ?: ""

    /**
     * The address ready for the WebView: one without a scheme gets https://.
     */
    fun prepareForLoading(url: String): String {
        val trimmed = url.trim()
        return if (SCHEME.containsMatchIn(trimmed)) trimmed else "https://$trimmed"
    }
}
