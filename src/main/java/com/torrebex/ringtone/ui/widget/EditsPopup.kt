/*
 * Shows a full-width dialog anchored to the bottom of the screen, offering ringtone-editing
 * actions. The style is chosen in onCreate and the window title and animation are set while the
 * view is created. The size, gravity and transparent background are applied in onStart, once the
 * dialog window exists and has its attributes. Each action button gets a listener holding this
 * popup, and show is wrapped so exceptions are logged rather than thrown.
 */
package com.torrebex.ringtone.ui.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.util.Logger
import com.torrebex.ringtone.R

internal class EditsPopup : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Frameless style, using the Material alert theme on API 21 and above and the older
        // platform dialog theme otherwise.
        setStyle(
            DialogFragment.STYLE_NO_FRAME,
            if (Build.VERSION.SDK_INT >= 21) android.R.style.Theme_Material_Dialog_Alert else android.R.style.Theme_Dialog
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.apply {
            // Window features must be requested before the window content is set, which is why
            // this runs here rather than in onStart.
            requestFeature(Window.FEATURE_NO_TITLE)
            setWindowAnimations(R.style.DialogPushInOutAnimation)
        }
        return inflater.inflate(R.layout.popup_edits, container, false)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window
        val param = window?.attributes
        // Width fills the screen, height wraps the content, and the dialog is pinned to the bottom
        // edge.
        param?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM
        }

        dialog?.window?.apply {
            // A transparent background removes the default dialog frame behind the layout.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = param
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.apply {
            findViewById<ImageView>(R.id.cut_ringtone).setOnClickListener(CutRingtoneClickListener(this@EditsPopup))
            findViewById<ImageView>(R.id.fetch_video_music).setOnClickListener(FetchVideoMusicClickListener(this@EditsPopup))
            findViewById<ImageView>(R.id.close).setOnClickListener(CloseClickListener(this@EditsPopup))
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Failures while showing are logged instead of crashing
        try {
            // Committing after the host's state is saved throws IllegalStateException, and the
            // catch below handles it.
            super.show(manager, tag)
        } catch (e: Exception) {
            Logger.debug(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
