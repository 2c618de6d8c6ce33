/*
 * Drives MainActivity's pay-login flow end to end under Robolectric, against the stub server
 * provided by AppTest. It covers device registration and sign-in by MAC, the sign-service error
 * paths, and the buttons, input checks and hand-offs of each pay dialog. Helpers read the latest
 * showing AlertDialog and its message, poll toasts for up to 8 s, and fill a form's two EditTexts
 * before clicking its confirm view. Most tests begin with started(), which waits for the first
 * sign-in alert, and then call nextAlert to wait for a different alert, which proves a fresh
 * sign-in ran.
 */
package com.dream.paylogin.acts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.paylogin.R;
import com.dream.zahk.MainActivity;
import com.google.gson.JsonObject;
import com.linklib.data.UsrInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import app.dialog.*;
import stubserver.SignService;
import stubserver.StubServer;
import testutil.AppTest;

public class PayLoginFlowTest extends AppTest {
    /**
     * The MAC, without separators, that the tests expect as the account id when the Wi-Fi info
     * reports one.
     */
    private static final String MAC = "020000000000";

    private static AlertDialog alert() {
        // The latest alert may already be dismissed, so it counts only while showing; null means
        // no alert is up.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static String msg(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Resolves the resource text once, then polls the latest toast for up to 8 s, because server
     * replies arrive asynchronously.
     */
    private static boolean toastIs(int res) throws InterruptedException {
        String s = RuntimeEnvironment.getApplication().getString(res);
        return waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()), 8000);
    }

    /**
     * Sets the id and password fields first and then clicks the confirm view, the way a user
     * submits the form.
     */
    private static void submit(Dialog d, int idEdit, String id, int psEdit, String ps, int ok) {
        ((EditText) d.findViewById(idEdit)).setText(id);
        ((EditText) d.findViewById(psEdit)).setText(ps);
        click(d, ok);
    }

    private MainActivity started() throws Exception {
        MainActivity act = launch();
        assertTrue(waitFor(() -> alert() != null, 8000));
        return act;
    }

    private AlertDialog nextAlert(AlertDialog old) throws InterruptedException {
        // The alert must be a showing one that is not old, so an unchanged first alert cannot pass
        // as a new answer.
        assertTrue(waitFor(() -> alert() != null && alert() != old, 8000));
        return alert();
    }

    private static String usr(String key) {
        return UsrInfo.Ins().getInfo(key);
    }

    @Test
    public void firstStartRegistersDeviceMacAndSecondStartSignsInWithIt() throws Exception {
        started();
        AlertDialog first = alert();
        assertTrue(msg(first).contains("Account " + MAC + " has no paid licence"));
        // On first start the device registers with the MAC as its id, and UsrInfo keeps that id
        // and the password the test expects.
        assertEquals(MAC, usr("REG_ID"));
        assertEquals("10110472", usr("REG_PS"));
        // The positive button of the no-licence alert opens the card input dialog.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shown(PayInputCardDialog.class) != null, 2000));

        // Clearing the saved preferences and setting the UsrInfo and EpgManager singleton fields
        // to null by reflection makes the next launch start with nothing cached in memory or in
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("usr_info", 0).edit().clear().commit();
        for (String[] s : new String[][]{{"com.linklib.data.UsrInfo", "ins"}, {"epg.EpgManager", "instance"}}) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        launch();
        // The second start reaches the no-licence alert for the same MAC, not the login-error
        // dialog, so signing in with the MAC is accepted again.
        assertTrue(msg(nextAlert(first)).contains("Account " + MAC + " has no paid licence"));
        assertNull(shown(PayLoginErrDialog.class));
    }

    @Test
    public void unreachableSignServiceShowsDefaultDialogWithNetworkTips() throws Exception {
        // With the sign host down, the alert shows the link-error heading and the network tips on
        // the next line.
        server.setHostDown("sign.example", true);
        MainActivity act = started();
        assertEquals(act.getString(R.string.link_err_head) + "\n" + act.getString(R.string.link_err_net), msg(alert()));
    }

    @Test
    public void signAnswerWithoutStateIsTakenAsNoAnswer() throws Exception {
        // A 200 reply whose JSON has no state field gets the same network-error alert as no reply
        // at all, and login stays not OK.
        server.handle("/api/v1/device", ex -> StubServer.send(ex, 200, "{\"error\":\"maintenance\"}"));
        MainActivity act = started();
        assertEquals(act.getString(R.string.link_err_head) + "\n" + act.getString(R.string.link_err_net), msg(alert()));
        assertFalse(UsrInfo.Ins().isLoginOK());
    }

    @Test
    public void savedUnknownAccountStartsWithLoginErrorDialog() throws Exception {
        // Saved credentials the stub server does not know lead straight to the login-error dialog,
        // which shows the server's message.
        RuntimeEnvironment.getApplication().getSharedPreferences("usr_info", 0).edit()
                .putString("REG_ID", "ghost1").putString("REG_PS", "123456").commit();
        launch();
        assertTrue(waitFor(() -> shown(PayLoginErrDialog.class) != null, 8000));
        assertEquals("Unknown account or wrong password.", text(shown(PayLoginErrDialog.class), R.id.pay_login_err_tips_text_v));
    }

    @Test
    public void withoutMacStartOffersRegistrationFormThatChecksPasswordAndRegisters() throws Exception {
        // With the Wi-Fi MAC reported as empty, the app shows the registration tips instead of
        // signing in.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
        MainActivity act = launch();
        PayRegTipsDialog tips = shown(PayRegTipsDialog.class);
        assertEquals(act.getString(R.string.reg_tips_tips, "Dream TV"), text(tips, R.id.pay_reg_tips_title_v));
        Spanned login = (Spanned) ((TextView) tips.findViewById(R.id.pay_reg_tips_login_v)).getText();
        AbsoluteSizeSpan[] sizes = login.getSpans(0, login.length(), AbsoluteSizeSpan.class);
        // The login text carries two size spans; the second starts at the newline and uses the
        // pay_reg_tips_reg_v_text_ssize dimension.
        assertEquals(2, sizes.length);
        assertEquals(login.toString().indexOf('\n'), login.getSpanStart(sizes[1]));
        assertEquals(act.getResources().getDimensionPixelSize(R.dimen.pay_reg_tips_reg_v_text_ssize), sizes[1].getSize());

        // Without a MAC the reg view opens the registration form directly, with no selector dialog
        // in between.
        click(tips, R.id.pay_reg_tips_reg_v);
        PayRegOpDialog form = act.payRegOpDialog;
        assertNotNull(form);
        assertNull(shown(PayRegSelDialog.class));
        int id = R.id.pay_reg_op_dev_id_edit_v, ps = R.id.pay_reg_op_dev_ps_edit_v, ok = R.id.pay_reg_op_ok_v;
        // The password "12ab" fails the local format check: the format toast appears and the id
        // field is cleared.
        submit(form, id, "tester1", ps, "12ab", ok);
        assertEquals(act.getString(R.string.pay_num_and_ps_no_right), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, id));

        // This id and password pass the local check but registration fails, which shows the error
        // toast and the login-error dialog and clears the id.
        submit(form, id, "ab", ps, "123456", ok);
        assertTrue(toastIs(R.string.pay_registering_err));
        assertNotNull(shown(PayLoginErrDialog.class));
        assertEquals("", text(form, id));

        submit(form, id, "tester1", ps, "123456", ok);
        // While the registration request is running, the exit view leaves the form open.
        click(form, R.id.pay_reg_op_exit_v);
        assertTrue(form.isShowing());
        assertEquals(act.getString(R.string.pay_registering), ShadowToast.getTextOfLatestToast());
        assertTrue(toastIs(R.string.pay_registering_ok));
        assertEquals("tester1", usr("REG_ID"));

        // unpaid card while the registration form is open: the expiry tips replace every dialog
        assertTrue(waitFor(() -> alert() != null, 5000));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> act.payInputCardDialog != null, 2000));
        // These card details do not produce a paid answer from the stub, so the flow ends in the
        // expiry tips.
        submit(act.payInputCardDialog, R.id.pay_input_card_id_edit_v, "12345678", R.id.pay_input_card_ps_edit_v, "123456", R.id.pay_input_card_ok_v);
        assertTrue(waitFor(() -> shown(PayExpireTipsDialog.class) != null, 8000));
        assertNull(act.payRegOpDialog);
        assertNull(shown(PayInputCardDialog.class));
        // The expiry tips show the password saved at registration.
        assertEquals("123456", text(shown(PayExpireTipsDialog.class), R.id.pay_expire_tips_dev_ps_edit_v));
    }

    @Test
    public void registrationTipsWithMacOpenSelectorWhoseOptionsWork() throws Exception {
        MainActivity act = started();
        AlertDialog first = alert();
        act.showPayRegTipsDialog();
        PayRegTipsDialog tips = shown(PayRegTipsDialog.class);
        // With a MAC present, the login view opens the login selector and the tips' button closes
        // the tips.
        click(tips, R.id.pay_reg_tips_login_v);
        assertNotNull(shown(PayLoginSelDialog.class));
        click(tips, R.id.pay_reg_tips_btn_v);
        assertFalse(tips.isShowing());

        act.showPayRegTipsDialog();
        tips = shown(PayRegTipsDialog.class);
        // With a MAC present, the reg view opens the selector instead of the form. Option 2 opens
        // the registration form and option 3 closes the selector.
        click(tips, R.id.pay_reg_tips_reg_v);
        PayRegSelDialog sel = shown(PayRegSelDialog.class);
        assertNull(act.payRegOpDialog);
        click(sel, R.id.pay_reg_sel_2_v);
        assertNotNull(act.payRegOpDialog);
        click(sel, R.id.pay_reg_sel_3_v);
        assertFalse(sel.isShowing());

        click(tips, R.id.pay_reg_tips_reg_v);
        sel = shown(PayRegSelDialog.class);
        // Option 1 closes both the selector and the tips and starts a new sign-in, shown by a
        // fresh alert that names the MAC.
        click(sel, R.id.pay_reg_sel_1_v);
        assertFalse(sel.isShowing());
        assertFalse(tips.isShowing());
        assertTrue(msg(nextAlert(first)).contains("Account " + MAC));
    }

    @Test
    public void loginMenuFormAndLoginErrorDialog() throws Exception {
        MainActivity act = started();
        AlertDialog first = alert();
        act.showPayLoginSelDialog();
        PayLoginSelDialog sel = shown(PayLoginSelDialog.class);
        // Option 2 starts the QR login page for a result, option 3 opens key input, and option 1
        // opens the login form.
        click(sel, R.id.pay_login_sel_2_v);
        assertEquals(PayLoginQRCodeActPage.class.getName(),
                shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(sel, R.id.pay_login_sel_3_v);
        assertNotNull(shown(KeyInputDialog.class));
        click(sel, R.id.pay_login_sel_1_v);
        PayLoginOpDialog form = shown(PayLoginOpDialog.class);
        assertNotNull(form);

        int id = R.id.pay_login_op_dev_id_edit_v, ps = R.id.pay_login_op_dev_ps_edit_v, ok = R.id.pay_login_op_ok_v;
        EditText psEdit = form.findViewById(ps);
        // Each click on the type view switches the password field between plain number input and
        // hidden number input.
        click(form, R.id.pay_login_op_type_v);
        assertEquals(InputType.TYPE_CLASS_NUMBER, psEdit.getInputType());
        click(form, R.id.pay_login_op_type_v);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, psEdit.getInputType());

        // An empty password fails the local check, shows the format toast and clears the id.
        submit(form, id, MAC, ps, "", ok);
        assertEquals(act.getString(R.string.pay_num_and_ps_no_right), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, id));

        // A wrong password is sent to the server, and the exit view is ignored while the request
        // runs.
        submit(form, id, MAC, ps, "999999", ok);
        click(form, R.id.pay_login_op_exit_v);
        assertTrue(form.isShowing());
        assertEquals(act.getString(R.string.pay_logining), ShadowToast.getTextOfLatestToast());
        assertTrue(toastIs(R.string.pay_login_err));
        // The failure shows the login-error dialog with the server's message and clears the form's
        // id field.
        PayLoginErrDialog err = shown(PayLoginErrDialog.class);
        assertEquals("Unknown account or wrong password.", text(err, R.id.pay_login_err_tips_text_v));
        assertEquals("", text(form, id));
        Spanned sub = (Spanned) ((TextView) err.findViewById(R.id.pay_login_err_tips_stitle_v)).getText();
        // The first colour span in the subtitle starts at the last '5' and uses the expected
        // colour.
        ForegroundColorSpan color = sub.getSpans(0, sub.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#e7cc47"), color.getForegroundColor());
        assertEquals(sub.toString().lastIndexOf('5'), sub.getSpanStart(color));
        // The error dialog's ok opens a new login selector instance and its exit closes the
        // dialog; option 4 of the selector closes the selector.
        click(err, R.id.pay_login_err_tips_ok_v);
        PayLoginSelDialog menu = shown(PayLoginSelDialog.class);
        assertNotSame(sel, menu);
        click(err, R.id.pay_login_err_tips_exit_v);
        assertFalse(err.isShowing());
        click(menu, R.id.pay_login_sel_4_v);
        assertFalse(menu.isShowing());

        // The correct password signs in, shows the success toast and starts a fresh sign-in alert.
        submit(form, id, MAC, ps, "10110472", ok);
        assertTrue(toastIs(R.string.pay_login_ok));
        assertNotNull(nextAlert(first));
    }

    @Test
    public void cardPayChecksInputUnpaidResetsFormAndPaidClosesAllAndSignsInAgain() throws Exception {
        MainActivity act = started();
        AlertDialog first = alert();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shown(PayInputCardDialog.class) != null, 2000));
        PayInputCardDialog card = shown(PayInputCardDialog.class);
        int id = R.id.pay_input_card_id_edit_v, ps = R.id.pay_input_card_ps_edit_v, ok = R.id.pay_input_card_ok_v;
        String wrong = act.getString(R.string.pay_num_and_ps_no_right);
        // A seven-digit card id fails the local check and clears the password; an empty password
        // also fails.
        submit(card, id, "1234567", ps, "123456", ok);
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        assertEquals("", text(card, ps));
        submit(card, id, "12345678", ps, "", ok);
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());

        // The stub's default pay answer is not paid, so after the paying toast the format toast
        // appears and the id field is cleared.
        submit(card, id, "12345678", ps, "123456", ok);
        assertEquals(act.getString(R.string.pay_paying), ShadowToast.getTextOfLatestToast());
        click(card, R.id.pay_input_card_exit_v);
        assertTrue(card.isShowing());
        assertTrue(toastIs(R.string.pay_num_and_ps_no_right));
        assertEquals("", text(card, id));

        AtomicReference<JsonObject> paid = new AtomicReference<>();
        // Replaces the pay handler so it captures the request JSON and answers paid true.
        server.handle("/api/v1/pay", ex -> {
            paid.set(SignService.request(ex));
            StubServer.send(ex, 200, "{\"paid\":true,\"msg\":\"ok\"}");
        });
        // The login selector is opened so the test can check that a successful payment closes it
        // too.
        act.showPayLoginSelDialog();
        submit(card, id, "87654321", ps, "654321", ok);
        assertTrue(toastIs(R.string.pay_success));
        assertEquals("87654321", paid.get().get("card").getAsString());
        // The pay request must carry the card number and a token the stub sign service recognises.
        assertTrue(server.sign.isToken(paid.get().get("token").getAsString()));
        assertFalse(card.isShowing());
        assertNull(shown(PayLoginSelDialog.class));
        assertNotNull(nextAlert(first));
    }

    @Test
    public void expiryTipsShowSavedAccountAndButtonsWork() throws Exception {
        MainActivity act = started();
        // With false, the tips show the user title and the saved MAC and password; ok opens card
        // input, the QR view opens the password dialog, and exit closes the tips.
        act.showPayExpireTipsDialog(false);
        PayExpireTipsDialog exp = shown(PayExpireTipsDialog.class);
        assertEquals(act.getString(R.string.pay_expire_tips_usr_title), text(exp, R.id.pay_expire_tips_title_v));
        assertEquals(MAC, text(exp, R.id.pay_expire_tips_dev_id_edit_v));
        assertEquals("10110472", text(exp, R.id.pay_expire_tips_dev_ps_edit_v));
        click(exp, R.id.pay_expire_tips_ok_v);
        assertNotNull(shown(PayInputCardDialog.class));
        click(exp, R.id.pay_expire_tips_qr_code_v);
        assertNotNull(shown(PayInfoPasswordDialog.class));
        click(exp, R.id.pay_expire_tips_exit_v);
        assertFalse(exp.isShowing());

        // With true, the tips show the registration title, and log-out closes them and opens the
        // registration tips.
        act.showPayExpireTipsDialog(true);
        exp = shown(PayExpireTipsDialog.class);
        assertEquals(act.getString(R.string.reg_tips_tips, "Dream TV"), text(exp, R.id.pay_expire_tips_title_v));
        click(exp, R.id.pay_expire_tips_log_out_v);
        assertFalse(exp.isShowing());
        assertNotNull(shown(PayRegTipsDialog.class));
    }
}
