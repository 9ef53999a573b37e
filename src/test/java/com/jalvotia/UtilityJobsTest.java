/*
 * Checks the utility parts of the SDK: AppsFlyer logging after a guest login with and without
 * PY_AF_DEV_KEY, SDKUtil's md5, meta-data reads and version, DBHelper storing one row per account,
 * and Keytool's encoding. AppsFlyer calls are read back from Robolectric's captured log under the
 * "AppsFlyer" tag.
 */
package com.jalvotia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drarovo.gamesdk.secret.Keytool;
import com.jalvotia.loginsdk.db.DBHelper;
import com.jalvotia.utilsdk.SDKUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UtilityJobsTest extends SdkTestSupport {

    private static List<String> appsFlyerLog() {
        // Keeps the messages in logging order.
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            log.add(item.msg);
        }
        return log;
    }

    // Job 19
    @Test
    public void appsFlyerLogsLoginAndRegistrationOnlyWithTheDevKey() throws Exception {
        initSdk("app9");
        loginAsGuest();
        List<String> log = appsFlyerLog();
        assertTrue(log.toString(), log.contains("logEvent af_login null"));
        assertTrue(log.toString(), log.contains("logEvent af_complete_registration null"));

        // A game without PY_AF_DEV_KEY: AppsFlyer never starts and nothing is logged.
        for (String name : new String[]{"com.jalvotia.utilsdk.AppsFlyer.JalvotiaAFApi", "com.appsflyer.AppsFlyerLib"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("PY_AF_DEV_KEY");
        // Reruns the app's startup with the key removed; the log is cleared afterwards so only
        // entries from the login below count.
        app.onCreate();
        ShadowLog.clear();
        newProcess();
        setDevice("device-no-key");
        initSdk("app9");
        loginAsGuest();
        assertEquals(new ArrayList<String>(), appsFlyerLog());
    }

    // Job 20
    @Test
    public void sdkUtilDigestsAndReadsMetaData() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SDKUtil.md5("abc"));
        // The expected digest starts with zeros, so the hex text must keep leading zeros to stay
        // 32 characters.
        assertEquals("0000000018e6137ac2caab16074784a6", SDKUtil.md5("jk8ssl"));
        // No initSdk runs in this test, so app9 must come from the app's own meta-data; a missing
        // key gives null.
        assertEquals("app9", SDKUtil.getMetaData(app, "JALVOTIA_APPID"));
        assertNull(SDKUtil.getMetaData(app, "NO_SUCH_KEY"));
        assertEquals("1.0.0", SDKUtil.getSdkVersion());
    }

    @Test
    public void dbHelperStoresOneRowPerAccount() {
        DBHelper db = DBHelper.getInstance(activity);
        assertEquals(1, db.insertOrUpdate("guest", "10001", "t1", "now"));
        assertEquals(2, db.insertOrUpdate("jalvotia", "10002", "t2", "now"));
        // Returns 1 again for the existing user id 10001, whose row is updated in place with the
        // new type and token.
        assertEquals(1, db.insertOrUpdate("google_playgame", "10001", "t3", "later"));
        assertArrayEquals(new String[]{"10001", "10002"}, db.queryAllUserId());
        assertEquals("t3", db.queryTokenByuserId("10001"));
        assertEquals("google_playgame", db.queryTypeByuserId("10001"));
        assertEquals(1, db.delete("10001"));
        // A deleted user's token reads as an empty string, not null, and a second delete removes 0
        // rows.
        assertEquals("", db.queryTokenByuserId("10001"));
        assertEquals(0, db.delete("10001"));
    }

    @Test
    public void keytoolEncodesThroughTheNativeLibrary() {
        assertEquals("706173733132", Keytool.encode(activity, "pass12"));
        assertEquals("e5af86", Keytool.encode(activity, "密"));
    }
}
