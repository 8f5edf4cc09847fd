/*
 * Logs under one tag. A Throwable is logged with its stack trace; any other value, null included,
 * is logged as its toString() text.
 */
package app.util

import android.util.Log

object Logger {
    private const val TAG = "Ringtone"

    @JvmStatic
    fun debug(message: Any?) {
        if (message is Throwable) Log.d(TAG, message.message, message) else Log.d(TAG, message.toString())
    }

    @JvmStatic
    fun error(message: Any?) {
        if (message is Throwable) Log.e(TAG, message.message, message) else Log.e(TAG, message.toString())
    }
}
