/*
 * Binds ringtone group items into grid cells of the recycler_fake_group layout, showing each
 * item's circular-cropped image above its name.
 */
package com.torrebex.ringtone.ui.fake

import android.content.Context
import android.view.View

import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.fake.FakeRingtoneGroupItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dallaza.base.android.kotlin.baseadapters.BaseRecyclerAdapter

import kotlinx.android.synthetic.main.recycler_fake_group.view.*

class FakeRingtoneGroupAdapter(context: Context) : BaseRecyclerAdapter<FakeRingtoneGroupItem>(context, null) {
    override fun bindItem(itemView: View, t: FakeRingtoneGroupItem, position: Int) {
        // Glide.with(itemView) ties the load to the lifecycle around that view. into() replaces
        // any earlier request on the recycled ImageView.
        Glide.with(itemView)
            .load(t.imgUrl)
            .apply(RequestOptions.circleCropTransform())
            .into(itemView.fake_group_img)
        itemView.fake_group_desc.text = t.name
    }

    override fun getItemLayoutId(position: Int): Int = R.layout.recycler_fake_group
}
