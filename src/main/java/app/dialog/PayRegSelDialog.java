/*
 * Presents three registration choices to a PayLoginActPage host. The first sends an event with no
 * credentials through notifyEvent, the second opens the registration form, and the third asks the
 * page to hide this dialog. create makes the dialog non-cancelable, shows it, and sizes it with
 * the same dimensions as the registration tips dialog.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;

public class PayRegSelDialog extends BaseDialog {
    public static PayRegSelDialog create(Activity context) {
        Resources resources = context.getResources();
        PayRegSelDialog dialog = new PayRegSelDialog(context, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout((int) resources.getDimension(R.dimen.pay_reg_tips_layout_w), (int) resources.getDimension(R.dimen.pay_reg_tips_layout_h));
        return dialog;
    }

    @Override
    public void onButtonClick(Activity context, View view) {
        PayLoginActPage page = (PayLoginActPage) context;
        int id = view.getId();
        if (id == R.id.pay_reg_sel_1_v) {
            // This choice collects no account or password, so receivers of this event get null for
            // both values.
            notifyEvent(null, null);
        } else if (id == R.id.pay_reg_sel_2_v) {
            page.showPayRegOpDialog();
        } else if (id == R.id.pay_reg_sel_3_v) {
            // Because the dialog is non-cancelable, this button is its only close action here.
            page.hidePayRegSelDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_reg_sel_layout);
        bindClick(findViewById(R.id.pay_reg_sel_1_v));
        bindClick(findViewById(R.id.pay_reg_sel_2_v));
        bindClick(findViewById(R.id.pay_reg_sel_3_v));
    }

    public PayRegSelDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
