/*
 * Callback contract for actions on one ringtone: play it, set it as alarm, notification or
 * ringtone, or share it.
 */
package app.dialog;

import com.torrebex.ringtone.entity.ringtone.RingtoneData;

public interface RingtoneMenuListener {
    void onPlayClick(RingtoneData ringtoneData);

    void onSetAlarm(RingtoneData ringtoneData);

    void onSetNotification(RingtoneData ringtoneData);

    void onSetRingtone(RingtoneData ringtoneData);

    void onShare(RingtoneData ringtoneData);
}
