package com.torrebex.ringtone.ui.widget

import android.view.View

internal class CloseClickListener(private val popup: EditsPopup) : View.OnClickListener {
    override fun onClick(v: View) {
        popup.dismiss()
    }
}
