package common

/**
 * A fragment that may take the back press; true means it was handled.
 */
interface BackPressHandler {
    fun onBackPressed(): Boolean
}
