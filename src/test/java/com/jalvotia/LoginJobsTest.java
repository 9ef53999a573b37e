package com.jalvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalvotia.loginsdk.PYLoginSDK;
import com.jalvotia.loginsdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginJobsTest extends SdkTestSupport {

    @Test
    public void initWithoutApplicationInitToastsAndSendsNothing_thenExitGameDialogCancels() {
        int asked = server.requests().size();
        PYLoginSDK.getInstance().init(activity, null);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.jalvotia_init_error), ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server.requests().size());

        PYLoginSDK.getInstance().exitGame();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.jalvotia_exit_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.jalvotia_exit_content), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
