/*
 * Drives the home list of MainActivity under Robolectric to check that downloading a ringtone, and
 * setting it as the ringtone, alarm or notification sound, work from end to end. Each test starts
 * the local server and installs the media store provider, then opens the main screen through
 * home(). The tests call the adapter's listeners directly rather than tapping rows. Robolectric
 * does not run the services the app asks for, so runDownloads() starts each queued
 * FileDownloadService by hand, and until() idles the looper until a dialog, sheet or toast
 * appears. Every activity opened is kept in the static opened list so that tearDown can destroy
 * it.
 */
package com.torrebex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torrebex.ringtone.entity.ringtone.RingtoneData;
import com.torrebex.ringtone.service.FileDownloadService;
import com.torrebex.ringtone.ui.activity.MainActivity;
import com.torrebex.ringtone.ui.fragment.RingtoneListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import app.adapter.RingtoneAdapter;
import app.dialog.RingtoneDialog;
import app.dialog.SuccessDialog;
import app.helpers.RingtoneFiles;
import app.ringtone.ResourceIds;
import app.util.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneTest {
    /**
     * Both storage permissions, granted up front by the tests that skip the permission dialog.
     */
    static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Controllers built by home(), shared by the static helpers; closeAll() empties the list after
     * each test.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Both must run before any screen opens, because the home list loads from the server and
        // ringtones are set through the media store.
        Screens.startServer();
        MediaStoreProvider.install();
    }

    @Test
    public void setFromHomeDownloadsItAndEachChoiceBecomesThatDefault() throws Exception {
        MainActivity main = home();
        RingtoneListFragment list = list(main);
        RingtoneData ringtone = adapter(list).getDataList().get(0);
        ContentValues song = new ContentValues();    // a song of the same title already on the phone
        song.put("title", ringtone.getTitle());
        song.put("mime_type", "audio/mpeg");
        // This row has a title but no _data, so the size checks in the loop below, which read each
        // default row's _data file, could not pass if the app picked a row by title alone.
        app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        // Nothing is granted in this test, so the listener first goes through the permission
        // dialog, which is answered yes.
        adapter(list).setRingtoneListener.invoke(ringtone);
        answerPermissionDialog(list, main, true);
        // The download only happens once the queued service is started by hand; the options sheet
        // is awaited after that.
        runDownloads();
        sheet(list);
        File file = new File(RingtoneFiles.getRingtonePath(main, ringtone));
        // The saved file must be exactly as long as the size the server lists in mp3sz.
        assertEquals(Long.parseLong(ringtone.getMp3sz()), file.length());

        // Each row pairs an option in the sheet with the RingtoneManager type that it must make
        // the default.
        int[][] choices = {{R.id.tvSetMobileCall, RingtoneManager.TYPE_RINGTONE},
                {R.id.tvSetAlarm, RingtoneManager.TYPE_ALARM}, {R.id.tvSetNotification, RingtoneManager.TYPE_NOTIFICATION}};
        for (int[] choice : choices) {
            // The reference comparison picks out the first row: that pass uses the sheet already
            // open after the download, and later passes reopen it through the listener.
            if (choice != choices[0]) adapter(list).setRingtoneListener.invoke(ringtone);
            sheet(list).getView().findViewById(choice[0]).performClick();
            // Waits up to 15 s for the dialog tagged success on the activity's own fragment
            // manager.
            SuccessDialog success = until(() -> (SuccessDialog) main.getSupportFragmentManager().findFragmentByTag("success"));
            // The default URI for this type must lead to a media store row with the ringtone's
            // title whose _data file has the downloaded length.
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(main, choice[1]);
            try (Cursor row = app().getContentResolver().query(uri, new String[]{"title", "_data"}, null, null, null)) {
                assertTrue(row.moveToFirst());
                assertEquals(ringtone.getTitle(), row.getString(0));
                assertEquals(file.length(), new File(row.getString(1)).length());
            }
            assertTrue(success.getDialog().isShowing());
            // The success dialog is closed, and 200 ms of idling lets it go before the next choice
            // reopens the sheet.
            success.getView().findViewById(R.id.ivClose).performClick();
            Screens.idle(200);
        }
    }

    @Test
    public void downloadSavesTheSongAndSaysWhenItIsAlreadyThere() {
        // With permissions granted up front, an item click downloads straight away without a
        // dialog.
        shadowOf(app()).grantPermissions(STORAGE);
        MainActivity main = home();
        RingtoneListFragment list = list(main);
        RingtoneData ringtone = adapter(list).getDataList().get(1);
        File file = new File(RingtoneFiles.getRingtonePath(main, ringtone));
        // A row click only downloads; it sets nothing as a default.
        adapter(list).itemClickListener.invoke(ringtone);
        runDownloads();
        // Waits for the success toast, whose text ends in the file's absolute path.
        until(() -> toast("下载歌曲成功，请查看" + file.getAbsolutePath()));
        assertEquals(Long.parseLong(ringtone.getMp3sz()), file.length());

        // The second click on a saved song only gives the exists toast; the null service check
        // holds because runDownloads already drained the first request, so no new download was
        // queued.
        adapter(list).itemClickListener.invoke(ringtone);
        assertEquals("歌曲已经存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void anEmptyFileLeftByAFailedCopyIsDownloadedAgain() throws Exception {
        shadowOf(app()).grantPermissions(STORAGE);
        MainActivity main = home();
        RingtoneListFragment list = list(main);
        RingtoneData ringtone = adapter(list).getDataList().get(2);
        File file = new File(RingtoneFiles.getRingtonePath(main, ringtone));
        file.getParentFile().mkdirs();
        // An empty file at the target path must not count as an existing download.
        assertTrue(file.createNewFile());    // what a copy that failed leaves
        adapter(list).itemClickListener.invoke(ringtone);
        runDownloads();
        until(() -> toast("下载歌曲成功，请查看" + file.getAbsolutePath()));
        // A full-length file shows that the empty one was replaced.
        assertEquals(Long.parseLong(ringtone.getMp3sz()), file.length());
    }

    @Test
    public void deniedStorageSaysSoAndLeavesNoDownloadPending() {
        // Nothing is granted here, so the item click opens the permission dialog, which is then
        // refused.
        MainActivity main = home();
        RingtoneListFragment list = list(main);
        RingtoneData ringtone = adapter(list).getDataList().get(0);
        adapter(list).itemClickListener.invoke(ringtone);
        answerPermissionDialog(list, main, false);
        assertEquals(main.getString(R.string.permission_storage_denied), ShadowToast.getTextOfLatestToast());
        // The refusal queues no download service.
        assertNull(shadowOf(app()).getNextStartedService());

        // set as ringtone afterwards still ends in the options sheet
        adapter(list).setRingtoneListener.invoke(ringtone);
        // Granting this time must still reach the options sheet, which shows that the refused
        // request does not block a later one.
        answerPermissionDialog(list, main, true);
        runDownloads();
        assertNotNull(sheet(list));
    }

    @Test
    public void failedDownloadSaysSo() {
        shadowOf(app()).grantPermissions(STORAGE);
        MainActivity main = home();
        RingtoneListFragment list = list(main);
        RingtoneData ringtone = adapter(list).getDataList().get(0);
        // Two broken addresses: one with the id part of tcurl replaced by none, and one that is an
        // empty string.
        for (String url : new String[]{ringtone.getTcurl().replace(ringtone.getId(), "none"), ""}) {
            Gson gson = new Gson();
            // The ringtone is copied through its JSON form with only tcurl changed, so its title
            // and file path stay those of a real entry.
            JsonObject json = gson.toJsonTree(ringtone).getAsJsonObject();
            json.addProperty("tcurl", url);
            RingtoneData broken = gson.fromJson(json, RingtoneData.class);
            // Reset so that until() cannot match a failure toast left by the previous address.
            ShadowToast.reset();
            adapter(list).itemClickListener.invoke(broken);
            runDownloads();
            until(() -> toast("下载失败"));
            // A failed download must leave no file at the path, not even an empty one.
            assertFalse(new File(RingtoneFiles.getRingtonePath(main, broken)).exists());
        }
        // nothing stays pending: set as ringtone afterwards ends in the options sheet
        adapter(list).setRingtoneListener.invoke(ringtone);
        // No permission dialog is answered here, since STORAGE was granted at the start of the
        // test.
        runDownloads();
        assertNotNull(sheet(list));
    }

    /** The app's bus outlives a test: the screens of one test must not hear the next one's events. */
    @After
    public void tearDown() {
        closeAll();
    }

    static void closeAll() {
        // Each activity is taken down through pause, stop and destroy, in the order Android uses.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        opened.clear();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The main screen behind the consent, its home list loaded from the stand-in. */
    static MainActivity home() {
        // The consent flag skips the first-start dialog, so the main screen opens directly.
        PrefUtils.putBoolean(app(), "dialog_has_agreed", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        MainActivity main = controller.get();
        // Returns once the list fragment exists and its adapter holds at least one item; the
        // true-or-null form is there because until() only stops on a non-null value.
        until(() -> list(main) != null && adapter(list(main)).getDataCount() > 0 ? true : null);
        return main;
    }

    static RingtoneListFragment list(MainActivity main) {
        // Returns the first RingtoneListFragment among the activity's fragments, or null while
        // none is attached, which is what home() polls on.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RingtoneListFragment) return (RingtoneListFragment) f;
        }
        return null;
    }

    static RingtoneAdapter adapter(RingtoneListFragment list) {
        // The RecyclerView is looked up by ResourceIds.rvIndex, and its adapter is cast to
        // RingtoneAdapter.
        return (RingtoneAdapter) ((RecyclerView) list.getView().findViewById(ResourceIds.rvIndex)).getAdapter();
    }

    static RingtoneDialog sheet(RingtoneListFragment list) {
        return until(() -> {
            // The sheet is a child fragment of the list, tagged rings; it counts only once its
            // dialog exists and is showing.
            RingtoneDialog sheet = (RingtoneDialog) list.getChildFragmentManager().findFragmentByTag("rings");
            return sheet != null && sheet.getDialog() != null && sheet.getDialog().isShowing() ? sheet : null;
        });
    }

    /** Agrees to (or refuses) the app's permission explanation, then answers the system's request. */
    static void answerPermissionDialog(RingtoneListFragment list, MainActivity main, boolean grant) {
        // The explanation dialog is a child of the list, tagged permission; its confirm button is
        // pressed whatever grant is, and grant only decides the system's answer.
        DialogFragment dialog = until(() -> (DialogFragment) list.getChildFragmentManager().findFragmentByTag("permission"));
        dialog.getDialog().findViewById(R.id.dialog_confirm).performClick();
        Screens.answerPermissions(main, grant);
        // 200 ms of idling lets the permission result be handled before the caller goes on.
        Screens.idle(200);
    }

    /** The system starts the download service the app asked for. */
    static void runDownloads() {
        Intent intent;
        // Drains every intent that was started, so a later getNextStartedService() sees only newer
        // ones; intents for other services are dropped without being started.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(FileDownloadService.class.getName())) {
                // Builds the service with the app's intent, then runs create() and startCommand
                // with flags 0 and start id 1 on the test thread.
                Robolectric.buildService(FileDownloadService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    static Boolean toast(String text) {
        // Returns null rather than false, since until() only stops on a non-null value.
        return text.equals(ShadowToast.getTextOfLatestToast()) ? true : null;
    }

    static <T> T until(Supplier<T> found) {
        // 150 tries with 100 ms of idling between them make up the 15 s in the error; a supplier
        // that returns false instead of null would end the wait at once.
        for (int i = 0; i < 150; i++) {
            T value = found.get();
            if (value != null) return value;
            Screens.idle(100);
        }
        throw new AssertionError("not reached in 15 s");
    }
}
