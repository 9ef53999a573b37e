/*
 * Plays GameActivity's whole chain in one test: build the activity, wait for the login dialog, tap
 * its guest row, then wait for the payment outcome in game.results. HttpUtil posts its replies to
 * the main looper, so each wait pumps that looper in a poll loop instead of blocking.
 */
package com.jalvotia.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;

import com.jalvotia.loginsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/**
 * Runs the example game under Robolectric, against the server stand-in that example/run starts,
 * and plays the player: a tap on the guest row of the login dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * Polls for up to 20 s. Each pass runs queued main-looper tasks, then sleeps 10 ms so worker
     * threads can move on. It returns quietly on timeout and leaves the failure to the assertions
     * after it.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static boolean printed(GameActivity game, String prefix) {
        return game.results.stream().anyMatch(line -> line.startsWith(prefix));
    }

    @Test
    public void play() throws Exception {
        // AndroidUtils.getDeviceId reads this value, and the guest login depends on it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "example-device");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // A failed init also ends the wait, so the assertion below reports it at once.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null || printed(game, "init failed"));
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        assertTrue("no login dialog: " + game.results, loginDialog != null);
        loginDialog.findViewById(R.id.login_with_guest).performClick();
        // Any "pay " line ends the wait, success or failure.
        idleUntil(() -> printed(game, "pay "));
        for (ShadowLog.LogItem event : ShadowLog.getLogsForTag("AppsFlyer")) {
            System.out.println("[AppsFlyer] " + event.msg);
        }
        assertTrue(game.results.toString(), printed(game, "pay success"));
    }
}
