/*
 * Assigning the flag, rather than or-ing it, clears any other system UI visibility flags already
 * set on the decor view.
 */
package app.util

import android.app.Activity
import android.graphics.Color
import android.view.View

object StatusBarHelper {
    /** White status bar with dark icons. */
    @JvmStatic
    fun setStatusBarStyle(activity: Activity) {
        activity.window.statusBarColor = Color.WHITE
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
