/*
 * Binds SettingAd entries into recycler rows of the recycler_setting_ad layout: each row shows the
 * ad icon, loaded by Glide with a circular crop, plus its title and content text.
 */
package com.torrebex.ringtone.adapter

import android.content.Context
import android.view.View

import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.ringtone.SettingAd
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dallaza.base.android.kotlin.baseadapters.BaseRecyclerAdapter

import kotlinx.android.synthetic.main.recycler_setting_ad.view.*

class SettingAdAdapter(context: Context, ads: ArrayList<SettingAd> = arrayListOf()) : BaseRecyclerAdapter<SettingAd>(context, ads) {
    // Runs for each bound row. into() replaces any earlier Glide request on the recycled
    // ImageView, so a reused row does not show a stale icon.
    override fun bindItem(itemView: View, t: SettingAd, position: Int) {
        Glide.with(context)
            .load(t.icon)
            .apply(RequestOptions.circleCropTransform())
            .into(itemView.ivAdIcon)

        itemView.tvAdTitle.text = t.title
        itemView.tvAdContent.text = t.content
    }

    override fun getItemLayoutId(position: Int): Int = R.layout.recycler_setting_ad
}
