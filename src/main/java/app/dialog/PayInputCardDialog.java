/*
 * Collects a card number and password for redeeming a code and passes them to notifyEvent after a
 * format check. A paying flag is set on submit and blocks every button until resetInputs clears
 * it. Exit closes this dialog and returns to the host's act dialog.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;

import app.util.ToastUtil;

/**
 * 兑换码pay
 * PayInputCardDialog
 */

public class PayInputCardDialog extends BaseDialog {
    /**
     * True from a valid submit until resetInputs runs.
     */
    private boolean paying;
    private EditText cardIdEdit, psEdit;

    public PayInputCardDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static PayInputCardDialog show(Activity activity) {
        Resources res = activity.getResources();
        PayInputCardDialog dialog = new PayInputCardDialog(activity, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout((int) res.getDimension(R.dimen.pay_reg_tips_layout_w), (int) res.getDimension(R.dimen.pay_reg_tips_layout_h));
        return dialog;
    }

    @Override
    public void onButtonClick(Activity activity, View v) {
        // While a payment is pending, OK and exit both just repeat the in-progress toast.
        if (paying) {
            ToastUtil.show(activity, activity.getString(R.string.pay_paying));
            return;
        }
        int id = v.getId();
        if (id == R.id.pay_input_card_ok_v) {
            String cardId = cardIdEdit.getText().toString();
            String ps = psEdit.getText().toString();
            // Each field needs a match for its pattern. find accepts a match anywhere in the text
            // unless the pattern is anchored. On failure both fields are cleared and an error
            // toast is shown.
            if (!longNumberPattern.matcher(cardId).find() || !shortNumberPattern.matcher(ps).find()) {
                ToastUtil.show(activity, activity.getString(R.string.pay_num_and_ps_no_right));
                resetInputs();
                return;
            }
            paying = true;
            ToastUtil.show(activity, activity.getString(R.string.pay_paying));
            notifyEvent(cardId, ps);
        } else if (id == R.id.pay_input_card_exit_v) {
            ((PayLoginActPage) activity).hidePayInputCardDialog();
            ((PayLoginActPage) activity).showActDialog();
        }
    }

    /**
     * 重置输入框状态, 清空, 让其可输入
     */
    public void resetInputs() {
        // Clearing paying here re-enables the buttons.
        paying = false;
        cardIdEdit.setText("");
        psEdit.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_input_card_layout);

        cardIdEdit = findViewById(R.id.pay_input_card_id_edit_v);
        psEdit = findViewById(R.id.pay_input_card_ps_edit_v);
        bindClick(findViewById(R.id.pay_input_card_ok_v));
        bindClick(findViewById(R.id.pay_input_card_exit_v));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
