/*
 * A ConstraintLayout that inflates the ringtone list header into itself and sizes its header image
 * to the full screen width. Callers then load an image into it with Glide, centre-cropped.
 */
package com.torrebex.ringtone.ui.widget

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.torrebex.ringtone.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.util.DisplayUtils

class RingtoneHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val headerView: View = LayoutInflater.from(context).inflate(R.layout.header_ringtone_list, this, true)

    init {
        val headerBg = headerView.findViewById<ImageView>(R.id.ivHeaderImg)
        (headerBg.layoutParams as LayoutParams).also {
            it.width = DisplayUtils.getScreenWidth(context)
            // Height is width divided by 1.8, so 1080 px wide gives 600 px tall.
            it.height = (it.width / 1.8f).toInt()
            headerBg.layoutParams = it
        }
    }

    /**
     * Returns this view so the call can be chained after construction.
     */
    fun loadHeaderImage(img: String): RingtoneHeaderView {
        Glide.with(headerView.context).setDefaultRequestOptions(RequestOptions.centerCropTransform()).load(img)
            .into(headerView.findViewById<ImageView>(R.id.ivHeaderImg))

        return this@RingtoneHeaderView
    }
}
