/*
 * Shows a centered confirmation dialog, 80% of the screen wide, that loads a native ad into its
 * container and closes through a dismiss listener object. showSafely gives up when the fragment
 * manager or this fragment has saved its state. The overridden show first removes any earlier
 * instance of this dialog from the manager, so the same fragment is not added a second time.
 */
package com.torrebex.ringtone.ui.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import com.torrebex.ringtone.R

import com.adsdk.core.ads.NativeAds
import com.dallaza.base.android.kotlin.utils.ScreenUtils

class SetSuccessfulDialog : DialogFragment() {
    /**
     * Becomes true in onSaveInstanceState and is not cleared here, so later showSafely calls on
     * this instance return early.
     */
    private var stateSaved = false

    fun showSafely(manager: FragmentManager, tag: String) {
        // 如果状态已经保存，则说明当前FragmentManager是不可以使用的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isStateSaved) {
            return
        }

        if (this.stateSaved) return

        try {
            show(manager, tag)
        } catch (e: Exception) {
            // Any exception from show is caught and only logged.
            Log.i("", "show dialogFragment")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            android.R.style.Theme_Material_Dialog_Alert else android.R.style.Theme_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.window?.apply {
            // Requested before the content is set, as the window requires for the no-title
            // feature.
            requestFeature(Window.FEATURE_NO_TITLE)
        }

        return inflater.inflate(R.layout.dialog_set_success, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        stateSaved = true
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog
        val window = dialog?.window
        val attributes = window?.attributes

        if (dialog != null && window != null && attributes != null) {
            // Example: a screen 1080 pixels wide gives a dialog width of 864.
            attributes.width = (ScreenUtils.getScreenWidth(requireContext()) * 0.8).toInt()
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.gravity = Gravity.CENTER
        }

        if (dialog != null && window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Assigning the attributes back is what applies the size and gravity changes to the
            // window.
            window.attributes = attributes
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ad is requested only while an activity is attached, since that activity is passed to
        // NativeAds.loadAd together with the container.
        activity?.let {
            view.findViewById<FrameLayout>(R.id.nativeContainer).let { container ->
                NativeAds.loadAd(it, container, "dialog_native", "dialog_native2.0", NativeAdListener())
            }
        }

        view.findViewById<TextView>(R.id.tvDismiss).setOnClickListener(DismissClickListener(this))
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            manager?.let {
                // Removing this fragment first lets show add it again even if an earlier show left
                // it in the manager. The removal is committed as its own transaction, ahead of the
                // one show commits.
                it.beginTransaction().apply { this?.remove(this@SetSuccessfulDialog)?.commit() }
            }
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
