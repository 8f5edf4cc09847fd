/*
 * Keeps one audio-focus request at a time. requestFocus first abandons any earlier request, then
 * asks for lasting music focus. It maps a focus gain to listener.onStart and a lasting or
 * transient loss to onPause, and returns AudioManager's request result; abandonFocus releases the
 * stored listener.
 */
package app.helpers

import android.content.Context
import android.media.AudioManager

/**
 * 音频焦点：获得焦点后播放，焦点被其他应用抢走时暂停
 */
object AudioFocusHelper {
    private var audioManager: AudioManager? = null
    private var focusListener: AudioManager.OnAudioFocusChangeListener? = null

    fun requestFocus(context: Context, listener: PlaybackListener): Int {
        abandonFocus()
        val manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val focusChange = AudioManager.OnAudioFocusChangeListener {
            when (it) {
                AudioManager.AUDIOFOCUS_GAIN -> listener.onStart()
                // A can-duck loss matches neither branch, so playback keeps going.
                AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> listener.onPause()
            }
        }
        audioManager = manager
        focusListener = focusChange
        return manager.requestAudioFocus(focusChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    fun abandonFocus() {
        focusListener?.let { audioManager?.abandonAudioFocus(it) }
        focusListener = null
    }
}
