/*
 * Collects an account id and a numeric password for registration. It follows the same gate as the
 * login form. When ok is pressed and the password matches shortNumberPattern, the values are
 * stored, registering is set and notifyEvent passes them on; otherwise the fields are cleared.
 * While registering is true, every click only shows the registering toast until clearInput resets
 * the flag. The host PayLoginActPage is taken by a cast on each click, not kept in a field.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;

import java.util.regex.Matcher;

import app.util.ToastUtil;

public class PayRegOpDialog extends BaseDialog {
    private EditText idEdit, psEdit;
    private String account ;
    private String password ;
    private boolean registering = false;
    private int textInputType = InputType.TYPE_CLASS_NUMBER;
    private int passwordInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

    public PayRegOpDialog(Context context, int theme) {
        super(context, theme);
    }

    public static PayRegOpDialog create(Activity context) {
        Resources resources = context.getResources();
        PayRegOpDialog dialog = new PayRegOpDialog(context, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout((int) resources.getDimension(R.dimen.pay_reg_tips_layout_w), (int) resources.getDimension(R.dimen.pay_reg_tips_layout_h));
        return dialog;
    }

    @Override
    public void onButtonClick(Activity context, View view) {
        // This check comes before the cast and the id dispatch, so a busy form ignores all three
        // buttons.
        if (registering) {
            ToastUtil.show(context, context.getString(R.string.pay_registering));
            return;
        }
        PayLoginActPage page = (PayLoginActPage) context;
        int id = view.getId();
        if (id == R.id.pay_reg_op_ok_v) {
            String devId = idEdit.getText().toString();
            String ps = psEdit.getText().toString();
            // find() accepts the password when any part of it matches, not only the whole string.
            Matcher matcher = shortNumberPattern.matcher(ps);
            if (matcher.find()) {
                // The flag is raised before the toast and notifyEvent, so repeated taps during the
                // request are rejected by the guard at the top.
                registering = true;
                account = devId;
                password = ps;
                ToastUtil.show(context, context.getString(R.string.pay_registering));
                notifyEvent(devId, ps);
            } else {
                ToastUtil.show(context, context.getString(R.string.pay_num_and_ps_no_right));
                // A failed match also resets registering, so the user can retry at once.
                clearInput();
            }
        } else if (id == R.id.pay_reg_op_typ_v) {
            // toggle between visible and hidden password input
            int currentType = (textInputType == psEdit.getInputType()) ? passwordInputType : textInputType;
            // A field showing plain digits becomes masked; any other type, including the starting
            // one, becomes plain TYPE_CLASS_NUMBER.
            psEdit.setInputType(currentType);
        } else if (id == R.id.pay_reg_op_exit_v) {
            page.hidePayRegOpDialog();
        }
    }

    /**
     * Resets the busy flag and empties both fields. The fields come from onCreate, so this must
     * not be called before the dialog is first shown.
     */
    public void clearInput() {
        registering = false;
        password = "";
        account = "";
        idEdit.setText("");
        psEdit.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_reg_op_layout);

        idEdit = findViewById(R.id.pay_reg_op_dev_id_edit_v);
        psEdit = findViewById(R.id.pay_reg_op_dev_ps_edit_v);
        bindClick(findViewById(R.id.pay_reg_op_ok_v));
        bindClick(findViewById(R.id.pay_reg_op_typ_v));
        bindClick(findViewById(R.id.pay_reg_op_exit_v));
        // the id field accepts letters and digits only
        idEdit.setKeyListener(new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890".toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
