/*
 * Runs PYLoginSDK's login jobs end to end under Robolectric against the test server. Each test
 * begins with initSdk for an app id whose config decides the dialog rows, URLs and flags, then
 * drives the dialogs by view id and checks the ordered strings that callbacks add to events.
 * Counting server.requests() before and after a step shows when it sent nothing. newProcess()
 * separates runs so a test can check what the stored account in DBHelper carries over.
 */
package com.jalvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarovo.gamesdk.secret.Keytool;
import com.jalvotia.loginsdk.PYLoginSDK;
import com.jalvotia.loginsdk.R;
import com.jalvotia.loginsdk.callback.BindCallback;
import com.jalvotia.loginsdk.callback.LogoutCallback;
import com.jalvotia.loginsdk.callback.SwitchLanguageCallback;
import com.jalvotia.loginsdk.db.DBHelper;
import com.jalvotia.loginsdk.entity.UserInfo;
import com.jalvotia.loginsdk.floatmenu.widget.FloatMenu;
import com.jalvotia.loginsdk.third.WebActivity;
import com.jalvotia.utilsdk.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class LoginJobsTest extends SdkTestSupport {

    /**
     * Records each bind outcome in events as "bind:cancel", "bind:success" or "bind:fail:<code>".
     * On success it also keeps the user, so later asserts can read the bound account's type and
     * id.
     */
    private BindCallback bindCallback() {
        return new BindCallback() {
            @Override
            public void onCancel() {
                events.add("bind:cancel");
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                user = userInfo;
                events.add("bind:success");
            }

            @Override
            public void onFail(int code, String msg) {
                events.add("bind:fail:" + code);
            }
        };
    }

    /**
     * True only for a dialog that exists, is showing and holds a view with that id, which tells
     * the SDK's login, auto-login and bind dialogs apart by one row each.
     */
    private static boolean shows(Dialog dialog, int id) {
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
    }

    // Job 1
    @Test
    public void applicationInitPointsConstantsAtTheSdkUrl() throws Exception {
        putMetaData("JALVOTIA_SDK_URL", "http://127.0.0.1:1/sdk");
        PYLoginSDK.getInstance().applicationInit(app);
        assertEquals("http://127.0.0.1:1/sdk/app/appConfig", Constants.INIT_URL);
        assertEquals("http://127.0.0.1:1/sdk/pay/getGravityGameCashRechargeUrl", Constants.GETWEB_CHARGE_URL);
    }

    // Job 2, and its refused app id
    @Test
    public void initKeepsTheAppConfigAndRefusesAnUnknownApp() throws Exception {
        // app9 is accepted and init fetches /app/appConfig. The second init runs after newProcess
        // with an app id the server does not know, and reports only init:fail.
        initSdk("app9");
        assertEquals(Arrays.asList("init:success"), events);
        assertTrue(server.requests().contains("/app/appConfig"));
        newProcess();
        events.clear();
        initSdk("no-such-app");
        assertEquals(Arrays.asList("init:fail"), events);
    }

    // Job 2 without applicationInit, and job 14
    @Test
    public void initWithoutApplicationInitToastsAndSendsNothing_thenExitGameDialogCancels() {
        // The request count taken first shows that init, called without applicationInit, sent
        // nothing. With a null callback, the toast is its only sign.
        int asked = server.requests().size();
        PYLoginSDK.getInstance().init(activity, null);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.jalvotia_init_error), ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server.requests().size());

        // The exit dialog's negative button only dismisses the dialog.
        PYLoginSDK.getInstance().exitGame();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.jalvotia_exit_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.jalvotia_exit_content), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    // Job 3
    @Test
    public void loginDialogLogsInWithUsernameAndPasswordAndStoresTheAccount() throws Exception {
        // The asserts on the dialog show that app3's config hides the facebook row but keeps the
        // guest row.
        initSdk("app3");
        loginWithPassword("hero001", "secret1");
        Dialog dialog = latestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.login_with_facebook).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.login_with_guest).getVisibility());
        idleUntilEvent("login:success");
        assertEquals("jalvotia", user.getLoginType());
        assertTrue(user.isFirstLogin());
        // The password goes to /user/userLogin encoded by Keytool.encode, not as typed.
        assertEquals(Keytool.encode(activity, "secret1"), server.lastParams("/user/userLogin").get("passport"));
        assertFalse(dialog.isShowing());
        // On success, the token and account type are stored in DBHelper under the account id,
        // which automatic login later reads.
        assertEquals(user.getToken(), DBHelper.getInstance(activity).queryTokenByuserId(user.getAccountId()));
        assertEquals("jalvotia", DBHelper.getInstance(activity).queryTypeByuserId(user.getAccountId()));
    }

    @Test
    public void loginFormChecksItsRulesInOrder() throws Exception {
        initSdk("app9");
        // The rules are checked in this order: empty fields, the username rule ("ab_12" fails it),
        // password length (5 and 11 characters both fail), and username equal to password. In the
        // last case, the leading space in " hero001" does not count as a difference.
        String[][] cases = {
                {"", "secret1", "Username or Password is null"},
                {"ab_12", "", "Username or Password is null"},
                {"ab_12", "secret1", "Username is illegal"},
                {"hero001", "12345", "Password is illegal"},
                {"hero001", "12345678901", "Password is illegal"},
                {"hero001", " hero001", "Username can not be same with passport"}};
        PYLoginSDK.getInstance().login(loginCallback());
        Dialog dialog = latestDialog();
        int asked = server.requests().size();
        for (String[] c : cases) {
            type(dialog, R.id.ed_py_username, c[0]);
            type(dialog, R.id.ed_py_password, c[1]);
            click(dialog, R.id.login_with_username);
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // The count is unchanged, so none of the refused forms sent a request.
        assertEquals(asked, server.requests().size());
    }

    @Test
    public void wrongPasswordFailsWithTheServersMessage_andFirstLoginIsOnlyTheFirst() throws Exception {
        initSdk("app9");
        // The first login of "mage0042" succeeds. After logout, the wrong password ends in code
        // -1, the server's message is shown as a toast, and the dialog stays open for another try.
        loginWithPassword("mage0042", "secret1");
        idleUntilEvent("login:success");
        PYLoginSDK.getInstance().logout(null);
        loginWithPassword("mage0042", "secret2");
        idleUntilEvent("login:fail:-1");
        assertEquals("wrong username or password", ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog().isShowing());
        // Clearing user and events means the next wait sees only the retry. Its success reports
        // firstLogin false because the account has logged in before.
        user = null;
        events.clear();
        type(latestDialog(), R.id.ed_py_password, "secret1");
        click(latestDialog(), R.id.login_with_username);
        idleUntilEvent("login:success");
        assertFalse(user.isFirstLogin());
    }

    @Test
    public void oneAccountTypeLogsInAtOnceWithoutTheDialog() throws Exception {
        // appguest offers only the guest type, so login skips the dialog and logs in as a guest at
        // once.
        initSdk("appguest");
        PYLoginSDK.getInstance().login(loginCallback());
        assertNull(latestDialog());
        idleUntilEvent("login:success");
        assertEquals("guest", user.getLoginType());
    }

    @Test
    public void registerAndForgotPasswordLinksOpenWebActivity() throws Exception {
        // Both links start WebActivity with the URL that app9's config gives for them.
        initSdk("app9");
        PYLoginSDK.getInstance().login(loginCallback());
        click(latestDialog(), R.id.tv_register);
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("https://accounts.example/wapreg", register.getStringExtra("url"));
        click(latestDialog(), R.id.tv_forgetps);
        assertEquals("https://accounts.example/wapforget", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    // Job 4
    @Test
    public void storedAccountLogsInAutomaticallyAfterThreeSeconds() throws Exception {
        // After a process restart, the stored account shows the auto-login dialog naming its
        // account type. Three seconds later it logs the same account in, with firstLogin false.
        initSdk("app9");
        loginWithPassword("rogue007", "secret1");
        idleUntilEvent("login:success");
        String accountId = user.getAccountId();
        newProcess();
        events.clear();
        initSdk("app9");
        PYLoginSDK.getInstance().login(loginCallback());
        Dialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.jalvotia_sign_in_jalvotia_auto),
                ((TextView) dialog.findViewById(R.id.last_login_type)).getText().toString());
        // idleFor runs the delayed tasks due within 3 s, which is what starts the automatic login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntilEvent("login:success");
        assertEquals(accountId, user.getAccountId());
        assertFalse(user.isFirstLogin());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancellingAutomaticLoginShowsTheLoginDialog() throws Exception {
        initSdk("app9");
        loginAsGuest();
        newProcess();
        initSdk("app9");
        int asked = server.requests().size();
        PYLoginSDK.getInstance().login(loginCallback());
        Dialog auto = latestDialog();
        assertEquals(activity.getString(R.string.jalvotia_sign_in_guest_auto),
                ((TextView) auto.findViewById(R.id.last_login_type)).getText().toString());
        // Cancelling within the delay drops the automatic login. Four seconds later, past its 3 s
        // mark, the login dialog shows instead and no request has been sent.
        click(auto, R.id.cancel_auto_login);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(auto.isShowing());
        assertTrue(shows(latestDialog(), R.id.login_with_username));
        assertEquals(asked, server.requests().size());
    }

    @Test
    public void refusedTokenDeletesTheStoredAccountAndShowsTheLoginDialog() throws Exception {
        initSdk("app9");
        loginAsGuest();
        String accountId = user.getAccountId();
        // Overwriting the stored token makes the automatic login fail. The SDK then leaves no
        // stored account and falls back to the login dialog.
        DBHelper.getInstance(activity).insertOrUpdate("guest", accountId, "stale-token", "");
        newProcess();
        initSdk("app9");
        PYLoginSDK.getInstance().login(loginCallback());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> shows(latestDialog(), R.id.login_with_username));
        assertEquals(0, DBHelper.getInstance(activity).queryAllUserId().length);
    }

    // Job 5
    @Test
    public void thirdPartyLoginsForGuestGoogleAndFacebook() throws Exception {
        initSdk("app9");
        loginAsGuest();
        assertTrue(user.isFirstLogin());

        PYLoginSDK.getInstance().loginWithThirdParty("google_playgame", loginCallback());
        // answerStartedActivity returns the given result to the activity the SDK started. Each
        // third-party login then sets its login type and takes the provider's account id as
        // userName.
        answerStartedActivity(Activity.RESULT_OK, googleAccount("g-100"));
        idleUntil(() -> "google_playgame".equals(user.getLoginType()));
        assertEquals("g-100", user.getUserName());

        PYLoginSDK.getInstance().loginWithThirdParty("facebook_android", loginCallback());
        answerStartedActivity(Activity.RESULT_OK, facebookUser("fb-200"));
        idleUntil(() -> "facebook_android".equals(user.getLoginType()));
        assertEquals("fb-200", user.getUserName());
    }

    @Test
    public void thirdPartyCancelFailAndUnknownType() throws Exception {
        initSdk("app9");
        // The two types handle a cancel differently: facebook_android reports login:cancel, while
        // google_playgame reports login:fail:-1.
        PYLoginSDK.getInstance().loginWithThirdParty("facebook_android", loginCallback());
        answerStartedActivity(Activity.RESULT_CANCELED, new Intent());
        assertEquals(Arrays.asList("init:success", "login:cancel"), events);

        PYLoginSDK.getInstance().loginWithThirdParty("google_playgame", loginCallback());
        answerStartedActivity(Activity.RESULT_CANCELED, new Intent());
        assertEquals("login:fail:-1", events.get(2));

        int asked = server.requests().size();
        // An unknown type starts no activity, adds no event (the count stays at 3: init, cancel,
        // fail) and sends no request.
        PYLoginSDK.getInstance().loginWithThirdParty("twitter", loginCallback());
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(3, events.size());
        assertEquals(asked, server.requests().size());
    }

    // Job 6
    @Test
    public void allThirdPartiesDialogLogsInWithItsRows() throws Exception {
        initSdk("app9");
        PYLoginSDK.getInstance().loginWithAllThirdParties(loginCallback());
        Dialog dialog = latestDialog();
        // The dialog listing all third parties has a google row. Choosing it runs the
        // google_playgame login and closes the dialog on success.
        assertTrue(shows(dialog, R.id.loginthird_with_google));
        click(dialog, R.id.loginthird_with_google);
        answerStartedActivity(Activity.RESULT_OK, googleAccount("g-300"));
        idleUntilEvent("login:success");
        assertEquals("google_playgame", user.getLoginType());
        assertFalse(dialog.isShowing());
    }

    // Job 7
    @Test
    public void guestFloatingMenuOpensBindingSnapsToAnEdgeAndTucksAway() throws Exception {
        initSdk("app9");
        loginAsGuest();
        idle();
        // A guest login adds exactly one floating menu.
        assertEquals(1, floatMenus().size());
        FloatMenu menu = floatMenus().get(0);
        View root = menu.getChildAt(0);

        // Untouched, the logo tucks half off the left edge after 2 s.
        View logo = menu.findViewById(R.id.jalvotiaGameFra);
        assertEquals(1.0f, logo.getAlpha(), 0f);
        // idleUntil polls until the tuck happens, so the test does not depend on the exact delay.
        idleUntil(() -> logo.getAlpha() == 0.5f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) logo.getLayoutParams();
        assertEquals(-params.width / 2, params.leftMargin);

        // A click on the menu root opens the guest bind dialog.
        root.performClick();
        assertTrue(shows(latestDialog(), R.id.bind_with_username));

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Any touch down brings the logo back to full opacity.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(1.0f, logo.getAlpha(), 0f);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, width * 0.7f, 300, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, width * 0.7f, 300, 0));
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) menu.getLayoutParams();
        // Released at 70% of the width, the menu snaps to x = width, the right edge. Released at
        // 30%, below the middle, it snaps to x = 0.
        assertEquals(width, window.x);
        // 2 s after the release the logo tucks half off the right edge.
        idleUntil(() -> logo.getAlpha() == 0.5f);
        params = (FrameLayout.LayoutParams) logo.getLayoutParams();
        assertEquals(-params.width / 2, params.rightMargin);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 10, 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, width * 0.3f, 300, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, width * 0.3f, 300, 0));
        assertEquals(0, window.x);
        // A drag straight down the left edge moves it too.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_DOWN, 10, 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 70, MotionEvent.ACTION_MOVE, 10, 600, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 10, 600, 0));
        // Moving the finger from y 10 to y 600 leaves the window at y 590, the distance moved.
        assertEquals(590, window.y);
    }

    // Job 8
    @Test
    public void logoutClearsTheUserAndTheNextLoginShowsTheDialog() throws Exception {
        initSdk("app9");
        loginAsGuest();
        PYLoginSDK.getInstance().logout(new LogoutCallback() {
            @Override
            public void onSuccess() {
                events.add("logout:success");
            }

            @Override
            public void onFail(int code, String msg) {
                events.add("logout:fail");
            }
        });
        idle();
        assertTrue(events.contains("logout:success"));
        // A successful logout also removes the floating menu.
        assertTrue(floatMenus().isEmpty());
        // With no user left, login opens the login dialog at once, not the auto-login dialog, and
        // sends no request.
        int asked = server.requests().size();
        PYLoginSDK.getInstance().guestBinding();
        PYLoginSDK.getInstance().login(loginCallback());
        assertTrue(shows(latestDialog(), R.id.login_with_username));
        assertEquals(asked, server.requests().size());
    }

    // Job 9
    @Test
    public void guestBindsAJalvotiaAccountInTheBindDialog() throws Exception {
        initSdk("app9");
        loginAsGuest();
        String accountId = user.getAccountId();
        PYLoginSDK.getInstance().setBindCallback(bindCallback());
        PYLoginSDK.getInstance().guestBinding();
        Dialog dialog = latestDialog();
        // Binding a username and password keeps the guest's account id but changes its login type.
        // It also toasts success, closes the dialog and removes the floating menu.
        type(dialog, R.id.ed_py_username_bind, "knight01");
        type(dialog, R.id.ed_py_password_bind, "secret1");
        click(dialog, R.id.bind_with_username);
        idleUntilEvent("bind:success");
        idle();
        assertEquals(accountId, user.getAccountId());
        assertEquals("jalvotia", user.getLoginType());
        assertEquals(activity.getString(R.string.jalvotia_bind_success), ShadowToast.getTextOfLatestToast());
        assertTrue(floatMenus().isEmpty());
        assertFalse(dialog.isShowing());
        // No longer a guest: binding does nothing.
        PYLoginSDK.getInstance().guestBinding();
        // latestDialog still being the bind dialog proves that no new dialog opened.
        assertTrue(latestDialog() == dialog);
    }

    @Test
    public void guestBindsGoogleAndFacebookInTheThirdPartyBindDialog() throws Exception {
        initSdk("app9");
        PYLoginSDK.getInstance().setBindCallback(bindCallback());
        PYLoginSDK.getInstance().loginWithAllThirdParties(loginCallback());
        click(latestDialog(), R.id.loginthird_with_guest);
        idleUntilEvent("login:success");
        PYLoginSDK.getInstance().guestBinding();
        // Here guestBinding opens the third-party bind dialog, the one with a cancel row.
        assertTrue(shows(latestDialog(), R.id.bindthird_with_cancel));
        click(latestDialog(), R.id.bindthird_with_google);
        answerStartedActivity(Activity.RESULT_OK, googleAccount("g-400"));
        idleUntilEvent("bind:success");
        assertEquals("google_playgame", user.getLoginType());

        PYLoginSDK.getInstance().logout(null);
        events.clear();
        // The guest username is the device id, so a new device id gives a fresh guest account. The
        // facebook bind is therefore not made on the account already bound to google.
        setDevice("device-fb-" + System.nanoTime());
        PYLoginSDK.getInstance().loginWithAllThirdParties(loginCallback());
        click(latestDialog(), R.id.loginthird_with_guest);
        idleUntilEvent("login:success");
        PYLoginSDK.getInstance().guestBinding();
        click(latestDialog(), R.id.bindthird_with_facebook);
        answerStartedActivity(Activity.RESULT_OK, facebookUser("fb-500"));
        idleUntilEvent("bind:success");
        assertEquals("facebook_android", user.getLoginType());
    }

    @Test
    public void refusedBindFailsWithItsToast_andTheCancelRowCancels() throws Exception {
        initSdk("app9");
        PYLoginSDK.getInstance().setBindCallback(bindCallback());
        PYLoginSDK.getInstance().loginWithThirdParty("google_playgame", loginCallback());
        // g-taken first logs in on its own, so it already has an account. Binding it to the guest
        // is later refused with -3 and the bind_error1 toast.
        answerStartedActivity(Activity.RESULT_OK, googleAccount("g-taken"));
        idleUntilEvent("login:success");
        PYLoginSDK.getInstance().loginWithAllThirdParties(loginCallback());
        click(latestDialog(), R.id.loginthird_with_guest);
        // The wait is on the login type rather than on an event, because login:success is already
        // in events from the google login.
        idleUntil(() -> "guest".equals(user.getLoginType()));
        PYLoginSDK.getInstance().guestBinding();
        click(latestDialog(), R.id.bindthird_with_google);
        answerStartedActivity(Activity.RESULT_OK, googleAccount("g-taken"));
        idleUntilEvent("bind:fail:-3");
        idle();
        assertEquals(activity.getString(R.string.jalvotia_bind_error1), ShadowToast.getTextOfLatestToast());

        PYLoginSDK.getInstance().guestBinding();
        Dialog dialog = latestDialog();
        // The cancel row reports bind:cancel and closes the dialog.
        click(dialog, R.id.bindthird_with_cancel);
        assertTrue(events.contains("bind:cancel"));
        assertFalse(dialog.isShowing());
    }

    // Job 10
    @Test
    public void pluginResultsReachTheCallbacks() throws Exception {
        initSdk("app9");
        PYLoginSDK sdk = PYLoginSDK.getInstance();
        sdk.login(loginCallback());
        sdk.setBindCallback(bindCallback());
        UserInfo plugin = new UserInfo();
        plugin.setAccountId("plugin-1");
        plugin.setLoginType("guest");
        // Plugin codes map as -1 fail, -2 cancel and 1 success for login, and -3 fail, -4 cancel
        // and 2 success for bind. Code 7 matches neither and adds no event.
        sdk.handleLoginResult(-1, null);
        sdk.handleLoginResult(-2, null);
        sdk.handleLoginResult(1, plugin);
        sdk.handleBindResult(-3, null);
        sdk.handleBindResult(-4, null);
        sdk.handleBindResult(2, plugin);
        sdk.handleLoginResult(7, null);
        sdk.handleBindResult(7, null);
        assertEquals(Arrays.asList("init:success", "login:fail:-1", "login:cancel", "login:success",
                "bind:fail:-3", "bind:cancel", "bind:success"), events);
    }

    // Job 11
    @Test
    public void fullScreenWindowsOpenWebActivity() throws Exception {
        initSdk("app9");
        // Window 1 opens the agreement URL and window 2 the privacy URL from app9's config, each
        // in WebActivity.
        PYLoginSDK.getInstance().openFullScreenWindow(1);
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.gamesite.example/agreement.html", agreement.getStringExtra("url"));
        PYLoginSDK.getInstance().openFullScreenWindow(2);
        assertEquals("https://www.gamesite.example/privacy.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // WebActivity loads the url extra into its WebView, and the back row finishes it. With no
        // url extra, it finishes during setup.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, agreement).setup().get();
        android.webkit.WebView webView = web.findViewById(R.id.webview);
        assertEquals("https://www.gamesite.example/agreement.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.rl_back).performClick();
        assertTrue(web.isFinishing());
        assertTrue(Robolectric.buildActivity(WebActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void fullScreenWindowWithoutAUrlOpensTheDefaultPage() throws Exception {
        initSdk("app3");
        // app3 gives no privacy URL, so a default page opens. Window 3 is not a known kind and
        // starts nothing.
        PYLoginSDK.getInstance().openFullScreenWindow(2);
        assertEquals("http://www.gamesite.example/yszc.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        PYLoginSDK.getInstance().openFullScreenWindow(3);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Job 12
    @Test
    public void reviewStatusIsTheServers() throws Exception {
        initSdk("app3");
        // The flag is the server's per-app value: true for app3 and false for app9. newProcess
        // lets the second init fetch it again.
        assertTrue(PYLoginSDK.getInstance().getReviewStatus());
        newProcess();
        initSdk("app9");
        assertFalse(PYLoginSDK.getInstance().getReviewStatus());
    }

    // Job 13
    @Test
    public void switchLanguageSwitchesTheSdksStringsAndAnswers() throws Exception {
        initSdk("app9");
        SwitchLanguageCallback callback = new SwitchLanguageCallback() {
            @Override
            public void onSuccess() {
                events.add("language:success");
            }

            @Override
            public void onFail() {
                events.add("language:fail");
            }
        };
        // zh and en swap the SDK's strings at once. fr is refused with onFail, and the strings
        // stay in English.
        PYLoginSDK.getInstance().switchLanguage("zh", callback);
        assertEquals("退出游戏", activity.getString(R.string.jalvotia_exit_title));
        PYLoginSDK.getInstance().switchLanguage("en", callback);
        assertEquals("Exit game", activity.getString(R.string.jalvotia_exit_title));
        PYLoginSDK.getInstance().switchLanguage("fr", callback);
        assertEquals("Exit game", activity.getString(R.string.jalvotia_exit_title));
        assertEquals(Arrays.asList("init:success", "language:success", "language:success", "language:fail"), events);
    }
}
