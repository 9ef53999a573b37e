/*
 * Runs the SDK inside a Robolectric activity against a local SdkServer, shared by every test of a
 * class. Before each test it clears the SDK's static singletons, builds a new activity, gives the
 * device a new Android id and points the JALVOTIA_SDK_URL meta-data at the server. Helpers pass
 * callbacks that append short strings to events and store the logged-in UserInfo in user;
 * idleUntil then runs the main looper until a condition holds or ten seconds pass. initSdk has to
 * come before any login helper, since it sets the app id and waits for the init answer.
 */
package com.jalvotia;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.provider.Settings;

import com.jalvotia.loginsdk.PYLoginSDK;
import com.jalvotia.loginsdk.R;
import com.jalvotia.loginsdk.callback.InitCallback;
import com.jalvotia.loginsdk.callback.LoginCallback;
import com.jalvotia.loginsdk.entity.UserInfo;
import com.jalvotia.loginsdk.floatmenu.widget.FloatMenu;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Plays the game around the SDK: a Robolectric activity, the host's meta-data and the device,
 * against the server stand-in started on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    /** The SDK's singletons: a new game process starts with none of them. */
    private static final String[] SINGLETONS = {
            "com.jalvotia.loginsdk.PYLoginSDK", "com.jalvotia.loginsdk.PYLoginSDKImp",
            "com.jalvotia.loginsdk.login.LoginUtil", "com.jalvotia.loginsdk.login.GoogleLogin",
            "com.jalvotia.loginsdk.login.FacebookModule", "com.jalvotia.loginsdk.db.DBHelper",
            "com.jalvotia.loginsdk.floatmenu.manager.FloatMenuManager", "com.jalvotia.paysdk.PYPaySDK",
            "com.jalvotia.paysdk.PYPaySDKImp", "com.jalvotia.paysdk.payment.GoogleBilling",
            "com.jalvotia.paysdk.payment.MolBilling", "com.jalvotia.paysdk.payment.JsToAndroidUtil"};

    /**
     * Static, so every test in the class talks to the same server and sees the requests of earlier
     * tests.
     */
    protected static SdkServer server;
    protected Activity activity;
    protected Application app;
    /**
     * JUnit builds a new instance per test, so each test starts with an empty list; newProcess
     * does not clear it.
     */
    protected final List<String> events = new ArrayList<>();
    protected UserInfo user;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick the port; the address is read back later through baseUrl.
        server = new SdkServer(0);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startGame() throws Exception {
        app = RuntimeEnvironment.getApplication();
        newProcess();
        // nanoTime gives each test a different ANDROID_ID.
        setDevice("device-" + System.nanoTime());
        putMetaData("JALVOTIA_SDK_URL", server.baseUrl());
    }

    @After
    public void endGame() throws Exception {
        // Clears the singletons again so nothing set in this test remains static for the next one.
        newProcess();
    }

    /** Forgets the SDK's state as a restarted game would; stored accounts stay on disk. */
    protected void newProcess() throws Exception {
        for (String name : SINGLETONS) {
            // Every listed class needs a static field named instance; otherwise Class.forName or
            // getDeclaredField throws and the test errors.
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // A fresh activity, since the old one belonged to the cleared SDK state.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected void setDevice(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    protected void putMetaData(String name, String value) throws Exception {
        // Writes into the package info Robolectric keeps, so later meta-data reads by the SDK see
        // the value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(name, value);
    }

    /** Runs the main looper, where the SDK's answers arrive, until the condition holds. */
    protected void idleUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, ten seconds from the call.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs queued main-thread tasks before each check, since callbacks are posted there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives background threads, such as network calls to the server,
                // time to post their answers.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // The failure message lists the events so far to show where the flow stopped.
        fail("timed out; events " + events);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleUntilEvent(String event) {
        idleUntil(() -> events.contains(event));
    }

    /** applicationInit and init for the app, as the game does at its start. */
    protected void initSdk(String appId) throws Exception {
        putMetaData("JALVOTIA_APPID", appId);
        PYLoginSDK.getInstance().applicationInit(app);
        // Waits for any new event, success or failure; initSdk does not itself assert success.
        int answered = events.size();
        PYLoginSDK.getInstance().init(activity, new InitCallback() {
            @Override
            public void onSuccess() {
                events.add("init:success");
            }

            @Override
            public void onFail() {
                events.add("init:fail");
            }
        });
        idleUntil(() -> events.size() > answered);
    }

    protected LoginCallback loginCallback() {
        return new LoginCallback() {
            @Override
            public void onCancel() {
                events.add("login:cancel");
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                user = userInfo;
                events.add("login:success");
            }

            @Override
            public void onFail(int code, String msg) {
                events.add("login:fail:" + code);
            }
        };
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** The player's Jalvotia login in the login dialog. */
    protected void loginWithPassword(String username, String password) {
        // Returns once the login button is clicked; callers wait for the login answer themselves.
        PYLoginSDK.getInstance().login(loginCallback());
        idleUntil(() -> latestDialog() != null && latestDialog().isShowing());
        type(latestDialog(), R.id.ed_py_username, username);
        type(latestDialog(), R.id.ed_py_password, password);
        click(latestDialog(), R.id.login_with_username);
    }

    /** The device's answer to the sign-in or login Intent that the SDK started last. */
    protected void answerStartedActivity(int resultCode, Intent answer) {
        // The request code of the last for-result start is what onActivityResult must receive.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Also removes the start from the plain started-activity queue so later checks of that
        // queue do not see it.
        shadowOf(activity).getNextStartedActivity();
        PYLoginSDK.getInstance().onActivityResult(started.requestCode, resultCode, answer);
    }

    protected static Intent googleAccount(String id) {
        return new Intent().putExtra("id", id).putExtra("email", id + "@mail.example")
                .putExtra("idToken", "id-token-" + id);
    }

    protected static Intent facebookUser(String userId) {
        return new Intent().putExtra("user_id", userId).putExtra("access_token", "fb-token-" + userId);
    }

    /** The floating menus in the game's windows. */
    protected List<FloatMenu> floatMenus() {
        List<FloatMenu> menus = new ArrayList<>();
        // The window manager's shadow lists the views added to the activity's windows, which is
        // where FloatMenu instances are found.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            if (view instanceof FloatMenu) {
                menus.add((FloatMenu) view);
            }
        }
        return menus;
    }

    protected void loginAsGuest() {
        // Cleared first so the wait below sees only the user from this login.
        user = null;
        PYLoginSDK.getInstance().loginWithThirdParty("guest", loginCallback());
        idleUntil(() -> user != null);
        assertTrue(user.getLoginType().equals("guest"));
    }
}
