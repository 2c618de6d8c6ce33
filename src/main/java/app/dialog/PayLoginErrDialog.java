/*
 * Shows an authorization error message above a subtitle with part of its text coloured. OK opens
 * the login selection dialog, and exit closes this one. The message has to be set before the
 * dialog is shown, because onCreate puts it on screen.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;

/**
 * 授权返回错误
 * PayLoginErrDialog
 */

public class PayLoginErrDialog extends BaseDialog {
    private String message;

    public PayLoginErrDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Starts empty, so a dialog shown without a message displays blank text.
        message = "";
    }

    public static PayLoginErrDialog showWithMessage(Activity activity, String message) {
        Resources res = activity.getResources();
        PayLoginErrDialog dialog = new PayLoginErrDialog(activity, R.style.DialogTheme);
        // Not cancellable, so the dialog closes only through its buttons.
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.show();
        dialog.getWindow().setLayout((int) res.getDimension(R.dimen.pay_login_err_tips_layout_w), (int) res.getDimension(R.dimen.pay_login_err_tips_layout_h));
        return dialog;
    }

    @Override
    public void onButtonClick(Activity activity, View v) {
        // The cast requires the host activity to be PayLoginActPage.
        PayLoginActPage sAct = (PayLoginActPage) activity;
        int id = v.getId();
        if (id == R.id.pay_login_err_tips_ok_v) {
            sAct.showPayLoginSelDialog();
        } else if (id == R.id.pay_login_err_tips_exit_v) {
            sAct.hidePayLoginErrTipsDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_login_err_tips_layout);

        TextView textView = findViewById(R.id.pay_login_err_tips_text_v);
        // A null or empty message is shown as empty text.
        textView.setText(TextUtils.isEmpty(message) ? "" : message);

        String fullStr = getContext().getString(R.string.pay_login_err_tips_stitle);
        SpannableString ss = new SpannableString(fullStr); //整体的字符串
        // Colours the subtitle from its last '5' up to, but not including, its last '!'. For
        // example, in "x 5 min!" the text "5 min" is coloured. The string resource must contain
        // both characters, with the '5' first.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#e7cc47")), fullStr.lastIndexOf("5"), fullStr.lastIndexOf("!"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        TextView stitleView = findViewById(R.id.pay_login_err_tips_stitle_v);
        stitleView.setText(ss);
        bindClick(findViewById(R.id.pay_login_err_tips_ok_v));
        bindClick(findViewById(R.id.pay_login_err_tips_exit_v));
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
