package common

/**
 * What the app adds to the WebView's user agent, so pages can tell the app apart.
 */
object UserAgentConfig {

    /**
     * "<package>/<version name>".
     */
    val userAgentSuffix: String by lazy {
        val context = AppEnvironment.getInstance().appContext
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        listOfNotNull(context.packageName, versionName).joinToString("/")
    }
}
