/*
 * Broadcast receiver that keeps the activity's list selection in step with playback broadcasts. A
 * play from another category, or a play elsewhere, clears the selection with changePosition(-1),
 * and a stop also sends a pause. A play-next event for this list's category advances to the
 * following item, broadcasts its URL and restarts the progress timer. The activity's
 * switchingToNext flag stops a second advance from starting while one is in progress.
 */
package com.torrebex.ringtone.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils

class RingtoneListPlaybackReceiver(
    private val activity: RingtoneListActivity
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or an unknown action matches no branch and is ignored.
        when (intent?.action) {

            "action.ringtone.play" -> {
                // 其他分类开始播放时，重置本列表选中索引
                if (!TextUtils.equals(
                        activity.category,
                        intent?.getStringExtra("param.ringtone.audio.category")
                    )
                ) {
                    activity.adapter.changePosition(-1)
                }
            }

            "action.ringtone.stop" -> {
                // 收到停止广播，同步停止并重置选中索引
                activity.sendPauseBroadcast()
                activity.adapter.changePosition(-1)
            }

            "action.ringtone.play.next" -> {
                // 收到播放下一首广播
                if (!TextUtils.equals(
                        activity.category,
                        intent?.getStringExtra("param.ringtone.audio.category")
                    )
                    || activity.switchingToNext
                ) {
                    // Play-next events for another category, or ones arriving while an advance is
                    // running, are dropped.
                    return
                }
                val items = activity.adapter.dataList
                if (items.isNullOrEmpty()) {
                    return
                }
                activity.switchingToNext = true
                // 计算下一个索引（循环回到开头）
                val index = activity.adapter.position
                // Wraps around: with 5 items and position 4 or higher the next index is 0, and
                // with no selection (position -1) it is also 0.
                val nextIndex = if (index >= activity.adapter.dataList!!.size - 1) 0 else index + 1
                // nextUrl is null if the item has no audiourl, and the extra is then sent as null.
                val nextUrl = activity.adapter
                    .dataList
                    ?.get(nextIndex)
                    ?.audiourl
                // 广播下一首 URL
                val nextIntent = Intent("action.ringtone.next")
                nextIntent.putExtra("param.ringtone.next.audio.url", nextUrl)
                activity.sendBroadcast(nextIntent)
                // Selection and progress timer move to the new item only after the next broadcast
                // has been sent.
                activity.adapter.changePosition(nextIndex)
                activity.startProgressTimer(nextIndex)
                activity.switchingToNext = false
            }

            "action.ringtone.play.other" -> {
                // 其他位置开始播放，重置选中索引
                activity.adapter.changePosition(-1)
                // Unlike the stop branch, the selection is cleared here before the pause is sent.
                activity.sendPauseBroadcast()
            }
        }
    }
}
