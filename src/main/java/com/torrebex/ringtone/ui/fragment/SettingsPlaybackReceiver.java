/*
 * Listens for ringtone playback broadcasts and keeps the settings screen's play states and icons
 * in step with them. A pause always resets the states. A play resets them only when its category
 * extra is not the settings category, and a play-next resets them only when it is. Any handled
 * action then refreshes the icons; an unknown or missing action leaves the fragment untouched.
 */
package com.torrebex.ringtone.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsPlaybackReceiver extends BroadcastReceiver {
    public final SettingsFragment fragment;

    public SettingsPlaybackReceiver(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "action.ringtone.pause":
                        SettingsFragment.resetPlayStatesOf(fragment);
                        break;
                    case "action.ringtone.play":
                        // Playback started from another category stops the items of this screen
                        if (!Intrinsics.areEqual(intent.getStringExtra("param.ringtone.audio.category"),
                                "com.ringtone.settings")) {
                            SettingsFragment.resetPlayStatesOf(fragment);
                        }
                        break;
                    // A next-track request for another category returns before any refresh.
                    case "action.ringtone.play.next":
                        if (!Intrinsics.areEqual(intent.getStringExtra("param.ringtone.audio.category"),
                                "com.ringtone.settings")) {
                            return;
                        }
                        SettingsFragment.resetPlayStatesOf(fragment);
                        break;
                    default:
                        return;
                }
                // Also reached by a play from the settings category, which skips the reset but
                // still refreshes the icons.
                SettingsFragment.refreshPlayIconsOf(fragment);
            }
        }
    }
}
