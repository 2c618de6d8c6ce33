/*
 * Drives the app's update check end to end against the test server. Launching MainActivity makes
 * it fetch an update list from a data host, and each test asserts whether an InstallConfirmDialog
 * appears. One test confirms the dialog and inspects the install intent. One makes every host but
 * the second answer empty and expects the client to move on. One feeds lists that must not raise
 * the dialog at all.
 */
package com.dream.paylogin.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dream.paylogin.R;
import com.dream.zahk.MainActivity;
import com.linklib.utils.HostUtil;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import app.dialog.InstallConfirmDialog;
import stubserver.StubServer;
import testutil.AppTest;

public class UpdateCheckTest extends AppTest {
    @Test
    public void newerVersionIsDownloadedAndInstallHandsTheFileToTheInstaller() throws Exception {
        MainActivity act = launch();
        assertTrue(waitFor(() -> shown(InstallConfirmDialog.class) != null, 5000));
        // update_desc is formatted with 2, matching the -2 version suffix of the APK file name
        // asserted below.
        assertEquals(act.getString(R.string.update_desc, 2),
                ((android.widget.TextView) shown(InstallConfirmDialog.class).findViewById(R.id.updateDes)).getText().toString());
        click(shown(InstallConfirmDialog.class), R.id.ok);
        // getNextStartedActivity gives null if the ok click started nothing, so the next line
        // would then fail with a NullPointerException.
        Intent install = shadowOf(act.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.dream.zahk.fileprovider/cache/update/com.dream.zahk-2.apk", install.getData().toString());
    }

    @Test
    public void emptyAnswerMovesToTheNextDataHost() throws Exception {
        // All data hosts share this route, and only the second one gets the real list, so the
        // dialog showing proves the empty answer made the client switch hosts.
        server.handle("/static/ug2ydw78/", ex -> StubServer.send(ex, 200,
                "data2.example".equals(ex.getRequestURI().getHost()) ? StubServer.readData("update.json") : ""));
        launch();
        assertTrue(waitFor(() -> shown(InstallConfirmDialog.class) != null, 5000));
        assertEquals("http://data2.example:28087", HostUtil.Ins().getCurDataHost());
    }

    @Test
    public void noDialogWithoutANewerVersionOfThisPackage() throws Exception {
        // Three cases: this package at version 1, another package at version 9, and a body that is
        // not JSON.
        for (String list : new String[]{
                "[{\"package_name\":\"com.dream.zahk\",\"version\":\"1\",\"url\":\"http://data1.example:28087/static/apk/zahk-2.apk\"}]",
                "[{\"package_name\":\"com.other.app\",\"version\":\"9\",\"url\":\"http://data1.example:28087/static/apk/zahk-2.apk\"}]",
                "not json"}) {
            AtomicInteger asked = new AtomicInteger();
            server.handle("/static/ug2ydw78/", ex -> {
                StubServer.send(ex, 200, list);
                asked.incrementAndGet();
            });
            launch();
            // The non-JSON body is expected to be requested twice and each JSON list once; waiting
            // for that count makes sure the check ran before the dialog's absence is asserted.
            assertTrue(waitFor(() -> asked.get() == (list.startsWith("not") ? 2 : 1), 5000));
            // A condition that never holds just idles the main looper for 300 ms, giving a late
            // dialog time to appear.
            waitFor(() -> false, 300);
            assertNull(list, shown(InstallConfirmDialog.class));
        }
    }
}
