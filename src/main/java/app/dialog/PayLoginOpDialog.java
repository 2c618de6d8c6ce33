/*
 * Collects an account id and a numeric password inside a PayLoginActPage host. When ok is pressed,
 * the password is checked against shortNumberPattern from BaseDialog. On a match the values are
 * stored, loggingIn is set and notifyEvent passes them on; otherwise the fields are cleared. While
 * loggingIn is true, any button click handled here only shows the logging-in toast. clearInput is
 * the method that resets the flag, so the host calls it once an attempt ends to make the form
 * usable again.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.DigitsKeyListener;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;

import java.util.regex.Matcher;

import app.util.ToastUtil;

public class PayLoginOpDialog extends BaseDialog {
    /**
     * Set from the constructor's Activity by a cast, so the host must be a PayLoginActPage or
     * construction throws ClassCastException.
     */
    private PayLoginActPage page;
    private EditText idEdit, psEdit;
    private String account ;
    private String password ;
    private boolean loggingIn = false;
    /**
     * Plain numeric entry and masked numeric entry; the visibility button switches the password
     * field between these two values.
     */
    private int textInputType = InputType.TYPE_CLASS_NUMBER;
    private int passwordInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

    public PayLoginOpDialog(Activity context, int theme) {
        super(context, theme);
        page = (PayLoginActPage) context;
    }

    public static PayLoginOpDialog create(Activity context) {
        Resources resources = context.getResources();
        PayLoginOpDialog dialog = new PayLoginOpDialog(context, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.show();
        // The width comes from a dimension resource, and the height is 550 pt converted to pixels
        // by AdaptScreenUtils.
        dialog.getWindow().setLayout((int) resources.getDimension(R.dimen.pay_reg_tips_layout_w), AdaptScreenUtils.pt2Px(550.0F));
        return dialog;
    }

    @Override
    public void onButtonClick(Activity context, View view) {
        // This guard runs before the id check, so the exit and visibility buttons are also blocked
        // during a login.
        if (loggingIn) {
            ToastUtil.show(context, context.getString(R.string.pay_logining));
            return;
        }
        int id = view.getId();
        if (id == R.id.pay_login_op_ok_v) {
            String devId = idEdit.getText().toString();
            String ps = psEdit.getText().toString();
            // find() succeeds if any part of the password matches the pattern, not only when the
            // whole string matches.
            Matcher matcher = shortNumberPattern.matcher(ps);
            if (matcher.find()) {
                ToastUtil.show(context, context.getString(R.string.pay_logining));
                // The flag is set before notifyEvent, so a second tap on ok during the request is
                // turned away by the guard above.
                loggingIn = true;
                this.account = devId;
                this.password = ps;
                notifyEvent(devId, ps);
            } else {
                ToastUtil.show(context, context.getString(R.string.pay_num_and_ps_no_right));
                clearInput();
            }
        } else if (id == R.id.pay_login_op_type_v) {
            // toggle between visible and hidden password input
            int currentType = (textInputType == psEdit.getInputType()) ? passwordInputType : textInputType;
            // For example, a field showing digits (TYPE_CLASS_NUMBER) becomes the masked
            // number-password type. Any other type, including the layout's starting type, becomes
            // plain numbers.
            psEdit.setInputType(currentType);
        } else if (id == R.id.pay_login_op_exit_v) {
            page.hidePayLoginOpDialog();
        }
    }

    /**
     * Clears the busy flag together with the stored values and both fields. It uses views that
     * onCreate looks up, so it only works after the dialog has been shown.
     */
    public void clearInput() {
        loggingIn = false;
        password = "";
        account = "";
        idEdit.setText("");
        psEdit.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_login_op_layout);
        TextView titleTextView = findViewById(R.id.pay_login_op_title_v);
        String titleText = getContext().getString(R.string.login_op_title);
        SpannableString ssb = new SpannableString(titleText);
        Resources res = getContext().getResources();
        int titleTextSizeF = res.getDimensionPixelSize(R.dimen.pay_login_op_title_v_text_size);
        int titleTextSizeS = res.getDimensionPixelSize(R.dimen.pay_login_op_title_v_text_ssize);
        // The title string must contain a newline. Text before it gets the first size, and text
        // from the newline to the end gets the second. Without one, indexOf gives -1 and setSpan
        // throws.
        int index = titleText.indexOf("\n");
        ssb.setSpan(new AbsoluteSizeSpan(titleTextSizeF), 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(titleTextSizeS), index, titleText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        titleTextView.setText(ssb);

        idEdit = findViewById(R.id.pay_login_op_dev_id_edit_v);
        psEdit = findViewById(R.id.pay_login_op_dev_ps_edit_v);

        bindClick(findViewById(R.id.pay_login_op_ok_v));
        bindClick(findViewById(R.id.pay_login_op_type_v));
        bindClick(findViewById(R.id.pay_login_op_exit_v));
        // the id field accepts letters and digits only
        idEdit.setKeyListener(new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890".toCharArray();
            }

            @Override
            public int getInputType() {
                // setKeyListener takes the field's input type from this value, so the id is typed
                // as masked text while the accepted characters limit input to ASCII letters and
                // digits.
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
