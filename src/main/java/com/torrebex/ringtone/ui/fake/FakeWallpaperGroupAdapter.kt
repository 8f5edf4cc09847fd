/*
 * Binds grid cells for wallpaper groups: for each FakeWallpaperGroupItem the base recycler adapter
 * inflates one cell layout, then the item's image URL is loaded into the square image view and its
 * name is shown in the text view.
 */
package com.torrebex.ringtone.ui.fake

import android.content.Context
import android.view.View
import android.widget.TextView
import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.fake.FakeWallpaperGroupItem
import com.torrebex.ringtone.ui.widget.SquareImageView
import com.dallaza.base.android.kotlin.baseadapters.BaseRecyclerAdapter
import core.app.main.ViewIds
import core.image.loader.ImageLoader
import core.image.loader.request.LoadOptions

internal class FakeWallpaperGroupAdapter(context: Context) : BaseRecyclerAdapter<FakeWallpaperGroupItem>(context, null) {


    /**
     * Every position uses the same layout, so the position argument is ignored.
     */
    override fun getItemLayoutId(position: Int) = R.layout.recycler_fake_group

    override fun bindItem(itemView: View, item: FakeWallpaperGroupItem, position: Int) {
        with(itemView) {
            // The load is tied to the cell view and uses the loader's standard options.
            ImageLoader.withView(this).load(item.imgUrl).apply(LoadOptions.standardOptions())
                .into(findViewById<SquareImageView>(ViewIds.fake_group_img))
            findViewById<TextView>(ViewIds.fake_group_desc).text = item.name
        }
    }
}
