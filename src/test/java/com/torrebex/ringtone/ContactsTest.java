package com.torrebex.ringtone;

import static com.torrebex.ringtone.SetRingtoneTest.adapter;
import static com.torrebex.ringtone.SetRingtoneTest.answerPermissionDialog;
import static com.torrebex.ringtone.SetRingtoneTest.app;
import static com.torrebex.ringtone.SetRingtoneTest.home;
import static com.torrebex.ringtone.SetRingtoneTest.list;
import static com.torrebex.ringtone.SetRingtoneTest.sheet;
import static com.torrebex.ringtone.SetRingtoneTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torrebex.ringtone.entity.ringtone.RingtoneData;
import com.torrebex.ringtone.ui.activity.ContactsActivity;
import com.torrebex.ringtone.ui.activity.MainActivity;
import com.torrebex.ringtone.ui.fragment.RingtoneListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import app.dialog.SuccessDialog;
import app.helpers.RingtoneFiles;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    ContactsProvider contacts;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        MediaStoreProvider.install();
        contacts = ContactsProvider.install();
        // Storage is granted up front, so the only permission request the tests answer is the
        // contacts one.
        shadowOf(app()).grantPermissions(SetRingtoneTest.STORAGE);
    }

    /** From the home list's sheet (the song already downloaded) to its contact entry, answering the contacts request. */
    private Intent contactEntry(MainActivity main, boolean grant) throws Exception {
        RingtoneListFragment list = list(main);
        RingtoneData ringtone = adapter(list).getDataList().get(0);
        // A file at the app's own ringtone path marks the song as downloaded for the sheet; 64
        // bytes keep it non-empty.
        File file = new File(RingtoneFiles.getRingtonePath(main, ringtone));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        adapter(list).setRingtoneListener.invoke(ringtone);
        sheet(list).getView().findViewById(R.id.tvSetForSpecial).performClick();
        answerPermissionDialog(list, main, grant);
        Intent next;
        // Skip started intents with no component, such as permission requests. This returns null
        // when no screen was opened, which the denied case asserts.
        do next = shadowOf(main).getNextStartedActivity(); while (next != null && next.getComponent() == null);
        return next;
    }

    @After
    public void tearDown() {
        SetRingtoneTest.closeAll();
    }

    @Test
    public void listsContactsByInitialWithTheirRingtonesAndPickingOneSetsIt() throws Exception {
        ContentValues song = new ContentValues();
        song.put("title", "旧铃声");
        // A media row for 李四's current ringtone; its list entry should show this title.
        Uri old = app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        contacts.add("张三", "13800000001", null);
        contacts.add("李四", "13800000002", old.toString());
        contacts.add("Alice", "13800000003", null);
        MainActivity main = home();
        Intent intent = contactEntry(main, true);
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rvContacts);
        until(() -> rows.getChildCount() > 0 ? true : null);
        // Contacts are grouped by initial in A, L, Z order. 李 files under L and 张 under Z, beside
        // the Latin "Alice". An unset ringtone reads 未设置.
        assertEquals("[选择联系人] [A] [Alice] [13800000003] [未设置] [L] [李四] [13800000002] [旧铃声] "
                + "[Z] [张三] [13800000001] [未设置] ", StartApp.texts(activity.getWindow().getDecorView()));

        // Children are header A, Alice, header L, 李四, header Z, 张三, so index 5 is 张三.
        rows.getChildAt(5).performClick();
        String path = RingtoneFiles.getRingtonePath(activity, (RingtoneData) intent.getSerializableExtra("ringtone"));
        // The stored ringtone is the file URI of the downloaded song.
        assertEquals(Uri.fromFile(new File(path)).toString(), contacts.ringtoneOf("张三"));
        assertEquals("设置铃声成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The success dialog appears on the home screen only after the contacts screen has
        // finished.
        assertTrue(until(() -> (SuccessDialog) main.getSupportFragmentManager().findFragmentByTag("success")).getDialog().isShowing());
    }

    @Test
    public void noContactsShowsTheEmptyState() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ContactsActivity.companion.startWithPath(caller, "/sdcard/song.aac");
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        View empty = activity.findViewById(R.id.tvContactsEmpty);
        until(() -> empty.isShown() ? true : null);
        assertEquals("[选择联系人] [没有联系人] ", StartApp.texts(activity.getWindow().getDecorView()));
    }

    /** Below Android M the contacts permission is granted at install: picking a contact sets its ringtone. */
    @Test
    public void pickingAContactBeforeAndroidMSetsIt() {
        contacts.add("张三", "13800000001", null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ContactsActivity.companion.startWithPath(caller, "/sdcard/song.aac");
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rvContacts);
        until(() -> rows.getChildCount() > 0 ? true : null);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered only around the click, so the pre-M path skips the runtime request.
        // The finally block restores it so later code sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            // Index 1 is 张三's row, after its Z header.
            rows.getChildAt(1).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Uri.fromFile(new File("/sdcard/song.aac")).toString(), contacts.ringtoneOf("张三"));
        assertEquals("设置铃声成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedContactsPermissionSaysSo() throws Exception {
        contacts.add("张三", "13800000001", null);
        assertNull(contactEntry(home(), false));
        assertEquals("需要联系人权限才可设置，请同意", ShadowToast.getTextOfLatestToast());
    }
}
