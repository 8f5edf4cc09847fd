/*
 * Reads a whole asset as UTF-8 text and closes it; a missing asset throws.
 */
package app.util

import android.content.Context

object AssetReader {
    @JvmStatic
    fun readAssetText(context: Context, name: String): String =
        context.assets.open(name).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
