/*
 * Dialog where the user types a key and confirms it, sending the key to a server lookup. On
 * success the returned value is passed to CYUtil.outQRText, and listeners get the OK status plus
 * an event with null name and value. On failure they get the error status and the input is
 * cleared. Clicks on the OK, exit and show/hide views reach onButtonClick through BaseDialog's
 * forwarder, and a key listener moves focus from the input to the show/hide button on D-pad down.
 * The lookup runs on the IO scheduler with its result handled on the main thread; one lookup is
 * held at a time, and onStop disposes it.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import app.service.ServiceRegistry;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.dream.paylogin.R;
import com.google.gson.JsonObject;
import com.linklib.data.TransferFData;
import com.linklib.data.UsrInfo;
import com.linklib.utils.CYUtil;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.OKHttpUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * 穿越转账框输入口令
 */
public class KeyInputDialog extends BaseDialog {

    private KeyListener keyListener;
    private EditText keyInput;
    /**
     * onButtonClick compares the field's exact value with the input's current type to decide which
     * way the show/hide toggle goes.
     */
    private int normalInputType = InputType.TYPE_CLASS_TEXT;
    private int passwordInputType = InputType.TYPE_CLASS_TEXT |
            InputType.TYPE_TEXT_VARIATION_PASSWORD;

    private ImageButton toggleButton;

    private Disposable verifyDisposable;

    public KeyInputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Not cancelable, so the back key does not close it and the exit button's dismiss does. The
     * window is sized to 800 by 550 pt, converted to pixels, after show().
     */
    public static KeyInputDialog showKeyDialog(Activity activity) {
        KeyInputDialog dialog = new KeyInputDialog(activity, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout(AdaptScreenUtils.pt2Px(800.0F), AdaptScreenUtils.pt2Px(550.0F));
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dev_transfer_key_layout);
        keyInput = findViewById(R.id.pay_dev_transfer_key_ps_edit_v);
        toggleButton = findViewById(R.id.pay_dev_transfer_key_type_v);

        // bindClick needs the forwarder built in super.onCreate, so these calls must stay after
        // it.
        bindClick(findViewById(R.id.pay_dev_transfer_key_ok_v));
        bindClick(findViewById(R.id.pay_dev_transfer_key_exit_v));
        bindClick(toggleButton);
        keyListener = new KeyListener(this);
        keyInput.setOnKeyListener(keyListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        disposeVerify();
    }

    private void verifyKey(final String key) {
        // Cancels a lookup that is still running, so only the latest key's result reaches the UI.
        disposeVerify();
        verifyDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                TransferFData data = new TransferFData();
                data.createParams(key);
                data.createSign(UsrInfo.Ins().getAppID(), 1);

                String json = data.makeOthJson();
                String rValStr = "";
                // Up to four attempts (i = 0 to 3), stopping at the first non-empty reply.
                for (int i = 0, errCnt = 3; i <= errCnt
                        && TextUtils.isEmpty(rValStr); i++) {
                    rValStr = OKHttpUtils.getIns().getJsonUrlStr("http://api.transfer.example:28087/api/20086/v1/map/get_value",
                            json);
                }

                int code = 0;
                String msg = null;
                JsonObject jRet = null;
                JsonObject jObj = JsonHelper.getAsObject(rValStr);
                if (jObj != null) {
                    code = JsonHelper.getAsInt(jObj, "code");
                    msg = JsonHelper.getAsString(jObj, "msg");
                    jRet = JsonHelper.getAsObject(jObj, "data");
                }
                // Success needs code 200, a msg equal to OK ignoring case, and a data object; even
                // then an empty value counts as failure (-1).
                if (200 == code && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("OK")
                        && jRet != null) {
                    String realValue = JsonHelper.getAsString(jRet, "value");
                    if (TextUtils.isEmpty(realValue)) {
                        emitter.onNext(-1);
                    } else {
                        CYUtil.outQRText(getContext(), realValue);
                        // Emits one result and never completes, so the subscription lives until
                        // the next verify or onStop disposes it.
                        emitter.onNext(0);
                    }
                } else {
                    emitter.onNext(-1);
                }
            }
        }).subscribeOn(ServiceRegistry.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) {
                        Context context = getContext();
                        // Runs on the main thread because of observeOn, so views may be touched
                        // here.
                        if (result == 0) {
                            notifyStatus(context.getString(R.string.verify_ok_tips));
                            notifyEvent(null, null);
                        } else {
                            notifyStatus(context.getString(R.string.verify_err_tips));
                            keyInput.setText("");
                        }
                    }
                })
                .subscribe();
    }

    private void disposeVerify() {
        if (verifyDisposable != null) {
            verifyDisposable.dispose();
            verifyDisposable = null;
        }
    }

    @Override
    public void onButtonClick(Activity activity, View btn) {
        int viewID = btn.getId();

        if (viewID == R.id.pay_dev_transfer_key_ok_v) {
            String key = keyInput.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                verifyKey(key);
            } else {
                notifyStatus(getContext().getString(R.string.input_null_tips));
            }
        } else if (viewID == R.id.pay_dev_transfer_key_type_v) {
            int type;
            // Only an input type exactly equal to normalInputType switches to password; any other
            // type switches to normal.
            if (normalInputType == keyInput.getInputType()) {
                type = passwordInputType;
            } else {
                type = normalInputType;
            }
            keyInput.setInputType(type);
        } else if (viewID == R.id.pay_dev_transfer_key_exit_v) {
            dismiss();
        }
    }

    private static class KeyListener implements View.OnKeyListener {

        private KeyInputDialog dialog;

        public KeyListener(KeyInputDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Acts only on key-down, so the matching key-up does not repeat the focus move.
            if (dialog != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                int viewID = view.getId();
                if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode && R.id.pay_dev_transfer_key_ps_edit_v == viewID) {
                    // Posting delays the focus move until this event's default handling is done;
                    // that handling still runs because onKey returns false.
                    this.dialog.toggleButton.post(() -> requestInputFocus());
                }
            }
            return false;
        }

        private void requestInputFocus() {
            dialog.toggleButton.requestFocus();
        }
    }
}
