package com.torrebex.ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/**
 * The app's start under Robolectric (README): the stand-in server runs, the launcher activity opens, a first start
 * agrees to the consent dialog and grants what it asks, and the screen reached is written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Screens.startServer();
        Screens.registerMedia();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the system starts the service the splash asks for
        Robolectric.buildService(RingtonePlayService.class, shadowOf(splash).getNextStartedService()).create().startCommand(0, 1);
        Screens.idle(300);
        Screens.shot(splash, "splash");
        DialogFragment consent = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("permission");
        if (consent != null && consent.getDialog() != null) {
            View dialog = consent.getDialog().getWindow().getDecorView();
            Screens.shot(dialog, "consent");
            System.out.println("consent dialog: " + texts(dialog));
            dialog.findViewById(R.id.dialog_confirm).performClick();
            Screens.answerPermissions(splash, true);
        }
        Screens.idle(4000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("still on the splash screen: " + texts(splash.getWindow().getDecorView()));
            return;
        }
        ActivityController<?> controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), next).setup();
        Screens.idle(3000);
        Screens.shot(controller.get(), "main");
        System.out.println(next.getComponent().getShortClassName() + ": " + texts(controller.get().getWindow().getDecorView()));
    }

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
