/*
 * Shows a full-width dialog anchored to the bottom of the screen that offers ringtone-setting
 * choices. Each option row gets its own click-listener object built with this fragment. The layout
 * is inflated in onCreateView and kept in mView, which onViewCreated uses to hide the edit row
 * before attaching listeners. Path, title and callback are set through chained setters before
 * showing. requestWriteSettings and requestPermissions run a callback when the needed system
 * permission is already in place, and showSafely skips showing once either the manager or this
 * fragment has saved its state.
 */
package com.torrebex.ringtone.ui.widget

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.torrebex.ringtone.R
import com.dallaza.base.android.kotlin.baseviews.BaseActivity
import com.dallaza.base.android.kotlin.utils.LogUtils

import kotlinx.android.synthetic.main.popup_set_ringtone.view.*

class SetRingtonePopup : DialogFragment() {
    // Set in onCreateView; hideEditOptions reads it, so calling that before the view exists throws
    // UninitializedPropertyAccessException.
    private lateinit var mView: View
    private var path = ""
    private var title = ""
    private var callback: ((String, String, Int) -> Unit)? = null
    // Becomes true in onSaveInstanceState and is not cleared anywhere here, so every later
    // showSafely call on this instance returns early.
    private var stateSaved = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the Material alert theme on Lollipop and later, where it exists, and the older
        // dialog theme otherwise.
        setStyle(DialogFragment.STYLE_NO_FRAME, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            android.R.style.Theme_Material_Dialog_Alert else android.R.style.Theme_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.window?.apply {
            // The no-title feature has to be requested before the dialog's content is set, which
            // is why it is done here, before the view is returned.
            requestFeature(Window.FEATURE_NO_TITLE)
            setWindowAnimations(R.style.DialogPushInOutAnimation)
        }

        mView = inflater.inflate(R.layout.popup_set_ringtone, container, false)
        return mView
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
            // Full width with bottom gravity pins the dialog to the bottom edge; the transparent
            // background lets the layout's own background show.
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.gravity = Gravity.BOTTOM
        }

        if (dialog != null && window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Assigning the attributes back to the window is what applies the width, height and
            // gravity changes.
            window.attributes = attributes
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hideEditOptions()

        view.findViewById<TextView>(R.id.tvEditAndSet).setOnClickListener(EditAndSetClickListener(this))
        view.findViewById<TextView>(R.id.tvSetMobileCall).setOnClickListener(MobileCallClickListener(this))
        view.findViewById<TextView>(R.id.tvSetAlarm).setOnClickListener(AlarmClickListener(this))
        view.findViewById<TextView>(R.id.tvSetNotification).setOnClickListener(NotificationClickListener(this))
        view.findViewById<TextView>(R.id.tvSetMessage).setOnClickListener(MessageClickListener(this))
        view.findViewById<TextView>(R.id.tvSetForSpecial).setOnClickListener(SpecialClickListener(this))
        view.findViewById<TextView>(R.id.tvClosePopup).setOnClickListener(CloseClickListener(this))
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            LogUtils.printError(e)
        }
    }

    fun hideEditOptions() {
        mView.tvEditAndSet.visibility = View.GONE
        mView.ivEditAndSetIcon.visibility = View.GONE
        mView.vEditLine.visibility = View.GONE
    }

    internal fun requestWriteSettings(result: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, writing system settings needs a separate user grant. Without
            // it, the settings screen for this package opens, and result is not called in this
            // branch.
            if (!Settings.System.canWrite(requireContext())) {
                val ctx = requireActivity()
                val i = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
                    data = Uri.parse("package:" + ctx.packageName)
                }
                ctx.startActivity(i)
            } else {
                result()
            }
        } else {
            // Before Android M the write-settings permission is granted at install time
            result()
        }
    }

    // Returns this so it can be chained with setPathAndTitle and showSafely.
    fun setCallback(callback: (String, String, Int) -> Unit): SetRingtonePopup {
        this.callback = callback
        return this
    }

    fun setPathAndTitle(path: String, title: String): SetRingtonePopup {
        this.path = path
        this.title = title
        return this
    }

    internal fun requestPermissions(permissions: Array<String>, onPassed: () -> Unit, onDenied: () -> Unit) {
        // On API 23 and later, the host context must be a BaseActivity because of the cast below,
        // and the permission check is handed to it. Below API 23, onPassed runs at once.
        val ctx = requireContext()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (ctx as BaseActivity).checkPermissions(permissions, PermissionResultCallback(permissions, onPassed, onDenied))
        } else onPassed()
    }

    /** 和系统生命周期安全的 show 方法 */
    fun showSafely(manager: FragmentManager, tag: String) {
        // 如果状态已经保存，则说明当前FragmentManager是不可以使用的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isStateSaved) {
            return
        }

        // The instance flag is checked on every API level, so it also covers versions where the
        // manager check above is skipped.
        if (this.stateSaved) return

        show(manager, tag)
    }
}
