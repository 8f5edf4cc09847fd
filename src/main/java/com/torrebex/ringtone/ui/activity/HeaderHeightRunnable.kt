/*
 * Runnable that copies the header's measured height into the activity's scrollThreshold.
 */
package com.torrebex.ringtone.ui.activity

import android.view.View
import com.torrebex.ringtone.ui.widget.RingtoneHeaderView

class HeaderHeightRunnable(
    private val view: View,
    private val activity: RingtoneListActivity,
    private val header: RingtoneHeaderView
) : Runnable {

    override fun run() {
        // A view's height is 0 until it has been laid out, so this only gives a useful threshold
        // when run after layout.
        activity.scrollThreshold = header.height
    }
}
