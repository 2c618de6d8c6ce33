/*
 * Offers four choices to a PayLoginActPage host: the login form, QR-code login, the key transfer
 * dialog, or closing this menu. Every button forwards to a page method and keeps no state here.
 * create makes the dialog non-cancelable, shows it, and then sizes the window from two dimension
 * resources.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;

public class PayLoginSelDialog extends BaseDialog {

    public static PayLoginSelDialog create(Activity context) {
        Resources resources = context.getResources();
        PayLoginSelDialog dialog = new PayLoginSelDialog(context, R.style.DialogTheme);
        // Because the dialog is non-cancelable, back presses and outside taps do not close it, so
        // the fourth button is the exit offered here.
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout((int) resources.getDimension(R.dimen.pay_login_sel_layout_w), (int) resources.getDimension(R.dimen.pay_login_sel_layout_h));
        return dialog;
    }

    @Override
    public void onButtonClick(Activity context, View view) {
        int id = view.getId();
        // The cast runs on every click, so the Activity passed in must be a PayLoginActPage.
        PayLoginActPage page = (PayLoginActPage) context;
        if (id == R.id.pay_login_sel_1_v) {
            page.showPayLoginOpDialog();
        } else if (id == R.id.pay_login_sel_2_v) {
            page.showPayLoginQRCodeDialog();
        }else if (id == R.id.pay_login_sel_3_v){
            page.showPayDevTransferKeyDialog();
        } else if (id == R.id.pay_login_sel_4_v) {
            // Closing is left to the host page, which holds whatever reference it has to this
            // dialog.
            page.hidePayLoginSelDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_login_sel_layout);
        bindClick(findViewById(R.id.pay_login_sel_1_v));
        bindClick(findViewById(R.id.pay_login_sel_2_v));
        bindClick(findViewById(R.id.pay_login_sel_3_v));
        bindClick(findViewById(R.id.pay_login_sel_4_v));
    }

    public PayLoginSelDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
