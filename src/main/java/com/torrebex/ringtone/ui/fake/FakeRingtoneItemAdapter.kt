package com.torrebex.ringtone.ui.fake

import android.content.Context
import android.view.View

import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.fake.FakeRingtoneItem
import com.bumptech.glide.Glide
import com.dallaza.base.android.kotlin.baseadapters.BaseRecyclerAdapter

import kotlinx.android.synthetic.main.recycler_fake_ringtone.view.*

class FakeRingtoneItemAdapter(context: Context) : BaseRecyclerAdapter<FakeRingtoneItem>(context, null) {
    private val coverImages = intArrayOf(
        R.drawable.shelf_cover_0,
        R.drawable.shelf_cover_1,
        R.drawable.shelf_cover_2,
        R.drawable.shelf_cover_3,
        R.drawable.shelf_cover_4,
        R.drawable.shelf_cover_5,
        R.drawable.shelf_cover_6,
        R.drawable.shelf_cover_7
    )

    var itemPlayListener: ((FakeRingtoneItem, Int) -> Unit)? = null

    override fun bindItem(itemView: View, item: FakeRingtoneItem, position: Int) {
        val hash = item.name.toCharArray().lastIndex
        val resId = coverImages[hash % coverImages.size]

        Glide.with(itemView.context)
            .load(resId)
            .into(itemView.ringtone_pic)

        itemView.ringtone_name.text = item.name
        itemView.ringtone_duration.text = item.duration
        Glide.with(itemView.context)
            .load(
                if (item.isPlaying) R.drawable.act_ring_dis_detail_item_pause
                else R.drawable.act_ring_dis_detail_item_play
            )
            .into(itemView.ringtone_play)

        itemView.ll_content.setOnClickListener { togglePlaying(itemView, item, position) }
        itemView.ringtone_play.setOnClickListener { togglePlaying(itemView, item, position) }
    }

    override fun getItemLayoutId(position: Int): Int = R.layout.recycler_fake_ringtone

    private fun togglePlaying(view: View, item: FakeRingtoneItem, position: Int) {
        item.isPlaying = !item.isPlaying

        Glide.with(view.context)
            .load(
                if (item.isPlaying) R.drawable.act_ring_dis_detail_item_pause
                else R.drawable.act_ring_dis_detail_item_play
            )
            .into(view.ringtone_play)

        itemPlayListener?.invoke(item, position)

        if (item.isPlaying) {
            pauseOthers(position)
        }
    }

    fun pauseOthers(position: Int) {
        dataList?.let {
            for (ix in it.indices) {
                if (ix != position) it[ix].isPlaying = false
            }
        }

        notifyDataSetChanged()
    }

    fun stopAll() {
        dataList?.let { it.forEach { content -> content.isPlaying = false } }
        notifyDataSetChanged()
    }
}
