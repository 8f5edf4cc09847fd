/*
 * Builds the index screen header. It inflates its layout into itself, sizes the banner from the
 * screen width, starts loading resources and attaches click listeners to the entry icons, category
 * and rank rows and search field. Resources are fetched on a background scheduler and delivered on
 * the main thread to a consumer that holds this view, with errors going to a shared consumer. The
 * disposable field holds the current subscription: refreshData replaces it and dispose releases
 * it, so the owner should call dispose once the header is gone to stop delivery to a detached
 * view.
 */
package com.torrebex.ringtone.ui.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.ringtone.ResourceEntity
import com.torrebex.ringtone.ui.activity.CategoryDetailActivity
import com.youth.banner.Banner
import core.app.main.ViewIds
import core.app.main.net.ResourceRepository
import core.app.main.ui.widget.AlertClickListener
import core.app.main.ui.widget.CallingClickListener
import core.app.main.ui.widget.CategoryListClickListener
import core.app.main.ui.widget.ErrorConsumer
import core.app.main.ui.widget.MessageClickListener
import core.app.main.ui.widget.RankListClickListener
import core.app.main.ui.widget.ResourcesConsumer
import core.app.main.ui.widget.RingtoneClickListener
import core.app.main.ui.widget.SearchClickListener
import core.common.base.android.helper.util.screenWidth
import reactive.stream.android.scheduling.MainSchedulers
import reactive.stream.handle.Disposable
import reactive.stream.scheduling.WorkSchedulers

class IndexHeaderView : ConstraintLayout {
    /**
     * Root of the inflated layout; because attachToRoot is true, inflate returns this view itself.
     */
    private val headerView: View
    /**
     * Current resource subscription, or null when none is active.
     */
    private var disposable: Disposable? = null

    /**
     * The shorter constructors chain to the three-argument one, passing null attributes and
     * default style 0.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        headerView = LayoutInflater.from(context).inflate(R.layout.header_index, this, true).apply {
            // Banner height follows the screen width at a 2.6:1 ratio
            findViewById<Banner>(ViewIds.banner).apply {
                layoutParams = (layoutParams as? FrameLayout.LayoutParams)?.apply {
                    // For a 1080 px wide screen, 1080 / 2.6 = 415.38, which is truncated to 415
                    // px.
                    height = (context.screenWidth() / 2.6f).toInt()
                }
            }
        }

        // The fetch starts during construction, before the click listeners are attached.
        refreshData()

        headerView.apply {
            findViewById<ImageView>(ViewIds.ivRingtone).setOnClickListener(RingtoneClickListener(this@IndexHeaderView))
            findViewById<ImageView>(ViewIds.ivCalling).setOnClickListener(CallingClickListener(this@IndexHeaderView))
            findViewById<ImageView>(ViewIds.ivAlert).setOnClickListener(AlertClickListener(this@IndexHeaderView))
            findViewById<ImageView>(ViewIds.ivMessage).setOnClickListener(MessageClickListener(this@IndexHeaderView))
            // These listeners take the context rather than the header view.
            findViewById<RelativeLayout>(ViewIds.categoryList).setOnClickListener(CategoryListClickListener(context))

            findViewById<RelativeLayout>(ViewIds.rankList).setOnClickListener(RankListClickListener(context))
            findViewById<TextView>(ViewIds.tvSearch).setOnClickListener(SearchClickListener(context))
        }
    }

    fun dispose() {
        disposable?.dispose()
        disposable = null
    }

    fun refreshData() {
        // Cancels any fetch still running, so an older response cannot overwrite a newer one.
        disposable?.dispose()
        disposable = null
        disposable = ResourceRepository
            .fetchResources()
            .subscribeOn(WorkSchedulers.background())
            .observeOn(MainSchedulers.mainThread())
            .subscribe(ResourcesConsumer(this), ErrorConsumer)
    }

    private fun startCategoryDetail(url: String?, title: String?, tag: String?) {
        CategoryDetailActivity.start(context, url, title, tag)
    }

    /**
     * Copies each entry's simg into a new list in order, keeping null values.
     */
    private fun collectSimgs(data: List<ResourceEntity>): ArrayList<String?> = arrayListOf<String?>()
        .apply {
            data.forEach {
                add(it.simg)
            }
        }
}
