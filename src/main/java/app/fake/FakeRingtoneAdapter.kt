/*
 * Binds ringtone items to rows that show a cover, name, duration and a play/pause icon. Tapping
 * the row or the icon flips the item's isPlaying flag, swaps the icon and calls itemPlayListener.
 * When playback starts, the tap also clears the flag on every other item and refreshes the list.
 * Playing state lives on the items, so rebinding redraws it.
 */
package app.fake

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.fake.FakeRingtoneItem
import com.bumptech.glide.Glide
import d.h.a.a.util.adapter.BaseRecyclerAdapter

class FakeRingtoneAdapter(context: Context) : BaseRecyclerAdapter<FakeRingtoneItem>(context, null) {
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

    override fun convert(itemView: View, item: FakeRingtoneItem, position: Int) {
        // The value is the name's last index (length minus one), so the cover depends only on the
        // name's length. For example, "Rain" gives 3 and cover 3, a nine-letter name gives 8 % 8 =
        // 0, and an empty name's -1 is raised to 0.
        val hash = item.name.toCharArray().lastIndex
        val resId = coverImages[hash.coerceAtLeast(0) % coverImages.size]

        Glide.with(itemView.context)
            .load(resId)
            .into(itemView.findViewById<ImageView>(R.id.ringtone_pic))

        itemView.findViewById<TextView>(R.id.ringtone_name).text = item.name
        itemView.findViewById<TextView>(R.id.ringtone_duration).text = item.duration
        Glide.with(itemView.context)
            .load(
                if (item.isPlaying) R.drawable.act_ring_dis_detail_item_pause
                else R.drawable.act_ring_dis_detail_item_play
            )
            .into(itemView.findViewById<ImageView>(R.id.ringtone_play))

        // Both targets use the position captured at bind time.
        itemView.findViewById<View>(R.id.ll_content).setOnClickListener { togglePlaying(itemView, item, position) }
        itemView.findViewById<ImageView>(R.id.ringtone_play).setOnClickListener { togglePlaying(itemView, item, position) }
    }

    override fun getLayoutId(viewType: Int): Int = R.layout.recycler_fake_ringtone

    private fun togglePlaying(view: View, item: FakeRingtoneItem, position: Int) {
        item.isPlaying = !item.isPlaying

        Glide.with(view.context)
            .load(
                if (item.isPlaying) R.drawable.act_ring_dis_detail_item_pause
                else R.drawable.act_ring_dis_detail_item_play
            )
            .into(view.findViewById<ImageView>(R.id.ringtone_play))

        // The listener runs before pauseOthers, so at that moment other items may still be flagged
        // as playing.
        itemPlayListener?.invoke(item, position)

        if (item.isPlaying) {
            pauseOthers(position)
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, so all play icons are redrawn from their flags, the
     * tapped row's included.
     */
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
