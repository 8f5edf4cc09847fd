/*
 * Checks the start path through SplashActivity, and that the permission dialog reports refusals to
 * its caller's callback. setUp starts the local server, and tearDown clears AdRepository's blocked
 * flag so that one test's setting does not reach the next. A start counts as done when the splash,
 * after 3.5 s of idling, has started MainActivity. The consent flag in preferences decides whether
 * the first-start dialog tagged permission shows.
 */
package com.torrebex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import org.robolectric.RuntimeEnvironment;

import com.torrebex.ringtone.entity.PermissionItem;
import com.torrebex.ringtone.ui.activity.MainActivity;
import com.torrebex.ringtone.ui.activity.SplashActivity;
import com.torrebex.ringtone.ui.activity.WebDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.loader.AdRepository;
import app.dialog.PermissionDialog;
import app.util.PrefUtils;
import d.h.a.a.util.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    @After
    public void tearDown() {
        // Null clears what blockedAdStillLeadsToMain set.
        AdRepository.setBlocked(null);
    }

    private static Intent startSplash(SplashActivity splash) {
        // 3.5 s lets the splash run its timed step; the result is the activity it started, or null
        // if it started none.
        Screens.idle(3500);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void agreed() {
        // Sets the flag that accepting the consent dialog leaves behind, so the splash skips the
        // dialog.
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "dialog_has_agreed", true);
    }

    @Test
    public void startReachesMainWhenTheAdServiceHasNoAd() {
        agreed();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With consent already stored, no dialog is shown.
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("permission"));
        Intent next = startSplash(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting main.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void blockedAdStillLeadsToMain() {
        agreed();
        // Even with ads blocked, the splash must go on to main.
        AdRepository.setBlocked(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), startSplash(splash).getComponent().getClassName());
    }

    @Test
    public void firstStartAsksConsentOnceAndItsLinksOpenTheirPages() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No consent flag is set here, so the dialog shows; 300 ms lets it attach.
        Screens.idle(300);
        DialogFragment consent = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("permission");
        View dialog = consent.getDialog().getWindow().getDecorView();
        Spanned links = (Spanned) ((TextView) dialog.findViewById(R.id.dialog_links)).getText();
        ClickableSpan[] spans = links.getSpans(0, links.length(), ClickableSpan.class);
        // The span at index 1 is the user agreement link, as the title and url extras checked
        // below show.
        spans[1].onClick(dialog);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户协议", page.getStringExtra("title"));
        assertEquals("http://config.example/myconfig.useragreement.txt", page.getStringExtra("url"));

        // Confirming leads to the system request, and granting it lets the splash go on to main.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        Screens.answerPermissions(splash, true);
        assertEquals(MainActivity.class.getName(), startSplash(splash).getComponent().getClassName());

        // A second splash reads the stored consent and shows no dialog.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("permission"));
    }

    @Test
    public void deniedPermissionReachesTheCallersCallback() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> denied = new ArrayList<>();
        PermissionItem storage = new PermissionItem("存储", "保存铃声",
                new ArrayList<>(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE")));
        // The dialog is built and shown by hand, so its callback is the test's own; it asks for
        // write storage only.
        PermissionDialog dialog = PermissionDialog.factory.newInstance(new ArrayList<>(Arrays.asList(storage)), true);
        dialog.setCallback(new ResultCallback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(List<String> permissions) {
                // Collects the names passed to onDenied, which must be exactly the one permission
                // asked for.
                denied.addAll(permissions);
            }
        });
        dialog.showSafely(main.getSupportFragmentManager(), "permission");
        Screens.idle(100);
        // Confirming the explanation brings up the system request, which is denied here.
        dialog.getDialog().findViewById(R.id.dialog_confirm).performClick();
        Screens.answerPermissions(main, false);
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE"), denied);
    }
}
