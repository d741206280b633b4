package common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent

/**
 * Hands a link straight to one app's share screen.
 */
object ShareAppLauncher {

    /**
     * Sends url as plain text to the app pkg; onSuccess once its share screen starts, onFail when the app has none.
     */
    fun shareToApp(activity: Activity, url: String, onSuccess: () -> Unit, onFail: () -> Unit, pkg: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, url)
        intent.setPackage(pkg)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            onFail()
            return
        }
        onSuccess()
    }
}
