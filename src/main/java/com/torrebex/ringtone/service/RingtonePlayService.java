/*
 * Background service that plays ringtone audio from URLs or local paths in one shared MediaPlayer,
 * controlled by broadcast actions rather than binding. onCreate registers a receiver for the next,
 * play, pause, resume and stop actions. onStartCommand creates the player and attaches its
 * listeners, so a play action arriving before the first start command finds no player and does
 * nothing. When a track ends, the service broadcasts a play-next request carrying the current
 * category and waits for a next action to come back. While playing, the position is polled into a
 * static field that Companion exposes with the running flag.
 */
package com.torrebex.ringtone.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import app.util.Logger;
import app.util.ToastUtils;
import app.helpers.AudioFocusHelper;
import app.ringtone.core.helper.NetworkHelper;
import app.helpers.PlaybackListener;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.concurrent.TimeUnit;

public final class RingtonePlayService extends Service {
    /**
     * Holds the static accessors; it has no state of its own.
     */
    public static final Companion companion;
    /**
     * Set true in onCreate and false in onDestroy, and read through Companion.isServiceRunning.
     */
    public static boolean serviceRunning;
    /**
     * Last polled playback position in milliseconds, written by the Rx poll off the main thread;
     * it is 1 until the first tick.
     */
    public static int currentPosition = 1;
    /**
     * Created in onStartCommand and released and nulled in onDestroy; every control method
     * null-checks it first.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Non-null while the position poll runs; stopPlayer disposes and clears it so the next
     * onPrepared starts a fresh poll.
     */
    public Disposable progressDisposable;
    /**
     * Category of the current track, echoed in the play-next broadcast; each play action
     * overwrites it with its category extra, which may be null.
     */
    public String category = "243345";
    /**
     * Built on first access, so registerReceiver in onCreate and unregisterReceiver in onDestroy
     * act on the same instance.
     */
    public final Lazy actionReceiver=LazyKt.lazy(new Function0<BroadcastReceiver>() {
        @Override
        public final BroadcastReceiver 
            invoke() {
            return new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action;
                    // A null intent is handled like an intent without an action and is ignored
                    // below.
                    if (intent == null) {
                        action = null;
                    } else {
                        action = intent.getAction();
                    }
                    if (action == null) {
                        //空操作
                        return;
                    }
                    switch (action) {
                        // Next requests skip audio focus and keep the stored category; a missing
                        // URL extra is ignored.
                        case "action.ringtone.next": {
                            String audioUrl = intent.getStringExtra("param.ringtone.next.audio.url");
                            if (audioUrl != null) {
                                RingtonePlayService.this.playUrl(audioUrl);
                            }
                            return;
                        }
                        case "action.ringtone.play": {
                            String audioUrl = intent.getStringExtra("param.ringtone.audio.url");
                            if (audioUrl != null) {
                                // The category is stored before focus is requested, so it changes
                                // even when focus is refused.
                                RingtonePlayService.this.category = intent.getStringExtra("param.ringtone.audio.category");
                                // Focus is abandoned and then requested again on every play
                                // action, each time with a new listener.
                                AudioFocusHelper.INSTANCE.abandonFocus();
                                if (AudioFocusHelper.INSTANCE.requestFocus(RingtonePlayService.this, new
                                    PlaybackListener() {
                                        @Override
                                        public void onPause() {
                                            // Losing focus pauses playback and tells other
                                            // components through the play-other broadcast.
                                            RingtonePlayService.this.pausePlayer();
                                            RingtonePlayService.this.sendBroadcast(new Intent("action.ringtone.play.other"));
                                        }

                                        @Override
                                        public void onStart() {
                                        }
                                    }) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                        
                                        // Playback starts only on AUDIOFOCUS_REQUEST_GRANTED; any
                                        // other result pauses the player instead.
                                        RingtonePlayService.this.playUrl(audioUrl);
                                    
                                } else {
                                    //无法获得音频焦点
                                    RingtonePlayService.this.pausePlayer();
                                }
                            }
                            return;
                        }
                        case "action.ringtone.pause": {
                            RingtonePlayService.this.pausePlayer();
                            return;
                        }
                        case "action.ringtone.resume": {
                            RingtonePlayService.this.resumePlayer();
                            return;
                        }
                        case "action.ringtone.stop": {
                            RingtonePlayService.this.stopPlayer();
                            return;
                        }
                    }
                }
            };
        }
    });

    static {
        companion = new Companion(null);
    }

    
    public final BroadcastReceiver getActionReceiver(){
        return (BroadcastReceiver)actionReceiver.getValue();
    }
    /**
     * Throws on a null intent and otherwise returns null, so the service cannot be bound and is
     * driven only by broadcasts.
     */
    public IBinder onBind(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        return null;
    }

    /**
     * The play-next and play-other actions the service sends are not in this filter, but the stop
     * action it sends from playUrl is, so it also reaches this receiver.
     */
    public void onCreate() {
        super.onCreate();
        BroadcastReceiver receiver = getActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.ringtone.next");
        filter.addAction("action.ringtone.play");
        filter.addAction("action.ringtone.pause");
        filter.addAction("action.ringtone.resume");
        filter.addAction("action.ringtone.stop");
        registerReceiver(receiver, filter);
        serviceRunning = true;
    }

    /**
     * stopPlayer runs before release so the position poll is disposed along with the player.
     */
    public void onDestroy() {
        super.onDestroy();
        this.stopPlayer();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = null;
        this.unregisterReceiver(this.getActionReceiver());
        serviceRunning = false;
    }

    /**
     * Runs on every start request: the player is created only once, but both listeners are
     * attached again each time. START_STICKY asks the system to recreate the service after it is
     * killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
        }

        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            RingtonePlayService service= this;
            // The service does not pick the next track itself; it broadcasts play-next with the
            // stored category and relies on a next action coming back.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public final void onCompletion(MediaPlayer mp) {
                    Intent intent = new Intent("action.ringtone.play.next");
                    intent.putExtra("param.ringtone.audio.category", service.category);
                    service.sendBroadcast(intent);
                }
            });
            // Returning false makes MediaPlayer call the completion listener after an error, so an
            // error also triggers a play-next broadcast.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public final boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.error("MediaPlayer Error: " + what + " - " + extra);
                    return false;
                }
            });
        }

        return START_STICKY;
    }

    /**
     * Blank URLs are ignored. Any other URL resets the player, loads the source and prepares it
     * asynchronously, and playback and polling begin in onPrepared. Exceptions from these calls
     * are logged and answered with a stop broadcast.
     */
    public final void playUrl(String audioUrl) {
        if (!StringsKt.isBlank(audioUrl)) {
            try {
                // The startsWith check matches both http and https; local paths skip the network
                // check.
                if (audioUrl.startsWith("http") && !NetworkHelper.INSTANCE.isNetworkAvailable(this)) {
                    this.pausePlayer();
                    // This service's own receiver also handles this stop broadcast and runs
                    // stopPlayer.
                    this.sendBroadcast(new Intent("action.ringtone.stop"));
                    ToastUtils.show(this, "当前网络不可用，请检查网络");
                } else {
                    MediaPlayer player = this.mediaPlayer;
                    if (player != null) {
                        // reset returns the player to the idle state, which setDataSource requires
                        // whatever state the player was in.
                        player.reset();
                        player.setDataSource(audioUrl);
                        player.prepareAsync();
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public final void onPrepared(MediaPlayer mp) {
                                player.start();
                                // The poll starts only if none exists, so a new track reuses a
                                // running subscription.
                                if (progressDisposable == null) {
                                    // polls the playback position every 500 ms
                                    progressDisposable = 
                                        Flowable.interval(0L, 500L, TimeUnit.MILLISECONDS).onBackpressureDrop().subscribeOn(Schedulers.io()).subscribe(tick -> currentPosition = player.getCurrentPosition());
                                }

                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Listeners receive the same stop broadcast as in the no-network case.
                Logger.debug(e);
                this.sendBroadcast(new Intent("action.ringtone.stop"));
            }

        }
    }

    /**
     * Pauses only a playing player, so a paused or prepared one is left alone. Returns the player,
     * null when there is none, or Unit after a logged exception; the callers in this service
     * ignore the value.
     */
    public final Object pausePlayer() {
        Object result=null;
        try {
            result = this.mediaPlayer;
            if (result != null) {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.pause();
                }
            }

            return result;
        } catch (Exception e) {
            Logger.debug(e);
            return Unit.INSTANCE;
        }
    }

    /**
     * Exceptions from reset and stop are logged, and the poll is then disposed and cleared in
     * every case. The player stays allocated for playUrl to reuse.
     */
    public final void stopPlayer() {
        try {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.reset();
                this.mediaPlayer.stop();
            }
        } catch (Exception e) {
            Logger.debug(e);
        }

        Disposable disposable = this.progressDisposable;
        if (disposable != null) {
            disposable.dispose();
        }

        this.progressDisposable = null;
    }

    /**
     * Calls start without checking the player's state. Returns Unit on success or after a logged
     * exception, and null when there is no player.
     */
    public final Unit resumePlayer() {
        Unit result =null;
        try {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.start();
                result = Unit.INSTANCE;
            }
        } catch (Exception e) {
            Logger.debug(e);
            result = Unit.INSTANCE;
        }

        return result;
    }



    /**
     * Static accessors for the running flag and the last polled position, usable without a service
     * instance.
     */
    public static final class Companion {
        public Companion() {
        }

        /**
         * Delegates to the no-argument constructor; the marker argument is unused.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isServiceRunning() {
            return RingtonePlayService.serviceRunning;
        }

        public final int getCurrentPosition() {
            return RingtonePlayService.currentPosition;
        }

        /**
         * While the poll runs, its next tick overwrites any value set here.
         */
        public final void setCurrentPosition(int position) {
            RingtonePlayService.currentPosition = position;
        }
    }
}
