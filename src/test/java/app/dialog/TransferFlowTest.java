/*
 * Runs the account-transfer and sign-in dialogs end to end against the test servers of the AppTest
 * base. The tests cover a transfer key renewing at the end of its countdown, signing in by typed
 * key and by scanned QR code, and the password dialog guarding the expiry QR button. Rx errors are
 * gathered during each test and must be empty afterwards. A TestScheduler drives the transfer
 * countdown, and a system property points the scan page at a generated QR image.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginQRCodeActPage;
import com.dream.zahk.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.linklib.data.TransferFData;
import com.linklib.data.UsrInfo;
import com.linklib.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import testutil.AppTest;

/**
 * All tests but the QR-page one first sign in through signedIn, so each starts with a stored
 * account and server token.
 */
public class TransferFlowTest extends AppTest {
    /**
     * Copy-on-write because the Rx error handler may add errors from worker threads while the main
     * thread reads the list.
     */
    private final List<Throwable> rxErrors = new CopyOnWriteArrayList<>();

    @Before
    public void catchRxErrors() {
        // Errors that Rx cannot deliver would otherwise reach the thread's uncaught handler and
        // crash the app; collecting them lets resetRx fail the test instead.
        RxJavaPlugins.setErrorHandler(rxErrors::add);
    }

    @After
    public void resetRx() {
        // Reset comes before the assertion, so the test scheduler and camera property never leak
        // into the next test even when this check fails.
        RxJavaPlugins.reset();
        System.clearProperty("qrcode.camera.image");
        assertEquals("errors that crash the app", List.of(), rxErrors);
    }

    private MainActivity signedIn() throws Exception {
        MainActivity act = launch();
        // Sign-in counts as finished only once an alert is shown and a server token is stored.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !UsrInfo.Ins().getInfo("SER_TOKEN").isEmpty(), 5000));
        return act;
    }

    private static JsonObject json(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** The other device's part: an account of its own and a key for it. */
    private String otherDeviceKey(String id, String ps) {
        JsonObject acc = new JsonObject();
        acc.addProperty("id", id);
        acc.addProperty("ps", ps);
        TransferFData d = new TransferFData();
        // The other device registers with the sign server for a token; the token goes first and
        // the account JSON second, the order makeGenerateJson reads.
        d.createParams(server.sign.register(acc).get("token").getAsString(), acc.toString());
        d.createSign(UsrInfo.Ins().getAppID(), 1);
        // The new key is read from the generate answer's data.key.
        return server.map.generate(json(d.makeGenerateJson())).getAsJsonObject("data").get("key").getAsString();
    }

    private static boolean toasted(int res) {
        // Only the latest toast is compared, so a matching tip followed by another toast fails.
        return RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast());
    }

    private static String alertText() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void transferShowsKeyOfSignedInAccountRenewsItAtCountdownEndAndClosesOnceUsed() throws Exception {
        MainActivity act = signedIn();
        TestScheduler clock = new TestScheduler();
        // Installed after sign-in and before the dialog opens, so sign-in runs on real schedulers
        // and the dialog's timers run on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        act.showPayDevTransferDialog();
        TransferDialog d = shown(TransferDialog.class);
        TextView keyView = d.findViewById(R.id.pay_dev_transfer_text_v);
        TextView djs = d.findViewById(R.id.pay_dev_transfer_djs_v);
        // The transfer key is shown as six digits.
        assertTrue(waitFor(() -> keyView.getText().toString().matches("\\d{6}"), 5000));
        // Runs the tasks due at time zero, the first countdown tick, which shows the full 30:00.
        clock.triggerActions();
        waitFor(() -> false, 0);
        assertEquals(act.getString(R.string.pay_dev_transfer_djs_fmt, "30:00"), djs.getText().toString());
        String first = keyView.getText().toString();
        // 60 steps of 30 s make 1800 s, the whole 30 minutes. Pausing after each step lets the
        // main thread apply every tick.
        for (int i = 0; i < 60; i++) {
            clock.advanceTimeBy(30, TimeUnit.SECONDS);
            waitFor(() -> false, 0);
        }
        // When the countdown ends, a new key replaces the first one.
        assertTrue(waitFor(() -> !first.equals(keyView.getText().toString()) && keyView.getText().length() > 0, 5000));
        String key = keyView.getText().toString();
        clock.triggerActions();
        waitFor(() -> false, 0);
        // The countdown restarts at 30:00 for the renewed key.
        assertEquals(act.getString(R.string.pay_dev_transfer_djs_fmt, "30:00"), djs.getText().toString());

        // Looks the key up the way another device would; the stored value must be this device's
        // account.
        TransferFData get = new TransferFData();
        get.createParams(key);
        get.createSign(UsrInfo.Ins().getAppID(), 1);
        JsonObject value = JsonParser.parseString(server.map.getValue(json(get.makeOthJson()))
                .getAsJsonObject("data").get("value").getAsString()).getAsJsonObject();
        assertEquals(UsrInfo.Ins().getInfo("REG_ID"), value.get("id").getAsString());
        assertEquals(UsrInfo.Ins().getInfo("REG_PS"), value.get("ps").getAsString());
        assertTrue(d.isShowing());
        // The lookup uses the key, and 10 more seconds of test time let the dialog notice, close
        // and show its tip.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        assertTrue(waitFor(() -> !d.isShowing(), 3000));
        assertTrue(toasted(R.string.pay_dev_transfer_code_tips));
    }

    @Test
    public void keyLoginSignsInWithTheAccountTheKeyCarries() throws Exception {
        MainActivity act = signedIn();
        String key = otherDeviceKey("other1", "654321");
        act.showPayLoginSelDialog();
        // The third option opens the key input dialog.
        click(shown(PayLoginSelDialog.class), R.id.pay_login_sel_3_v);
        KeyInputDialog d = shown(KeyInputDialog.class);
        ((EditText) d.findViewById(R.id.pay_dev_transfer_key_ps_edit_v)).setText(key);
        click(d, R.id.pay_dev_transfer_key_ok_v);
        // The alert naming other1 shows the device is now signed in with the account carried by
        // the key.
        assertTrue(waitFor(() -> alertText().contains("other1"), 5000));
        assertFalse(d.isShowing());
        assertNull(shown(PayLoginSelDialog.class));
    }

    @Test
    public void keyInputTipsAndClearsForEmptyAndUnknownKeysAndTogglesVisibility() throws Exception {
        MainActivity act = signedIn();
        String id = UsrInfo.Ins().getInfo("REG_ID");
        act.showPayDevTransferKeyDialog();
        KeyInputDialog d = shown(KeyInputDialog.class);
        EditText input = d.findViewById(R.id.pay_dev_transfer_key_ps_edit_v);
        // An empty key is refused with the empty-input tip.
        click(d, R.id.pay_dev_transfer_key_ok_v);
        assertTrue(toasted(R.string.input_null_tips));
        // An unknown key is refused: the input clears, the dialog stays open and the stored
        // account is unchanged.
        input.setText("999999");
        click(d, R.id.pay_dev_transfer_key_ok_v);
        assertTrue(waitFor(() -> toasted(R.string.verify_err_tips), 5000));
        assertEquals("", input.getText().toString());
        assertTrue(d.isShowing());
        assertEquals(id, UsrInfo.Ins().getInfo("REG_ID"));
        // Each click toggles the field between plain text and password input.
        click(d, R.id.pay_dev_transfer_key_type_v);
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType());
        click(d, R.id.pay_dev_transfer_key_type_v);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
    }

    /**
     * Writes the text as a 200×200 QR PNG in a temporary file and points the scan page's camera
     * image property at it; resetRx clears the property after the test.
     */
    private static void cameraSees(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // Dark modules are drawn black (0) and all others white (0xFFFFFF).
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        File f = File.createTempFile("qrimg", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        System.setProperty("qrcode.camera.image", f.getPath());
    }

    @Test
    public void qrLoginScansTheKeyAfterCameraPermissionAndSignsIn() throws Exception {
        MainActivity act = signedIn();
        String key = otherDeviceKey("other2", "765432");
        act.showPayLoginSelDialog();
        click(shown(PayLoginSelDialog.class), R.id.pay_login_sel_2_v);
        // The second option starts the scan page for a result; the page is then built with that
        // same intent.
        Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
        cameraSees(key);
        PayLoginQRCodeActPage page = Robolectric.buildActivity(PayLoginQRCodeActPage.class, intent).setup().get();
        waitFor(() -> false, 0);
        assertFalse(page.isFinishing());
        // The page first asks for the camera permission and stays open while waiting.
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is passed with request code 10086, and 0 is PERMISSION_GRANTED.
        page.onRequestPermissionsResult(10086, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertTrue(waitFor(page::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The page's OK result is handed to the main activity with the original intent, which then
        // signs in with other2.
        shadowOf(act).receiveResult(intent, Activity.RESULT_OK, new Intent());
        assertTrue(waitFor(() -> alertText().contains("other2"), 5000));
        assertNull(shown(PayLoginSelDialog.class));
    }

    @Test
    public void qrPageToastsUnknownKeyAndUnreadableImageAndCancelCloses() throws Exception {
        // Granted before the page is built, so scanning starts at once without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        cameraSees("999999");
        PayLoginQRCodeActPage page = Robolectric.buildActivity(PayLoginQRCodeActPage.class).setup().get();
        assertTrue(waitFor(() -> toasted(R.string.pay_login_err), 5000));
        assertEquals("one scan, one tip", 2, ShadowToast.shownToastCount());
        assertFalse(page.isFinishing());
        // A path to a file that does not exist leaves the camera image unreadable, which must
        // bring up the open-camera tip.
        System.setProperty("qrcode.camera.image", new File("target", "none.png").getPath());
        ActivityController<PayLoginQRCodeActPage> c = Robolectric.buildActivity(PayLoginQRCodeActPage.class).setup();
        assertTrue(waitFor(() -> toasted(R.string.open_camera_err_tips), 2000));
        c.get().findViewById(R.id.pay_login_qr_code_cancel_v).performClick();
        assertTrue(c.get().isFinishing());
        // Cancel finishes the page with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
    }

    /**
     * Decodes the QR code shown on the button; the bitmap must be as wide as the button is tall.
     * PURE_BARCODE suits an image that holds only the code.
     */
    private static String qrText(ImageButton b) throws Exception {
        Bitmap bm = ((BitmapDrawable) b.getDrawable()).getBitmap();
        int w = bm.getWidth(), h = bm.getHeight();
        assertEquals(b.getHeight(), w);
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /**
     * Fills the password and confirm fields, clicks the given button and returns the dialog.
     */
    private static PayInfoPasswordDialog enter(String ps, String sure, int button) {
        PayInfoPasswordDialog p = shown(PayInfoPasswordDialog.class);
        ((EditText) p.findViewById(R.id.pay_info_password_ps_edit_v)).setText(ps);
        ((EditText) p.findViewById(R.id.pay_info_password_ps_sure_edit_v)).setText(sure);
        click(p, button);
        return p;
    }

    @Test
    public void expiryQrButtonSetsPasswordThenShowsDeviceFieldsAndKeyAsQrCode() throws Exception {
        MainActivity act = signedIn();
        act.showPayExpireTipsDialog(false);
        PayExpireTipsDialog d = shown(PayExpireTipsDialog.class);
        // With no password set yet, the QR button first asks for a new one.
        click(d, R.id.pay_expire_tips_qr_code_v);
        PayInfoPasswordDialog p = enter("4321", "4321", R.id.pay_info_password_ok_v);
        assertTrue(toasted(R.string.password_set_ok_tips));
        assertFalse(p.isShowing());
        // The password is kept in a dot-prefixed file named by a string resource, read back with
        // Utils.getStringFromSD.
        assertEquals("4321", Utils.getStringFromSD(act, "." + act.getString(R.string.pay_usr_info_view_ps)));
        TextView yzm = d.findViewById(R.id.pay_expire_tips_dev_yzm_edit_v);
        assertTrue(waitFor(() -> yzm.getText().length() > 0, 5000));
        assertEquals(View.VISIBLE, d.findViewById(R.id.pay_expire_tips_dev_id_edit_v).getVisibility());
        assertEquals(UsrInfo.Ins().getInfo("REG_ID"), ((TextView) d.findViewById(R.id.pay_expire_tips_dev_id_edit_v)).getText().toString());
        ImageButton qr = d.findViewById(R.id.pay_expire_tips_qr_code_v);
        assertTrue(waitFor(() -> qr.getDrawable() instanceof BitmapDrawable, 5000));
        // The QR code carries the same verification code the yzm field shows.
        assertEquals(yzm.getText().toString(), qrText(qr));
    }

    @Test
    public void passwordRulesMismatchWrongVerifyAndChange() throws Exception {
        MainActivity act = signedIn();
        act.showPayExpireTipsDialog(false);
        PayExpireTipsDialog d = shown(PayExpireTipsDialog.class);
        click(d, R.id.pay_expire_tips_qr_code_v);
        // Differing entries are refused with a tip, and the dialog stays open.
        PayInfoPasswordDialog p = enter("1111", "2222", R.id.pay_info_password_ok_v);
        assertTrue(toasted(R.string.input_no_same_tips));
        assertTrue(p.isShowing());
        // An empty confirm field gives the empty-input tip.
        enter("1111", "", R.id.pay_info_password_ok_v);
        assertTrue(toasted(R.string.input_null_tips));
        enter("1111", "1111", R.id.pay_info_password_ok_v);
        waitFor(() -> false, 0);
        click(d, R.id.pay_expire_tips_qr_code_v);
        p = shown(PayInfoPasswordDialog.class);
        EditText ps = p.findViewById(R.id.pay_info_password_ps_edit_v);
        // Once a password exists, only the password is asked and the confirm field is hidden.
        assertEquals(View.GONE, p.findViewById(R.id.pay_info_password_ps_sure_edit_v).getVisibility());
        // A wrong password is refused and the field clears, but the dialog stays open.
        enter("9999", "", R.id.pay_info_password_ok_v);
        assertTrue(toasted(R.string.pay_num_and_ps_no_right));
        assertEquals("", ps.getText().toString());
        assertTrue(p.isShowing());
        // Change mode asks for the current password first: a wrong one is refused, and the right
        // one reveals the confirm field for the new password.
        click(p, R.id.pay_info_password_change_v);
        enter("9999", "", R.id.pay_info_password_ok_v);
        assertTrue(toasted(R.string.pay_num_and_ps_no_right));
        enter("1111", "", R.id.pay_info_password_ok_v);
        assertEquals(View.VISIBLE, p.findViewById(R.id.pay_info_password_ps_sure_edit_v).getVisibility());
        // The new password replaces the stored one and the dialog closes.
        enter("5555", "5555", R.id.pay_info_password_ok_v);
        assertFalse(p.isShowing());
        assertEquals("5555", Utils.getStringFromSD(act, "." + act.getString(R.string.pay_usr_info_view_ps)));
        click(d, R.id.pay_expire_tips_qr_code_v);
        // The changed password now opens the QR view and no password dialog remains.
        enter("5555", "", R.id.pay_info_password_ok_v);
        assertNull(shown(PayInfoPasswordDialog.class));
    }
}
