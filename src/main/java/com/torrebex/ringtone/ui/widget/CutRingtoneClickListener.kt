/*
 * Opens LocalSongsActivity using the popup's context, then dismisses the popup, so the popup is
 * gone when the new screen appears.
 */
package com.torrebex.ringtone.ui.widget

import android.content.Intent
import android.view.View
import com.torrebex.ringtone.ui.activity.LocalSongsActivity

internal class CutRingtoneClickListener(private val popup: EditsPopup) : View.OnClickListener {
    override fun onClick(v: View) {
        popup.startActivity(Intent(popup.requireContext(), LocalSongsActivity::class.java))
        popup.dismiss()
    }
}
