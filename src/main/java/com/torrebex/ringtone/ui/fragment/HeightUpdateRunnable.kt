/*
 * Copies the header's height into the fragment's headerHeight at the moment it runs; before the
 * header has been laid out, that height is 0.
 */
package com.torrebex.ringtone.ui.fragment

import android.view.View
import app.dialog.HeaderView

class HeightUpdateRunnable(
    private val view: View,
    private val fragment: RingtoneListFragment,
    private val header: HeaderView
) : Runnable {
    override fun run() { fragment.headerHeight = header.height }
}
