/*
 * A full-width dialog pinned to the bottom of the screen, with one TextView per ringtone action.
 * Each view gets a listener object built with this fragment. Those listeners read the private
 * ringtone and callback through the companion's extension accessors. Callers chain setRingtone and
 * setOnSetListener on the same instance before showing it, because neither value is kept in
 * arguments. Showing is guarded twice: showIfNotSaved skips once state is saved, and show logs any
 * exception instead of throwing it.
 */
package com.torrebex.ringtone.ui.widget

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.base.android.kotlin.core.utils.LogUtils
import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.ringtone.RingtoneData

class SetRingtoneDialogFragment : DialogFragment() {

    private lateinit var mView: View
    /**
     * Set by setOnSetListener and read only through getOnSetListener.
     */
    private var onSetListener: ((RingtoneData?, Int) -> Unit)? = null
    private var ringtone: RingtoneData? = null
    /**
     * Set in onSaveInstanceState and never cleared, so this instance will not show again through
     * showIfNotSaved.
     */
    private var stateSaved = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NO_FRAME,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.R.style.Theme_Material_Dialog_Alert
            } else {
                android.R.style.Theme_Dialog
            }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Throws if the fragment has no dialog. The no-title feature must be requested before the
        // view content is added.
        dialog!!.window?.run {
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
        val params = dialog?.window?.attributes
        // Full width and content height, anchored to the bottom of the screen.
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.BOTTOM

        dialog?.window?.run {
            // A colour value of 0 is fully transparent, so only the inflated layout draws a
            // background.
            setBackgroundDrawable(ColorDrawable(0))
            attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every listener gets this fragment, so it can call getRingtone and getOnSetListener on
        // it.
        view.findViewById<TextView>(R.id.tvEditAndSet).setOnClickListener(EditAndSetListener(this))
        view.findViewById<TextView>(R.id.tvSetMobileCall).setOnClickListener(SetMobileCallListener(this))
        view.findViewById<TextView>(R.id.tvSetAlarm).setOnClickListener(SetAlarmListener(this))
        view.findViewById<TextView>(R.id.tvSetNotification).setOnClickListener(SetNotificationListener(this))
        view.findViewById<TextView>(R.id.tvSetMessage).setOnClickListener(SetMessageListener(this))
        view.findViewById<TextView>(R.id.tvSetForSpecial).setOnClickListener(SetForSpecialListener(this))
        view.findViewById<TextView>(R.id.tvClosePopup).setOnClickListener(ClosePopupListener(this))
    }

    /**
     * Exceptions from showing, such as committing after state is saved, are logged and the dialog
     * is simply not shown.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            LogUtils.log(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns this fragment so it can be chained with setRingtone.
     */
    fun setOnSetListener(l: (RingtoneData?, Int) -> Unit): SetRingtoneDialogFragment {
        this@SetRingtoneDialogFragment.onSetListener = l
        return this@SetRingtoneDialogFragment
    }

    /**
     * Null is accepted and stored as is, and listeners receive it through getRingtone.
     */
    fun setRingtone(ringtone: RingtoneData?): SetRingtoneDialogFragment {
        this@SetRingtoneDialogFragment.ringtone = ringtone
        return this@SetRingtoneDialogFragment
    }

    fun showIfNotSaved(manager: FragmentManager, tag: String) {
        // Can not perform this action inside of onSaveInstanceState
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isStateSaved) {
            // The activity is saving state
            return
        }
        if (stateSaved) return
        // This calls the overridden show above, so exceptions are also caught on this path.
        show(manager, tag)
    }

    companion object {
        // Accessors for the click listeners, which are declared outside this class
        @JvmStatic
        fun SetRingtoneDialogFragment.getOnSetListener(): ((RingtoneData?, Int) -> Unit)? {
            return onSetListener
        }

        @JvmStatic
        fun SetRingtoneDialogFragment.getRingtone(): RingtoneData? {
            return ringtone
        }
    }
}
