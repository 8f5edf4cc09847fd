/*
 * Keeps the fragment's list in step with playback broadcasts. It clears the highlighted row when
 * another list plays, on stop, and when other audio plays; on a play-next broadcast it moves on to
 * the following row. The adapter's position tracks the playing row, with -1 meaning none, and a
 * list is known by its category, or by its keyword when the category is blank.
 */
package com.torrebex.ringtone.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils

class RingtoneListFragmentPlaybackReceiver(
    private val fragment: RingtoneListFragment
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "action.ringtone.play" -> {
                val audioCategory = intent.getStringExtra("param.ringtone.audio.category")
                // Another list started playing: clear this list's playing position
                if (!fragment.category.isBlank() && !TextUtils.equals(fragment.category, audioCategory)
                    || !fragment.keyword.isBlank() && !TextUtils.equals(fragment.keyword, audioCategory)) {
                    fragment.adapter.changePosition(-1)
                }
            }
            "action.ringtone.stop" -> {
                fragment.sendPauseBroadcast()
                fragment.adapter.changePosition(-1)
            }
            "action.ringtone.play.next" -> {
                val audioCategory = intent.getStringExtra("param.ringtone.audio.category")
                if (!fragment.category.isBlank() && TextUtils.equals(fragment.category, audioCategory)
                    || !fragment.keyword.isBlank() && TextUtils.equals(fragment.keyword, audioCategory)
                    && !fragment.switchingToNext) {
                    // An empty or missing list has no row to move to, so the broadcast is ignored.
                    if (fragment.adapter.dataList.isNullOrEmpty()) return
                    fragment.switchingToNext = true
                    val position = fragment.adapter.position
                    val list = fragment.adapter.dataList!!
                    // Wrap around to the first item after the last one
                    val next = if (position >= list.size - 1) 0 else position + 1
                    // The broadcast carries the next row's audio URL, and after it is sent the
                    // adapter highlight and the progress timer move to that row.
                    fragment.requireContext().sendBroadcast(Intent("action.ringtone.next").apply {
                        putExtra("param.ringtone.next.audio.url", fragment.adapter.dataList?.get(next)?.audiourl)
                    })
                    fragment.adapter.changePosition(next)
                    fragment.startProgressTimer(next)
                    fragment.switchingToNext = false
                }
            }
            "action.ringtone.play.other" -> {
                fragment.adapter.changePosition(-1)
                fragment.sendPauseBroadcast()
            }
        }
    }
}
