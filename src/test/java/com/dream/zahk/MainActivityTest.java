/*
 * Checks a first launch without payLicences. The status line starts as the app name. Once sign-in
 * answers, an AlertDialog is expected whose message says there is no paid licence and whose
 * positive button offers the card-pay choice.
 */
package com.dream.zahk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import testutil.AppTest;

public class MainActivityTest extends AppTest {
    @Test
    public void firstStartRegistersTheDeviceAndOffersCardPayForTheRefusedLicence() throws Exception {
        MainActivity act = launch();
        assertEquals(act.getString(R.string.app_name), ((TextView) act.findViewById(R.id.main_status_v)).getText().toString());
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ShadowAlertDialog.getShownDialogs().size() > 0);
        // The message is read through the Robolectric shadow, because AlertDialog has no public
        // getter for it.
        assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage()).contains("no paid licence"));
        assertEquals(act.getString(com.dream.paylogin.R.string.pay_kind),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
