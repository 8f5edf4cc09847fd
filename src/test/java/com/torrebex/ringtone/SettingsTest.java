/*
 * Checks the settings tab of MainActivity: the header naming the default sounds, its play buttons,
 * the entries loaded from the server, the links to pages, the exit from privacy settings and
 * review mode. setUp starts the local server, installs the media store provider, marks consent as
 * given and grants storage, so each test can open the main screen straight away. settingsPage()
 * then selects tab 1 and idles. Default sounds are set through RingtoneManager to rows made by
 * media(), and the tests read their _data paths back. Rendering is native on a fixed 360 by 640 dp
 * screen so that Screens.shot can capture it.
 */
package com.torrebex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.demo.kuky.thirdadpart.AdAgreePrivacyStrategySettingsActivity;
import com.torrebex.ringtone.ui.activity.LocalSongsActivity;
import com.torrebex.ringtone.ui.activity.MainActivity;
import com.torrebex.ringtone.ui.activity.WebDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import app.dialog.PermissionDialog;
import app.util.PrefUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {
    /**
     * Robolectric's application, used for preferences, permissions, the content resolver and sent
     * broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        MediaStoreProvider.install();
        // the user agreed to the consent dialog at the first start
        PrefUtils.putBoolean(app, "dialog_has_agreed", true);
        // Tests that need the permission dialog deny these again themselves.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    private Uri media(String title) {
        // Inserts an audio row whose _data is built from the title, so a title X gives
        // /sdcard/Ringtones/X.mp3, and returns the row's content URI for
        // setActualDefaultRingtoneUri.
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("_data", "/sdcard/Ringtones/" + title + ".mp3");
        return app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static MainActivity settingsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(1).select();
        // Tab 1 is the settings page; the long idle lets its header and its list from the server
        // load.
        Screens.idle(1500);
        return main;
    }

    @Test
    public void headerShowsTheDefaultSounds() throws Exception {
        // Each of the three types gets its own row with a different title, so every header name
        // can be told apart.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, media("晨光"));
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, media("起床号"));
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, media("叮咚"));
        MainActivity main = settingsPage();
        Screens.shot(main, "settings");
        assertEquals("晨光", ((TextView) main.findViewById(R.id.ringtoneName)).getText().toString());
        assertEquals("起床号", ((TextView) main.findViewById(R.id.alarmName)).getText().toString());
        assertEquals("叮咚", ((TextView) main.findViewById(R.id.notificationName)).getText().toString());
        // The message row shows the notification sound's name, since no separate message default
        // is set.
        assertEquals("叮咚", ((TextView) main.findViewById(R.id.messageName)).getText().toString());
    }

    private static int icon(ImageView view) {
        // Icons are compared by the drawable resource id the shadow recorded, not by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playTogglesItsIconAndTheService() {
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, media("起床号"));
        MainActivity main = settingsPage();
        ImageView play = main.findViewById(R.id.alarmPlay);
        // Play goes out as a broadcast rather than a service start; the last broadcast sent is the
        // one checked.
        play.performClick();
        Screens.idle(200);
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("action.ringtone.play", sent.getAction());
        // The extra carries the alarm row's _data path exactly as media() built it.
        assertEquals("/sdcard/Ringtones/起床号.mp3", sent.getStringExtra("param.ringtone.audio.url"));
        assertEquals(R.drawable.ic_pause_circle_outline_24dp, icon(play));
        // A second click on the same button pauses and switches the icon back.
        play.performClick();
        Screens.idle(200);
        sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("action.ringtone.pause", sent.getAction());
        assertEquals(R.drawable.ic_play_circle_outline_24dp, icon(play));
    }

    @Test
    public void changeGoesToTheHomePage() {
        MainActivity main = settingsPage();
        // Change on a row must switch the main pager to page 0, the home list.
        main.findViewById(R.id.notificationChange).performClick();
        Screens.idle(200);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.mainPager)).getCurrentItem());
    }

    @Test
    public void adsListShowsTheServersEntriesWhichOpenTheirPages() {
        MainActivity main = settingsPage();
        RecyclerView list = main.findViewById(R.id.settingsList);
        // There is one extra row ahead of the four entries from the server, so the entries start
        // at adapter position 1.
        assertEquals(1 + 4, list.getAdapter().getItemCount());
        // View holders exist only for rows that have been laid out, so the list is scrolled and
        // idled before asking for them.
        list.scrollToPosition(4);
        Screens.idle(200);
        View web = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("高清壁纸", ((TextView) web.findViewById(R.id.tvAdTitle)).getText().toString());
        // The first entry opens WebDetailsActivity with its page as the url extra; the second
        // starts an activity whose data is a market URI.
        web.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8731/pages/wallpaper.html", page.getStringExtra("url"));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("market://details?id=com.example.weather", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void entriesOpenTheirPages() {
        MainActivity main = settingsPage();
        // The privacy policy and the user agreement both open WebDetailsActivity; one is checked
        // by its title extra and the other by its url extra.
        main.findViewById(R.id.privacyPolicy).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("隐私政策", page.getStringExtra("title"));
        main.findViewById(R.id.userAgreement).performClick();
        page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://config.example/myconfig.useragreement.txt", page.getStringExtra("url"));
        main.findViewById(R.id.localSongs).performClick();
        assertEquals(LocalSongsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Contact us opens a dialog rather than an activity, and the dialog's message holds the
        // support mail address.
        main.findViewById(R.id.contactUs).performClick();
        TextView contact = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(contact.getText().toString().contains("support@mail.example"));
    }

    @Test
    public void disagreeInPrivacySettingsClosesTheAppsActivities() {
        MainActivity main = settingsPage();
        // The click only records the started intent, so the privacy activity is built from it by
        // hand.
        main.findViewById(R.id.privacySettings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        AdAgreePrivacyStrategySettingsActivity privacy =
                Robolectric.buildActivity(AdAgreePrivacyStrategySettingsActivity.class, next).setup().get();
        // the app exits after closing its activities: the exit is refused here so that the test JVM lives on
        int[] exit = {-1};
        // The current manager is kept so it can be restored in finally, and later tests run with
        // the JVM's usual checks.
        SecurityManager before = System.getSecurityManager();
        // Allows every permission check and refuses only exit, recording its status first; the
        // status starts at -1, so a click that never calls exit fails the assertion.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit refused");
            }
        });
        // The refusal surfaces as a SecurityException thrown out of the click, and it is swallowed
        // here.
        try {
            privacy.findViewById(R.id.tvDisagree).performClick();
        } catch (SecurityException refused) {
        } finally {
            System.setSecurityManager(before);
        }
        // Status 0 shows that exit was called, and both activities finishing shows that they were
        // closed.
        assertEquals(0, exit[0]);
        assertTrue(main.isFinishing());
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void firstVisitAsksForStorageOnce() {
        // Denied again, so the settings page has to ask.
        shadowOf(app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, media("晨光"));
        MainActivity main = settingsPage();
        // The dialog is a child of the second fragment in the activity's manager and is tagged
        // permission.
        PermissionDialog dialog = (PermissionDialog) main.getSupportFragmentManager().getFragments().get(1)
                .getChildFragmentManager().findFragmentByTag("permission");
        dialog.getDialog().findViewById(R.id.dialog_confirm).performClick();
        Screens.answerPermissions(main, true);
        // After the grant, the header reads the media store and shows the ringtone's title.
        assertEquals("晨光", ((TextView) main.findViewById(R.id.ringtoneName)).getText().toString());

        // Denied once more: the second visit must still show no dialog, so the page remembers that
        // it already asked and does not only check whether the permission is held.
        shadowOf(app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        MainActivity again = settingsPage();
        assertNull(again.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager().findFragmentByTag("permission"));
    }

    @Test
    public void currentSoundsAreHiddenInReviewMode() {
        // setAgreed(true) turns on the mode under test; finally switches it off again so that
        // later tests start without it.
        RingtoneApplication.setAgreed(true);
        try {
            MainActivity main = settingsPage();
            // The current sounds block fake_hide is gone, while privacy settings stays visible.
            assertEquals(View.GONE, main.findViewById(R.id.fake_hide).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.privacySettings).getVisibility());
        } finally {
            RingtoneApplication.setAgreed(false);
        }
    }
}

