/*
 * Callback pair that is told when playback pauses and when it starts.
 */
package app.helpers;

public interface PlaybackListener {

    void onPause();

    void onStart();
}
