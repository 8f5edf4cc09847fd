/*
 * Handles a tap on a list row: a tap on the playing row stops it, a tap on any other row starts
 * that row and its progress timer, and a row marked as not previewable only shows a toast.
 */
package com.torrebex.ringtone.ui.fragment

import android.view.View
import app.adapter.RingtoneAdapter
import app.util.ToastUtils
import com.torrebex.ringtone.RingtoneApplication

class ItemClickHandler(
    private val adapter: RingtoneAdapter,
    private val fragment: RingtoneListFragment
) : (Int, View) -> Unit {
    override fun invoke(position: Int, view: View) {
        val data = adapter.dataList ?: return
        val item = data[position] ?: return
        // split("") puts an empty string first, so index 2 is the second character of tfns, and a
        // 0 there means the row has no preview.
        if (item.tfns.split("")[2].toInt() == 0) {
            ToastUtils.show(RingtoneApplication.instance, "当前歌曲不支持试听")
        } else if (adapter.position == position) {
            adapter.changePosition(-1)
            fragment.sendPauseBroadcast()
        } else {
            adapter.changePosition(position)
            fragment.startProgressTimer(position)
            // The second argument is category if it is set, else keyword, and these are the fields
            // the playback receiver compares.
            fragment.playRingtone(item.audiourl, if (fragment.category.isNotBlank()) fragment.category else fragment.keyword)
        }
    }
}
