/*
 * Prepares files and providers, then drives SplashActivity as far as it goes, saving screenshots
 * and printing the visible texts of each screen instead of asserting. Songs are fetched from the
 * local server into Music and registered with both MediaStoreProvider and Screens.media. The video
 * is given to DeviceExtractor before its store row is added, and the contacts go into
 * ContactsProvider. After the splash, a consent dialog is accepted if one shows, and the activity
 * the splash started, if any, is built from its intent.
 */
package com.torrebex.ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torrebex.ringtone.service.RingtonePlayService;
import com.torrebex.ringtone.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * The app's start under Robolectric (README): the stand-in server runs, the launcher activity opens, a first start
 * agrees to the consent dialog and grants what it asks, and the screen reached is written to target/screens/.
 * The device holds what a phone holds: two songs and a video in the media store, three contacts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LocalMediaTest.DeviceExtractor.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Screens.startServer();
        Screens.registerMedia();
        // install() returns the provider, so the songs and the video can be added to it.
        MediaStoreProvider store = MediaStoreProvider.install();
        // the stand-in's 18 s and 8 s songs as the phone's music
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        // Each row holds the server id, title, artist and length in ms; the title also names the
        // file, so the second song is saved as Rain Song.wav.
        for (String[] s : new String[][]{{"600101", "晴天", "周杰伦", "18000"}, {"600104", "Rain Song", "<unknown>", "8000"}}) {
            File song = new File(music, s[1] + ".wav");
            // The bytes are copied as they are from the server's audio path for that id.
            try (InputStream in = new URL("http://127.0.0.1:8731/audio/" + s[0] + ".wav").openStream()) {
                Files.write(song.toPath(), in.readAllBytes());
            }
            // The store row and Screens.media both get the same path and length, so they agree on
            // the duration.
            store.song(song.getPath(), s[1], s[2], Integer.parseInt(s[3]), false);
            Screens.media(song.getPath(), Integer.parseInt(s[3]));
        }
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/Trip 旅行.mp4");
        video.getParentFile().mkdirs();
        // The extractor learns the video's path before the store row refers to it; only the folder
        // is made, and no file is written.
        LocalMediaTest.DeviceExtractor.video(video.getPath());
        store.video(video.getPath(), "Trip 旅行", 6000);
        ContactsProvider contacts = ContactsProvider.install();
        contacts.add("张三", "13800000001", null);
        // The second contact has its own ringtone, a file URI pointing to the first song.
        contacts.add("李四", "13800000002", Uri.fromFile(new File(music, "晴天.wav")).toString());
        contacts.add("Alice", "13800000003", null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the system starts the service the splash asks for
        Robolectric.buildService(RingtonePlayService.class, shadowOf(splash).getNextStartedService()).create().startCommand(0, 1);
        Screens.idle(300);
        Screens.shot(splash, "splash");
        // The consent dialog is tagged permission and only shows on a first start, hence the null
        // checks.
        DialogFragment consent = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("permission");
        if (consent != null && consent.getDialog() != null) {
            View dialog = consent.getDialog().getWindow().getDecorView();
            Screens.shot(dialog, "consent");
            System.out.println("consent dialog: " + texts(dialog));
            dialog.findViewById(R.id.dialog_confirm).performClick();
            // Accepting leads to the system permission request, which is granted here.
            Screens.answerPermissions(splash, true);
        }
        // 4 s of idling lets the splash finish and start its next activity.
        Screens.idle(4000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // If no activity was started, the splash texts are printed and the run ends without
        // failing.
        if (next == null) {
            System.out.println("still on the splash screen: " + texts(splash.getWindow().getDecorView()));
            return;
        }
        // The next activity's class is taken from the intent's component, and it is built with
        // that intent so it gets any extras.
        ActivityController<?> controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), next).setup();
        Screens.idle(3000);
        Screens.shot(controller.get(), "main");
        System.out.println(next.getComponent().getShortClassName() + ": " + texts(controller.get().getWindow().getDecorView()));
    }

    /**
     * Walks the view tree depth first and collects the text of each shown, non-empty TextView in
     * brackets, so two labels A and B give [A] [B] ; the children of hidden groups are still
     * visited but add nothing.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
