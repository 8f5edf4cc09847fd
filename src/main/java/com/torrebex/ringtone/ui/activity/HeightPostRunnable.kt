package com.torrebex.ringtone.ui.activity

import android.view.View
import app.dialog.RingtoneHeaderView

class HeightPostRunnable(
    private val view: View,
    private val activity: RingtoneListActivity,
    private val header: RingtoneHeaderView
) : Runnable {

    override fun run() {
        RingtoneListActivity.setScrollThresholdOf(activity, header.height)
    }
}
