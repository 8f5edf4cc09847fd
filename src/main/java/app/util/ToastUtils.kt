/*
 * Shows a short toast and does nothing when either the context or the text is null.
 */
package app.util

import android.content.Context
import android.widget.Toast

object ToastUtils {
    @JvmStatic
    fun show(context: Context?, text: CharSequence?) {
        if (context != null && text != null) Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
