/*
 * Acts as the entry screen for registration. Its title includes the app's label, and it offers a
 * register button, a two-size "old user login" link, and a close button. Each click forwards to
 * the PayLoginActPage host. The registered flag, set by create before show, chooses where the
 * register button leads. The flag is read at click time, so a later setRegistered call also
 * changes the target.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;

public class PayRegTipsDialog extends BaseDialog {
    private boolean registered;

    public static PayRegTipsDialog create(Activity context, boolean registered) {
        Resources resources = context.getResources();
        PayRegTipsDialog dialog = new PayRegTipsDialog(context, R.style.DialogTheme);
        dialog.setCancelable(false);
        // The flag is stored before show() so it is in place before any click can reach
        // onButtonClick.
        dialog.setRegistered(registered);
        dialog.show();
        dialog.getWindow().setLayout((int) resources.getDimension(R.dimen.pay_reg_tips_layout_w), (int) resources.getDimension(R.dimen.pay_reg_tips_layout_h));
        return dialog;
    }

    @Override
    public void onButtonClick(Activity context, View view) {
        PayLoginActPage page = (PayLoginActPage) context;
        int id = view.getId();
        if (id == R.id.pay_reg_tips_reg_v) {
            // With registered true, the register button opens the registration choice menu; with
            // false, it goes straight to the registration form.
            if (registered) {
                page.showPayRegSelDialog();
            } else {
                page.showPayRegOpDialog();
            }
        } else if (id == R.id.pay_reg_tips_login_v) {
            page.showPayLoginSelDialog();
        } else if (id == R.id.pay_reg_tips_btn_v) {
            page.hidePayRegTipsDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_reg_tips_layout);
        Context context = getContext();

        TextView titleTextView = findViewById(R.id.pay_reg_tips_title_v);
        // Any failure while loading the label is swallowed, and the title keeps whatever text the
        // layout gives it.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            titleTextView.setText(
                    context.getString(R.string.reg_tips_tips, packageInfo.applicationInfo.loadLabel(packageManager)));
        } catch (Exception e) {
        }

        TextView loginTextView = findViewById(R.id.pay_reg_tips_login_v);

        String loginText = getContext().getString(R.string.old_usr_login);
        SpannableString ssb = new SpannableString(loginText);
        Resources res = getContext().getResources();
        int titleTextSizeF = res.getDimensionPixelSize(R.dimen.pay_reg_tips_reg_v_text_size);
        int titleTextSizeS = res.getDimensionPixelSize(R.dimen.pay_reg_tips_reg_v_text_ssize);
        // The login text must contain a newline. Text before it gets the first size, and text from
        // the newline on gets the second. Without one, indexOf returns -1 and setSpan throws.
        int index = loginText.indexOf("\n");
        ssb.setSpan(new AbsoluteSizeSpan(titleTextSizeF), 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(titleTextSizeS), index, loginText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        loginTextView.setText(ssb);

        bindClick(findViewById(R.id.pay_reg_tips_reg_v));
        // The styled login text view is also the login button, so it is bound directly to reuse
        // the reference.
        bindClick(loginTextView);
        bindClick(findViewById(R.id.pay_reg_tips_btn_v));
    }

    public PayRegTipsDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
