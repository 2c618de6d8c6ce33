/*
 * Guards access with a password kept in a local file, using three modes held in mode. Mode 1
 * checks the saved password. Mode 2 sets a new one with confirmation. Mode 3 checks the old one
 * before moving to mode 2. onCreate starts in mode 1 if a password is saved and in mode 2 if not.
 * A successful check or set sends the verification broadcast and closes the dialog. Each switchTo
 * method resets the fields, title, visibility and margins for its mode.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;
import com.linklib.utils.Utils;

import app.util.ToastUtil;

/**
 * 付款信息密码
 */

public class PayInfoPasswordDialog extends BaseDialog {
    private PasswordKeyListener keyListener;
    private ImageButton typeButton;
    private EditText psEdit, sureEdit;
    private TextView titleText;
    private Button okButton, changeButton, exitButton;
    /**
     * Read once in onCreate. An empty value means no password has been set yet.
     */
    private String savedPassword;
    private int plainInputType = InputType.TYPE_CLASS_TEXT;
    /**
     * The type button toggles both fields between this masked type and plainInputType.
     */
    private int passwordInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    /**
     * Set only by the switchTo methods and read when OK is pressed.
     */
    private int mode;

    public PayInfoPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * setPackage limits delivery to this app. PayExpireTipsDialog's receiver handles this action
     * and reveals the device details.
     */
    private void notifyVerifyOk(PayLoginActPage sAct) {
        Intent intent = new Intent("action.info.ps.verify.ok");
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
        sAct.hidePayInfoPasswordDialog();
    }

    public static PayInfoPasswordDialog show(Activity activity) {
        Resources res = activity.getResources();
        PayInfoPasswordDialog dialog = new PayInfoPasswordDialog(activity, R.style.DialogTheme);
        // Not cancellable, so the dialog closes only after a successful check or set, or through
        // the exit button.
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout(res.getDimensionPixelSize(R.dimen.pay_expire_tips_dialog_w), res.getDimensionPixelSize(R.dimen.pay_expire_tips_dialog_h));
        return dialog;
    }

    @Override
    public void onButtonClick(Activity activity, View v) {
        PayLoginActPage sAct = (PayLoginActPage) activity;
        int id = v.getId();
        if (id == R.id.pay_info_password_ok_v) {
            String ps1 = psEdit.getText().toString();
            // When the confirm field is hidden (check and change modes), the first entry doubles
            // as the confirmation, so only one field must be filled.
            String ps2 = (sureEdit.getVisibility() == View.GONE) ? ps1 : sureEdit.getText().toString();
            if (TextUtils.isEmpty(ps1) || TextUtils.isEmpty(ps2)) {
                ToastUtil.show(getContext(), getContext().getString(R.string.input_null_tips));
                return;
            }

            switch (mode) {
                case 1:     // verify
                    // A wrong password clears the entry and shows an error toast, and the mode
                    // stays the same.
                    if (ps1.equals(savedPassword))
                        notifyVerifyOk(sAct);
                    else {
                        psEdit.setText("");
                        ToastUtil.show(getContext(), getContext().getString(R.string.pay_num_and_ps_no_right));
                    }
                    break;
                case 2:     // set password
                    // Both entries must match exactly. The new password is saved, and setting it
                    // counts as verified.
                    if (ps2.equals(ps1)) {
                        Utils.saveDataToSD(getContext(), "." + getContext().getString(R.string.pay_usr_info_view_ps), ps1);
                        ToastUtil.show(getContext(), getContext().getString(R.string.password_set_ok_tips));
                        notifyVerifyOk(sAct);
                    } else
                        ToastUtil.show(getContext(), getContext().getString(R.string.input_no_same_tips));
                    break;
                case 3:     // change
                    // The old password must match before the dialog moves to mode 2, where the new
                    // password is entered and saved.
                    if (ps1.equals(savedPassword))
                        switchToSetPassword();
                    else {
                        psEdit.setText("");
                        ToastUtil.show(getContext(), getContext().getString(R.string.pay_num_and_ps_no_right));
                    }
                    break;
            }
        } else if (id == R.id.pay_info_password_type_v) {
            // If the first field currently shows plain text, both fields become masked; otherwise
            // both become plain. The confirm field always follows the first field.
            int inputType = (plainInputType == psEdit.getInputType()) ? passwordInputType : plainInputType;
            psEdit.setInputType(inputType);
            sureEdit.setInputType(inputType);
        } else if (id == R.id.pay_info_password_change_v) {
            switchToChangePassword();
        } else if (id == R.id.pay_info_password_exit_v) {
            sAct.hidePayInfoPasswordDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_info_password_layout);

        titleText = findViewById(R.id.pay_info_password_title_v);
        psEdit = findViewById(R.id.pay_info_password_ps_edit_v);
        sureEdit = findViewById(R.id.pay_info_password_ps_sure_edit_v);
        typeButton = findViewById(R.id.pay_info_password_type_v);
        okButton = findViewById(R.id.pay_info_password_ok_v);
        bindClick(okButton);
        changeButton = findViewById(R.id.pay_info_password_change_v);
        bindClick(changeButton);
        exitButton = findViewById(R.id.pay_info_password_exit_v);
        bindClick(exitButton);
        bindClick(typeButton);

        // One listener serves both fields, which it tells apart by view id.
        keyListener = new PasswordKeyListener(this);
        psEdit.setOnKeyListener(keyListener);
        sureEdit.setOnKeyListener(keyListener);

        // The file name is a dot followed by a string resource, the same name used when saving in
        // mode 2.
        savedPassword = Utils.getStringFromSD(getContext(), "." + getContext().getString(R.string.pay_usr_info_view_ps));
        if (!TextUtils.isEmpty(savedPassword))
            switchToVerifyPassword();
        else
            switchToSetPassword();
    }

    /**
     * Moves focus to the visibility toggle button when D-pad down is pressed in an entry field.
     */
    private static class PasswordKeyListener implements View.OnKeyListener {
        private PayInfoPasswordDialog dialog;

        public PasswordKeyListener(PayInfoPasswordDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (dialog == null)
                return false;

            // Only key-down events act, so the matching key-up does nothing.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return false;

            final int id = view.getId();
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // From the first field, focus jumps only when the confirm field is GONE, since
                // otherwise down should reach the confirm field.
                if (R.id.pay_info_password_ps_edit_v == id) {
                    if (dialog.sureEdit.getVisibility() == View.GONE)
                        dialog.typeButton.post(this::focusTypeButton);
                } else if (R.id.pay_info_password_ps_sure_edit_v == id) {
                    dialog.typeButton.post(this::focusTypeButtonAgain);
                }
            }
            // Returns false so the default key handling still runs. The posted request runs after
            // it, leaving focus on the toggle button.
            return false;
        }

        private void focusTypeButton() {
            dialog.typeButton.requestFocus();
        }

        private void focusTypeButtonAgain() {
            dialog.typeButton.requestFocus();
        }
    }

    private void focusInputAfterChange() {
        psEdit.requestFocus();
    }

    private void focusInputAfterVerify() {
        psEdit.requestFocus();
    }

    private void focusInputAfterSet() {
        psEdit.requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // set password
    private void switchToSetPassword() {
        // Mode 2 shows the confirm field and hides the change button with INVISIBLE, which keeps
        // its layout space.
        mode = 2;
        switchMargin(R.dimen.pay_info_password_title_v_marginTop,
                R.dimen.pay_info_password_change_v_marginBottom_exx);
        psEdit.setText("");
        sureEdit.setText("");
        psEdit.setInputType(passwordInputType);
        sureEdit.setInputType(passwordInputType);

        titleText.setText(getContext().getString(R.string.pay_info_password_tips));
        sureEdit.setVisibility(View.VISIBLE);
        changeButton.setVisibility(View.INVISIBLE);

        psEdit.post(this::focusInputAfterSet);
    }

    // verify password
    private void switchToVerifyPassword() {
        // Mode 1 hides the confirm field with GONE and offers the change button.
        mode = 1;
        switchMargin(R.dimen.pay_info_password_title_v_marginTop_ex,
                R.dimen.pay_info_password_change_v_marginBottom_ex);
        psEdit.setText("");
        psEdit.setInputType(passwordInputType);

        titleText.setText(getContext().getString(R.string.pay_info_password_tips_ex));
        sureEdit.setVisibility(View.GONE);
        changeButton.setVisibility(View.VISIBLE);

        psEdit.post(this::focusInputAfterVerify);
    }

    // change password
    private void switchToChangePassword() {
        // Mode 3 uses the same layout as mode 1 but hides the change button, since a change is
        // already under way.
        mode = 3;
        switchMargin(R.dimen.pay_info_password_title_v_marginTop_ex,
                R.dimen.pay_info_password_change_v_marginBottom_ex);
        psEdit.setText("");
        psEdit.setInputType(passwordInputType);

        titleText.setText(getContext().getString(R.string.pay_info_password_change_tips));
        sureEdit.setVisibility(View.GONE);
        changeButton.setVisibility(View.INVISIBLE);

        psEdit.post(this::focusInputAfterChange);
    }

    /**
     * Sets the title's top margin and the change button's bottom margin from dimension ids. A
     * bottom id of 0 or less gives a 0 margin, and all other margins are reset to 0.
     */
    private void switchMargin(int titleMarginTopDimenId, int changeMarginBottomDimenId) {
        Resources res = getContext().getResources();
        int titleMarginTop = res.getDimensionPixelSize(titleMarginTopDimenId);

        ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) titleText.getLayoutParams();
        layoutParam.setMargins(0, titleMarginTop, 0, 0);
        titleText.setLayoutParams(layoutParam);

        int changeMarginBottom = 0;
        if (changeMarginBottomDimenId > 0) {
            changeMarginBottom = res.getDimensionPixelSize(changeMarginBottomDimenId);
        }
        ViewGroup.MarginLayoutParams changeLayoutParams = (ViewGroup.MarginLayoutParams) changeButton.getLayoutParams();
        changeLayoutParams.setMargins(0, 0, 0, changeMarginBottom);
        changeButton.setLayoutParams(changeLayoutParams);
    }
}
