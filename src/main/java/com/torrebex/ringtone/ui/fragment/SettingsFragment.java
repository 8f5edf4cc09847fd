/*
 * Shows a settings page as a header view placed above a list of ads. The header names the current
 * default ringtone, alarm and notification sounds, lets each be previewed, and links to local
 * songs, two policy pages, privacy settings and a contact dialog. The adapter, header and playback
 * receiver are built lazily on first use; initViews registers the receiver, attaches adapter and
 * header and starts the ad download, while initData wires the header's click handlers. Sound names
 * are filled in by bindSongInfo, reached through the one-time permission flow each time the page
 * becomes visible, or when a SetRingtoneSuccessEvent arrives on the bus. Four play flags record
 * which preview is playing, refreshPlayIcons redraws the buttons from them, and playback itself is
 * requested by broadcast.
 */
package com.torrebex.ringtone.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrebex.ringtone.RingtoneApplication;
import com.torrebex.ringtone.entity.ChangeRingtoneEvent;
import com.torrebex.ringtone.entity.PermissionItem;
import com.torrebex.ringtone.entity.SetRingtoneSuccessEvent;
import com.torrebex.ringtone.entity.ringtone.SettingAd;
import com.torrebex.ringtone.service.RingtonePlayService;
import com.torrebex.ringtone.ui.activity.LocalSongsActivity;
import com.torrebex.ringtone.ui.activity.WebDetailsActivity;
import com.demo.kuky.thirdadpart.AdAgreePrivacyStrategySettingsActivity;
import com.google.gson.Gson;

import app.ads.privacy.listener.AgreementCallback;
import d.h.a.a.util.ActivityStack;
import d.h.a.a.util.ResultCallback;
import d.h.a.a.util.RxBus;
import app.base.BaseFragment;
import app.util.AssetReader;
import app.util.Logger;
import app.util.PrefUtils;
import app.util.ToastUtils;
import app.ringtone.AppConfig;
import app.ringtone.ResourceIds;
import app.adapter.SettingAdAdapter;
import app.helpers.RingtoneHelper;
import app.network.RetrofitManager;
import app.dialog.PermissionDialog;

import io.reactivex.functions.Consumer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class SettingsFragment extends BaseFragment {
    public static final Companion companion = new Companion();

    /**
     * True while the ringtone row's preview is playing. Set by toggleFirstPlay, and cleared when
     * another row starts playing or by resetPlayStates.
     */
    public boolean isFirstPlaying;

    /**
     * Same as isFirstPlaying, for the alarm row.
     */
    public boolean isSecondPlaying;

    /**
     * Built on the first getAdapter call with an empty list. The provider calls requireContext, so
     * the fragment must be attached by then.
     */
    public final Lazy adapter = LazyKt.lazy(new AdapterProvider());

    /**
     * Inflated on the first getHeader call against the settings RecyclerView. The fragment's
     * content view must already exist when this runs.
     */
    public final Lazy header = LazyKt.lazy(new HeaderViewProvider());

    /**
     * Play flag for the notification row.
     */
    public boolean isThirdPlaying;

    /**
     * Created in the constructor but lazy, so the receiver object is only built when initViews
     * first reads it to register it.
     */
    public final Lazy playReceiver;

    /**
     * Play flag for the message row.
     */
    public boolean isFourthPlaying;

    /**
     * Adds a storage item only when write or read access is missing. Below API 23 hasPermission
     * reports both as held, so the list stays empty and the names are bound directly.
     */
    public final void requestStoragePermission() {
        Context requireContext = requireContext();
        // This flag is read before the dialog branch because that branch sets it to true as soon
        // as the dialog is shown, whatever the user later answers.
        boolean dialogShown = PrefUtils.getBoolean(requireContext, "com.ringtone.settings.has_show_dialog", false);
        ArrayList<PermissionItem> list = new ArrayList<>();
        if (!hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") || !hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
            String title = getString(com.torrebex.ringtone.R.string.permission_storage_title);
            String description = getString(com.torrebex.ringtone.R.string.permission_storage_description);
            ArrayList<String> permissions = CollectionsKt.arrayListOf(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
            list.add(new PermissionItem(title, description, permissions));
        }
        // The permission dialog is offered only once; afterwards the song info is bound directly.
        if (!list.isEmpty() && !dialogShown) {
            // On grant the sound names are bound. On denial only a toast appears, and the names
            // stay unbound until a later visit or a set-ringtone event.
            final PermissionDialog dialog = PermissionDialog.factory.newInstance(list, true);
            dialog.setCallback(new ResultCallback() {
                @Override
                public void onGranted() {
                    SettingsFragment.bindSongInfoOf(SettingsFragment.this);
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    // The toast uses the application instance rather than the fragment's context.
                    Context instance = RingtoneApplication.companion.getInstance();
                    String string = dialog.getString(com.torrebex.ringtone.R.string.permission_storage_denied);
                    ToastUtils.show(instance, string);
                }
            });

            FragmentManager childFragmentManager = SettingsFragment.this.getChildFragmentManager();
            // Shown through the child fragment manager with the tag "permission", so the dialog
            // belongs to this fragment.
            dialog.showSafely(childFragmentManager, "permission");

            Context requireContext2 = SettingsFragment.this.requireContext();
            // Stored right after showing, not after the user answers, so dismissing the dialog
            // also counts as shown.
            PrefUtils.putBoolean(requireContext2, "com.ringtone.settings.has_show_dialog", true);
        } else {
            // Reached when no permission is missing or the dialog was already shown once.
            // bindSongInfo then runs even if access is still denied, and loadSongInfo's catch
            // supplies blank values.
            SettingsFragment.this.bindSongInfo();
        }
    }

    /**
     * Both buttons do nothing but dismiss, through the static helpers below. The builder takes
     * getContext() here, unlike the other methods, which use requireContext().
     */
    public final void showContactDialog() {
        Context context = getContext();
        new AlertDialog.Builder(context).setTitle("联系我们").setMessage("我们的官方邮箱是：support@mail.example，在使用软件过程中遇到任何问题都可以随时与我们取得联系~").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismissPositiveDialog(dialogInterface, i);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismissNegativeDialog(dialogInterface, i);
            }
        }).create().show();
    }

    /**
     * Forces the lazy adapter; later calls return the same instance.
     */
    public final SettingAdAdapter getAdapter() {
        return (SettingAdAdapter) this.adapter.getValue();
    }

    /**
     * Forces the lazy header; each findViewById in this class goes through this single inflated
     * view.
     */
    public final View getHeader() {
        return (View) this.header.getValue();
    }

    /**
     * Forces the lazy receiver, so registering and unregistering use the same object.
     */
    public final BroadcastReceiver getPlayReceiver() {
        return (BroadcastReceiver) this.playReceiver.getValue();
    }

    @Override
    public int getLayoutId() {
        return com.torrebex.ringtone.R.layout.fragment_setting;
    }

    // Title and location of the default sound of the given type; two empty strings when unknown.
    public final ArrayList<String> loadSongInfo(int type) {
        // Picks a branch by the scheme and substrings of the default sound's URI. Content URIs are
        // resolved by the helper from their last path segment; file URIs are parsed locally.
        ArrayList<String> c;
        try {
            RingtoneHelper ringtoneHelper = RingtoneHelper.INSTANCE;
            Context requireContext = requireContext();
            // type is one of the RingtoneManager TYPE_* constants passed in by bindSongInfo.
            Uri defaultRingtoneUri = ringtoneHelper.getDefaultRingtoneUri(requireContext, type);
            if (defaultRingtoneUri == null) {
                c = CollectionsKt.arrayListOf(new String[]{"", ""});
            } else {
                if (StringsKt.startsWith(defaultRingtoneUri.toString(), "content://", false) && StringsKt.contains(defaultRingtoneUri.toString(), "internal", false)) {
                    Context requireContext2 = requireContext();
                    List<String> segments = StringsKt.split(defaultRingtoneUri.toString(), new String[]{"/"}, false, 0);
                    c = ringtoneHelper.getRingtoneTitleAndPath(requireContext2, CollectionsKt.last(segments), true);
                } else if (StringsKt.startsWith(defaultRingtoneUri.toString(), "content://", false) && StringsKt.contains(defaultRingtoneUri.toString(), "external", false)) {
                    Context requireContext3 = requireContext();
                    List<String> segments2 = StringsKt.split(defaultRingtoneUri.toString(), new String[]{"/"}, false, 0);
                    c = ringtoneHelper.getRingtoneTitleAndPath(requireContext3, CollectionsKt.last(segments2), false);
                } else if (StringsKt.startsWith(defaultRingtoneUri.toString(), "file://", false)) {
                    List<String> nameParts = StringsKt.split(CollectionsKt.last(StringsKt.split(defaultRingtoneUri.toString(), new String[]{"/"}, false, 0)), new String[]{"."}, false, 0);
                    if (StringsKt.contains(CollectionsKt.first(nameParts), "_", false)) {
                        nameParts = StringsKt.split(CollectionsKt.first(nameParts), new String[]{"_"}, false, 0);
                    }
                    c = CollectionsKt.arrayListOf(new String[]{URLDecoder.decode(CollectionsKt.first(nameParts), "utf-8"), URLDecoder.decode(defaultRingtoneUri.toString(), "utf-8")});
                } else {
                    c = CollectionsKt.arrayListOf(new String[]{"", ""});
                }
            }
        } catch (Exception unused) {
            c = CollectionsKt.arrayListOf(new String[]{"", ""});
        }
        return c;
    }

    /**
     * Rebinds the names only when write storage access is held or the device is below API 23.
     * Otherwise the rows keep their previous text.
     */
    public static final void onRingtoneSetSuccess(SettingsFragment settingsFragment, SetRingtoneSuccessEvent setRingtoneSuccessEvent) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(settingsFragment.requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            settingsFragment.bindSongInfo();
        }
    }

    public static final void dismissPositiveDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    public static final void dismissNegativeDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Clears all four flags without redrawing. refreshPlayIcons must follow for the buttons to
     * match.
     */
    public final void resetPlayStates() {
        this.isFirstPlaying = false;
        this.isSecondPlaying = false;
        this.isThirdPlaying = false;
        this.isFourthPlaying = false;
    }

    /**
     * Throws th unchanged. The cast to T is unchecked and erased, so a checked exception passes
     * through without a throws clause. The RuntimeException return type only lets callers write
     * "throw rethrowUnchecked(th)"; the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Loads three sound entries and fills four rows, with the notification entry used for both the
     * notification and message rows. A blank title shows the fixed unknown label. Each play
     * listener captures the list loaded here, so a changed default is only picked up when this
     * runs again.
     */
    public final void bindSongInfo() {
        final ArrayList<String> loadSongInfo = loadSongInfo(RingtoneManager.TYPE_RINGTONE);
        ((TextView) getHeader().findViewById(ResourceIds.ringtoneName)).setText(StringsKt.isBlank(CollectionsKt.first(loadSongInfo)) ? "未知" : CollectionsKt.first(loadSongInfo));
        ((ImageView) getHeader().findViewById(ResourceIds.ringtonePlay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment.onFirstPlayClick(SettingsFragment.this, loadSongInfo, view);
            }
        });
        // The alarm row follows the same pattern as the ringtone row and drives the second play
        // flag.
        final ArrayList<String> loadSongInfo2 = loadSongInfo(RingtoneManager.TYPE_ALARM);
        ((TextView) getHeader().findViewById(ResourceIds.alarmName)).setText(StringsKt.isBlank(CollectionsKt.first(loadSongInfo2)) ? "未知" : CollectionsKt.first(loadSongInfo2));
        ((ImageView) getHeader().findViewById(ResourceIds.alarmPlay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment.onSecondPlayClick(SettingsFragment.this, loadSongInfo2, view);
            }
        });
        // One notification lookup feeds both the notification row (third flag) and the message row
        // (fourth flag).
        final ArrayList<String> loadSongInfo3 = loadSongInfo(RingtoneManager.TYPE_NOTIFICATION);
        ((TextView) getHeader().findViewById(ResourceIds.notificationName)).setText(StringsKt.isBlank(CollectionsKt.first(loadSongInfo3)) ? "未知" : CollectionsKt.first(loadSongInfo3));
        ((TextView) getHeader().findViewById(ResourceIds.messageName)).setText(StringsKt.isBlank(CollectionsKt.first(loadSongInfo3)) ? "未知" : CollectionsKt.first(loadSongInfo3));
        ((ImageView) getHeader().findViewById(ResourceIds.notificationPlay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment.onThirdPlayClick(SettingsFragment.this, loadSongInfo3, view);
            }
        });
        ((ImageView) getHeader().findViewById(ResourceIds.messagePlay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment.onFourthPlayClick(SettingsFragment.this, loadSongInfo3, view);
            }
        });
    }

    /**
     * Static bridges used by the header listeners. The view argument is ignored, and the captured
     * list is forwarded to the matching toggle.
     */
    public static final void onFirstPlayClick(SettingsFragment settingsFragment, ArrayList arrayList, View view) {
        settingsFragment.toggleFirstPlay(arrayList);
    }

    public static final void onSecondPlayClick(SettingsFragment settingsFragment, ArrayList arrayList, View view) {
        settingsFragment.toggleSecondPlay(arrayList);
    }

    public static final void onThirdPlayClick(SettingsFragment settingsFragment, ArrayList arrayList, View view) {
        settingsFragment.toggleThirdPlay(arrayList);
    }

    public static final void onFourthPlayClick(SettingsFragment settingsFragment, ArrayList arrayList, View view) {
        settingsFragment.toggleFourthPlay(arrayList);
    }

    /**
     * Starts the local songs screen through BaseFragment's navigateTo.
     */
    public static final void openLocalSongs(SettingsFragment settingsFragment, View view) {
        settingsFragment.navigateTo(LocalSongsActivity.class);
    }

    /**
     * Opens a fixed privacy policy page in the web details screen under a fixed title.
     */
    public static final void openPrivacyPolicy(SettingsFragment settingsFragment, View view) {
        WebDetailsActivity.Navigator navigator = WebDetailsActivity.navigator;
        Context requireContext = settingsFragment.requireContext();
        navigator.start(requireContext, "http://cdn.config-host.example/privacy.html", "\u9690\u79c1\u653f\u7b56");
    }

    /**
     * Unlike the privacy policy, the page address comes from AppConfig's config URL.
     */
    public static final void openUserAgreement(SettingsFragment settingsFragment, View view) {
        WebDetailsActivity.Navigator navigator = WebDetailsActivity.navigator;
        Context requireContext = settingsFragment.requireContext();
        navigator.start(requireContext, AppConfig.instance.getConfigUrl(), "\u7528\u6237\u534f\u8bae");
    }

    /**
     * Starts the privacy settings screen, then installs a static callback on its companion.
     * Choosing to disagree finishes every activity tracked by ActivityStack and ends the process.
     */
    public static final void openPrivacySettings(SettingsFragment settingsFragment, View view) {
        settingsFragment.requireContext().startActivity(new Intent(settingsFragment.requireContext(), AdAgreePrivacyStrategySettingsActivity.class));
        // startActivity only queues the launch, so this callback is in place before the new screen
        // runs on the main thread.
        AdAgreePrivacyStrategySettingsActivity.companion.setAgreementCallback(new AgreementCallback() {
            @Override
            public void onDisagree() {
                ActivityStack.finishAll();
                System.exit(0);
                // System.exit does not return normally, so this throw is not expected to run.
                throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
            }
        });
    }

    public static final void onContactClick(SettingsFragment settingsFragment, View view) {
        settingsFragment.showContactDialog();
    }

    /**
     * Below API 23 permissions are granted at install time, so this returns true without checking.
     */
    public final boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public final void sendPauseBroadcast() {
        // Implicit broadcast with no extras. This fragment's own receiver is registered for the
        // same action in initViews.
        requireContext().sendBroadcast(new Intent("action.ringtone.pause"));
    }

    /**
     * Alarm-row counterpart of toggleFirstPlay, working on isSecondPlaying.
     */
    public final void toggleSecondPlay(ArrayList<String> arrayList) {
        if (StringsKt.isBlank(CollectionsKt.last(arrayList))) {
            sendPauseBroadcast();
            return;
        }
        boolean playing = !this.isSecondPlaying;
        this.isSecondPlaying = playing;
        if (playing) {
            playRingtoneUrl(CollectionsKt.last(arrayList));
            this.isFirstPlaying = false;
            this.isThirdPlaying = false;
            this.isFourthPlaying = false;
        } else {
            sendPauseBroadcast();
        }
        refreshPlayIcons();
    }

    /**
     * arrayList is a loadSongInfo result whose last entry is the sound's location. A blank
     * location only broadcasts a pause and leaves the flags and icons alone. Otherwise the flag
     * flips: starting playback clears the other three so at most one stays set, and stopping
     * broadcasts a pause. For example, with the ringtone playing, tapping the ringtone again
     * leaves all four flags false.
     */
    public final void toggleFirstPlay(ArrayList<String> arrayList) {
        if (StringsKt.isBlank(CollectionsKt.last(arrayList))) {
            sendPauseBroadcast();
            return;
        }
        boolean playing = !this.isFirstPlaying;
        this.isFirstPlaying = playing;
        if (playing) {
            playRingtoneUrl(CollectionsKt.last(arrayList));
            this.isSecondPlaying = false;
            this.isThirdPlaying = false;
            this.isFourthPlaying = false;
        } else {
            sendPauseBroadcast();
        }
        refreshPlayIcons();
    }

    /**
     * Message-row counterpart of toggleFirstPlay, working on isFourthPlaying.
     */
    public final void toggleFourthPlay(ArrayList<String> arrayList) {
        if (StringsKt.isBlank(CollectionsKt.last(arrayList))) {
            sendPauseBroadcast();
            return;
        }
        boolean playing = !this.isFourthPlaying;
        this.isFourthPlaying = playing;
        if (playing) {
            playRingtoneUrl(CollectionsKt.last(arrayList));
            this.isFirstPlaying = false;
            this.isSecondPlaying = false;
            this.isThirdPlaying = false;
        } else {
            sendPauseBroadcast();
        }
        refreshPlayIcons();
    }

    /**
     * Notification-row counterpart of toggleFirstPlay, working on isThirdPlaying.
     */
    public final void toggleThirdPlay(ArrayList<String> arrayList) {
        if (StringsKt.isBlank(CollectionsKt.last(arrayList))) {
            sendPauseBroadcast();
            return;
        }
        boolean playing = !this.isThirdPlaying;
        this.isThirdPlaying = playing;
        if (playing) {
            playRingtoneUrl(CollectionsKt.last(arrayList));
            this.isFirstPlaying = false;
            this.isSecondPlaying = false;
            this.isFourthPlaying = false;
        } else {
            sendPauseBroadcast();
        }
        refreshPlayIcons();
    }

    /**
     * Maps the flags to buttons: first to ringtone, second to alarm, third to notification, fourth
     * to message. A set flag shows the pause icon, a clear flag shows the play icon.
     */
    public final void refreshPlayIcons() {
        ((ImageView) getHeader().findViewById(ResourceIds.ringtonePlay)).setImageResource(this.isFirstPlaying ? com.torrebex.ringtone.R.drawable.ic_pause_circle_outline_24dp : com.torrebex.ringtone.R.drawable.ic_play_circle_outline_24dp);
        ((ImageView) getHeader().findViewById(ResourceIds.alarmPlay)).setImageResource(this.isSecondPlaying ? com.torrebex.ringtone.R.drawable.ic_pause_circle_outline_24dp : com.torrebex.ringtone.R.drawable.ic_play_circle_outline_24dp);
        ((ImageView) getHeader().findViewById(ResourceIds.notificationPlay)).setImageResource(this.isThirdPlaying ? com.torrebex.ringtone.R.drawable.ic_pause_circle_outline_24dp : com.torrebex.ringtone.R.drawable.ic_play_circle_outline_24dp);
        ((ImageView) getHeader().findViewById(ResourceIds.messagePlay)).setImageResource(this.isFourthPlaying ? com.torrebex.ringtone.R.drawable.ic_pause_circle_outline_24dp : com.torrebex.ringtone.R.drawable.ic_play_circle_outline_24dp);
    }

    /**
     * Starts RingtonePlayService only when its companion reports it is not running, then
     * broadcasts a play request. A blank url becomes a pause broadcast instead.
     */
    public final void playRingtoneUrl(String url) {
        if (StringsKt.isBlank(url)) {
            sendPauseBroadcast();
            return;
        }
        if (!RingtonePlayService.companion.isServiceRunning()) {
            requireContext().startService(new Intent(requireContext(), RingtonePlayService.class));
        }
        Context requireContext = requireContext();
        Intent intent = new Intent("action.ringtone.play");
        intent.putExtra("param.ringtone.audio.url", url);
        // The category extra tags the request with the settings string, the same prefix used by
        // the preference key above.
        intent.putExtra("param.ringtone.audio.category", "com.ringtone.settings");
        requireContext.sendBroadcast(intent);
    }

    // Loads the ad list from the url in ringtone_url_configs.json and shows it after a short delay.
    public final void loadSettingAds() {
        try {
            Context requireContext = requireContext();
            // The asset is read and parsed on the calling thread, which is the main thread when
            // initViews calls this.
            JSONObject jSONObject = new JSONObject(AssetReader.readAssetText(requireContext, "ringtone_url_configs.json"));
            // optString gives an empty string for a missing key, so the request is skipped when
            // the key is absent or empty.
            String optString = jSONObject.optString("setting_ad_url");
            if (optString == null) {
                optString = "";
            }
            if (!TextUtils.isEmpty(optString)) {
                // enqueue runs the request on OkHttp's worker threads, so both callbacks run off
                // the main thread.
                RetrofitManager.INSTANCE.createHttpClient().newCall(new Request.Builder().url(optString).build()).enqueue(new Callback() {
                    // Called on the main thread, so the new Handler binds to the main looper and
                    // the list is replaced 500 ms later on that thread.
                    public static final void postAdUpdate(SettingsFragment settingsFragment, List list) {
                        new Handler().postDelayed(() -> applyAdData(settingsFragment, list), 500L);
                    }

                    public static final void applyAdData(SettingsFragment settingsFragment, List list) {
                        // The cast holds because Gson builds an ArrayList for a List target type.
                        SettingsFragment.adapterOf(settingsFragment).replaceData((ArrayList) list);
                    }

                    @Override
                    public void onFailure(Call call, IOException iOException) {
                        // On failure the error is only logged, and the adapter keeps whatever list
                        // it already holds.
                        Logger.error("call ads fail");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // body.string() reads the whole response into memory and can only be
                        // consumed once.
                        ResponseBody body = response.body();
                        String str = null;
                        if (body != null) {
                            str = body.string();
                        }
                        if (str != null) {
                            final SettingsFragment settingsFragment = SettingsFragment.this;
                            try {
                                // A non-array or malformed body throws inside this try and is only
                                // logged. An empty body makes Gson return null, which is skipped
                                // below.
                                Object ads = new Gson().fromJson(str, new AdListTypeToken().getType());
                                if (ads != null) {
                                    final List list = (List) ads;
                                    // If the fragment is detached by the time the response
                                    // arrives, requireActivity throws IllegalStateException, which
                                    // the catch below logs.
                                    settingsFragment.requireActivity().runOnUiThread(() -> postAdUpdate(settingsFragment, list));
                                }
                            } catch (Exception e) {
                                Logger.debug(e);
                            }
                        }
                    }
                });
            }
        } catch (Throwable th) {
            // Asset or JSON errors are rethrown as they are, without being wrapped.
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(getPlayReceiver());
        sendPauseBroadcast();
        RxBus.getInstanceLazy().unregister(this);
    }

    @Override
    public void initListeners() {
        final RxBus instanceLazy = RxBus.getInstanceLazy();
        final SettingsFragment settingsFragment = this;
        instanceLazy.register(settingsFragment, SetRingtoneSuccessEvent.class, new Consumer<SetRingtoneSuccessEvent>() {
            @Override
            public void accept(SetRingtoneSuccessEvent setRingtoneSuccessEvent) {
                SettingsFragment.onRingtoneSetSuccess(settingsFragment, setRingtoneSuccessEvent);
            }
        }, null, null);
    }

    @Override
    public void initViews(View view, Bundle bundle) {
        Context requireContext = requireContext();
        BroadcastReceiver playReceiver = getPlayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.ringtone.play");
        intentFilter.addAction("action.ringtone.pause");
        intentFilter.addAction("action.ringtone.play.next");
        requireContext.registerReceiver(playReceiver, intentFilter);
        ((RecyclerView) getContentView().findViewById(ResourceIds.settingsList)).setAdapter(getAdapter());
        getAdapter().addHeaderView(getHeader());
        View fakeHide = getHeader().findViewById(ResourceIds.fake_hide);
        // Checked once here: the view is gone when isAgreed is true and visible otherwise, and it
        // does not update later.
        fakeHide.setVisibility(RingtoneApplication.companion.isAgreed() ? View.GONE : View.VISIBLE);
        loadSettingAds();
    }

    @Override
    public void initData() {
        ((TextView) getHeader().findViewById(ResourceIds.ringtoneChange)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the four change buttons posts the same ChangeRingtoneEvent(true),
                // whichever row was tapped.
                SettingsFragment.changeRingtoneOne(view);
            }
        });
        ((TextView) getHeader().findViewById(ResourceIds.alarmChange)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment.changeRingtoneTwo(view);
            }
        });
        ((TextView) getHeader().findViewById(ResourceIds.notificationChange)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment.changeRingtoneThree(view);
            }
        });
        ((TextView) getHeader().findViewById(ResourceIds.messageChange)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment.changeRingtoneFour(view);
            }
        });
        ((TextView) getHeader().findViewById(ResourceIds.localSongs)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment.openLocalSongs(SettingsFragment.this, view);
            }
        });
        ((TextView) getHeader().findViewById(ResourceIds.privacyPolicy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment.openPrivacyPolicy(SettingsFragment.this, view);
            }
        });
        ((TextView) getHeader().findViewById(ResourceIds.userAgreement)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment.openUserAgreement(SettingsFragment.this, view);
            }
        });
        ((TextView) getHeader().findViewById(ResourceIds.privacySettings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment.openPrivacySettings(SettingsFragment.this, view);
            }
        });
        ((TextView) getHeader().findViewById(ResourceIds.contactUs)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment.onContactClick(SettingsFragment.this, view);
            }
        });
        // Ads with a web address open in the web page, all others in the app market.
        final class AdItemClickListener extends Lambda implements Function2 {
            /**
             * Kotlin lambda with two parameters (position, view), as setOnItemClickListener
             * expects.
             */
            AdItemClickListener() {
                super(2);
            }

            @Override
            public Object invoke(Object obj, Object obj2) {
                // Generic Function2 entry point: it unboxes the position and forwards it to the
                // typed invoke.
                invoke(((Number) obj).intValue(), (View) obj2);
                return Unit.INSTANCE;
            }

            public final void invoke(int i, View view) {
                // A null list or a null entry is skipped silently.
                ArrayList<SettingAd> dataList = SettingsFragment.adapterOf(SettingsFragment.this).getDataList();
                if (dataList != null) {
                    SettingAd settingAd = dataList.get(i);
                    if (settingAd != null) {
                        Fragment fragment = SettingsFragment.this;
                        if (StringsKt.startsWith(settingAd.getPack(), "http://", false) || StringsKt.startsWith(settingAd.getPack(), "https://", false)) {
                            WebDetailsActivity.Navigator navigator = WebDetailsActivity.navigator;
                            Context requireContext = fragment.requireContext();
                            navigator.start(requireContext, settingAd.getPack(), settingAd.getTitle());
                            return;
                        }
                        try {
                            // Without an app that handles market links, startActivity throws
                            // ActivityNotFoundException, which is caught and shown as a toast.
                            fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + settingAd.getPack())));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(RingtoneApplication.companion.getInstance(), "未找到应用市场");
                        }
                    }
                }
            }
        }
        getAdapter().setOnItemClickListener(new AdItemClickListener());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            requestStoragePermission();
        }
    }

    /**
     * Static accessors let the inner classes and callbacks reach the private lazies through the
     * fragment.
     */
    public static final SettingAdAdapter adapterOf(SettingsFragment settingsFragment) {
        return settingsFragment.getAdapter();
    }

    public static final View rootViewOf(SettingsFragment settingsFragment) {
        return settingsFragment.getContentView();
    }

    public static final void bindSongInfoOf(SettingsFragment settingsFragment) {
        settingsFragment.bindSongInfo();
    }

    private final class AdapterProvider extends Lambda<SettingAdAdapter> implements Function0<SettingAdAdapter> {
        public AdapterProvider() {
            super(0);
        }

        @Override
        public SettingAdAdapter invoke() {
            Context requireContext = SettingsFragment.this.requireContext();
            // Starts with an empty list, which loadSettingAds later replaces.
            return new SettingAdAdapter(requireContext, new ArrayList<>());
        }
    }

    private final class HeaderViewProvider extends Lambda<View> implements Function0<View> {
        public HeaderViewProvider() {
            super(0);
        }

        @Override
        public View invoke() {
            // The RecyclerView is passed as parent only so the inflated header gets matching
            // layout params. It is not attached here; initViews adds it to the adapter as a
            // header.
            return LayoutInflater.from(SettingsFragment.this.requireContext()).inflate(com.torrebex.ringtone.R.layout.header_settings, (RecyclerView) SettingsFragment.rootViewOf(SettingsFragment.this).findViewById(ResourceIds.settingsList), false);
        }
    }

    public static final class Companion {
        public Companion() {
        }
    }

    /**
     * Builds the playback receiver with a reference to this fragment.
     */
    private final class PlayReceiverProvider extends Lambda<SettingsPlaybackReceiver> implements Function0<SettingsPlaybackReceiver> {
        public PlayReceiverProvider() {
            super(0);
        }

        @Override
        public SettingsPlaybackReceiver invoke() {
            return new SettingsPlaybackReceiver(SettingsFragment.this);
        }
    }

    public static final void changeRingtoneOne(View view) {
        RxBus.getInstanceLazy().post(new ChangeRingtoneEvent(true));
    }

    public static final void changeRingtoneTwo(View view) {
        RxBus.getInstanceLazy().post(new ChangeRingtoneEvent(true));
    }

    public static final void changeRingtoneThree(View view) {
        RxBus.getInstanceLazy().post(new ChangeRingtoneEvent(true));
    }

    public static final void changeRingtoneFour(View view) {
        RxBus.getInstanceLazy().post(new ChangeRingtoneEvent(true));
    }

    /**
     * playReceiver is assigned here rather than at its declaration. Since it is lazy, nothing is
     * built until the first read.
     */
    public SettingsFragment() {
        super();
        this.playReceiver = LazyKt.lazy(new PlayReceiverProvider());
    }

    /**
     * Static helpers that reset or redraw the play state from a bare fragment reference.
     */
    public static final void resetPlayStatesOf(SettingsFragment settingsFragment) {
        settingsFragment.resetPlayStates();
    }

    public static final void refreshPlayIconsOf(SettingsFragment settingsFragment) {
        settingsFragment.refreshPlayIcons();
    }
}
