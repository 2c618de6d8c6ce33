/*
 * Shows an expiry notice that first hides the device details behind a password, then reveals them
 * with a key fetched from a server and a QR code of that key. The host calls show, which sets the
 * link manager and the title flag before the dialog is shown, so onCreate can read them. onCreate
 * registers a broadcast receiver and a token listener. When the password dialog broadcasts a
 * successful check, the receiver reveals the detail fields and fires the token listener. That
 * listener requests a key on an IO thread, and the key is then rendered by loadQrCode. onStop
 * detaches both helpers and cancels pending requests.
 */
package app.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dream.paylogin.R;
import com.dream.paylogin.acts.PayLoginActPage;
import com.google.gson.JsonObject;
import com.linklib.data.TransferFData;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.CYUtil;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.OKHttpUtils;

import java.util.concurrent.atomic.AtomicReference;

import app.linkclient.LinkManager;
import app.service.ServiceRegistry;
import app.qrcode.QrCodeEncoder;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * 到期提示, 显示设备信息和二维码
 * */
public class PayExpireTipsDialog extends BaseDialog {
    /**
     * Holds the latest key. It is written on the main thread after a key request and read on the
     * IO thread that encodes the QR bitmap, so it needs a thread-safe holder.
     */
    private AtomicReference<String> generatedKey = new AtomicReference<>();
    private TokenExpiredListener tokenListener;
    private VerifyOkReceiver verifyReceiver;
    private TextView devIdTitle, devIdEdit;
    private TextView devPsTitle, devPsEdit;
    private TextView devYzmTitle, devYzmEdit;
    private ImageButton qrCodeButton;
    /**
     * These are the live subscriptions. Each is disposed before a new request starts and again in
     * onStop, so a late result cannot reach a stopped dialog.
     */
    private Disposable qrBitmapRequest;
    private Disposable keyRequest;
    /**
     * When true, the title shows the app label and back cannot cancel the dialog. When false, a
     * fixed user title is used and the dialog can be cancelled.
     */
    private boolean showAppTitle;
    private Button okButton;
    private Button logOutButton;
    private Button exitButton;
    private LinkManager actManager;

    public PayExpireTipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The manager and title flag are set before show() because the first show runs onCreate, which
     * reads both. The window is then sized from dimension resources.
     */
    public static PayExpireTipsDialog show(Activity activity, LinkManager manager, boolean showAppTitle) {
        Resources res = activity.getResources();
        PayExpireTipsDialog dialog = new PayExpireTipsDialog(activity, R.style.DialogTheme);
        dialog.setCancelable(!showAppTitle);
        dialog.setActManager(manager);
        dialog.setShowAppTitle(showAppTitle);
        dialog.show();
        dialog.getWindow().setLayout(res.getDimensionPixelSize(R.dimen.pay_expire_tips_dialog_w), res.getDimensionPixelSize(R.dimen.pay_expire_tips_dialog_h));
        return dialog;
    }

    @Override
    public void onButtonClick(Activity activity, View v) {
        // The cast requires the host activity to be PayLoginActPage. OK opens card input and the
        // QR button opens the password dialog, both leaving this dialog open. Log-out opens the
        // registration tips and closes this dialog.
        PayLoginActPage sAct = (PayLoginActPage) activity;
        int id = v.getId();
        if (id == R.id.pay_expire_tips_ok_v) {
            sAct.showPayInputCardDialog();
        } else if (id == R.id.pay_expire_tips_log_out_v) {
            sAct.showPayRegTipsDialog();
            sAct.hidePayExpireTipsDialog();
        } else if (id == R.id.pay_expire_tips_qr_code_v) {
            sAct.showPayInfoPasswordDialog();
        } else if (id == R.id.pay_expire_tips_exit_v) {
            sAct.hidePayExpireTipsDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_expire_tips_layout);

        final Context c = getContext();
        // Listens for the action that PayInfoPasswordDialog broadcasts after a correct password.
        // From API 33 (TIRAMISU) on, a receiver must be flagged, and RECEIVER_NOT_EXPORTED limits
        // it to this app's broadcasts.
        verifyReceiver = new VerifyOkReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.info.ps.verify.ok");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            c.registerReceiver(verifyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            c.registerReceiver(verifyReceiver, filter);
        TextView titleView = findViewById(R.id.pay_expire_tips_title_v);
        if (showAppTitle) {
            // Builds the title from the app's own label. Any lookup failure is swallowed, and the
            // layout's default title text stays.
            try {
                PackageManager pm = c.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(c.getPackageName(), 0);
                CharSequence label = packageInfo.applicationInfo.loadLabel(pm);
                titleView.setText(c.getString(R.string.reg_tips_tips, label));
            } catch (Exception ignored) {
            }
        } else {
            titleView.setText(getContext().getString(R.string.pay_expire_tips_usr_title));
        }
        qrCodeButton = findViewById(R.id.pay_expire_tips_qr_code_v);
        devIdTitle = findViewById(R.id.pay_expire_tips_dev_id_title_v);
        devIdEdit = findViewById(R.id.pay_expire_tips_dev_id_edit_v);
        devPsTitle = findViewById(R.id.pay_expire_tips_dev_ps_title_v);
        devPsEdit = findViewById(R.id.pay_expire_tips_dev_ps_edit_v);
        devYzmTitle = findViewById(R.id.pay_expire_tips_dev_yzm_title_v);
        devYzmEdit = findViewById(R.id.pay_expire_tips_dev_yzm_edit_v);
        // Appends a colon to the key caption from the layout.
        devYzmTitle.append(":");
        UsrInfo usrInfo = UsrInfo.Ins();
        // The account ID and password are filled here, but they only become visible after password
        // verification.
        devIdEdit.setText(usrInfo.getInfo("REG_ID"));
        devPsEdit.setText(usrInfo.getInfo("REG_PS"));

        bindClick(qrCodeButton);
        okButton = findViewById(R.id.pay_expire_tips_ok_v);
        bindClick(okButton);
        logOutButton = findViewById(R.id.pay_expire_tips_log_out_v);
        bindClick(logOutButton);
        exitButton = findViewById(R.id.pay_expire_tips_exit_v);
        bindClick(exitButton);

        // Registering the listener with the manager lets onToken arrive from the manager as well
        // as from the verify receiver.
        tokenListener = new TokenExpiredListener(this);
        if (actManager != null)
            actManager.addActListener(tokenListener);

        // Posted so that focus is requested after the views are attached, making OK the initial
        // focus.
        okButton.post(this::focusOkButton);
    }

    private void focusOkButton() {
        okButton.requestFocus();
    }


    /**
     * Holds the dialog in a field that detach clears, so a broadcast delivered after onStop finds
     * null and is ignored.
     */
    private static class VerifyOkReceiver extends BroadcastReceiver {
        private PayExpireTipsDialog dialog;

        public VerifyOkReceiver(PayExpireTipsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (dialog == null)
                return;

            final String action = intent.getAction();
            if ("action.info.ps.verify.ok".equals(action)) {
                // Requests a key if the token is still valid. It then takes the QR button out of
                // focus, moves focus to OK and shows the six detail views.
                if (dialog.tokenListener != null)
                    dialog.tokenListener.onToken();
                dialog.qrCodeButton.setFocusable(false);
                dialog.qrCodeButton.post(this::focusOkButton);
                dialog.devIdTitle.setVisibility(View.VISIBLE);
                dialog.devIdEdit.setVisibility(View.VISIBLE);
                dialog.devPsTitle.setVisibility(View.VISIBLE);
                dialog.devPsEdit.setVisibility(View.VISIBLE);
                dialog.devYzmTitle.setVisibility(View.VISIBLE);
                dialog.devYzmEdit.setVisibility(View.VISIBLE);
            }
        }

        private void focusOkButton() {
            dialog.okButton.requestFocus();
        }

        public void detach() {
            dialog = null;
        }
    }

    /**
     * Forwards token callbacks to requestKey. A request starts only while the listener is attached
     * and UsrInfo reports the token as unexpired.
     */
    public static class TokenExpiredListener extends OnSimpleActListener {
        private PayExpireTipsDialog dialog;

        public TokenExpiredListener(PayExpireTipsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onToken() {
            if (dialog != null && !UsrInfo.Ins().tokenExpired()) {
                dialog.requestKey();
            }
        }

        public void detach() {
            dialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener is removed from the manager first, so no new onToken can start a request
        // after the cancels below.
        if (actManager != null) {
            actManager.delActListener(tokenListener);
            actManager = null;
        }
        if (tokenListener != null) {
            tokenListener.detach();
            tokenListener = null;
        }
        cancelQrRequest();
        cancelKeyRequest();
        // unregisterReceiver throws if the receiver is not registered. That exception is ignored.
        try {
            getContext().unregisterReceiver(verifyReceiver);
        } catch (Exception ignored) {
        }
        if (verifyReceiver != null) {
            verifyReceiver.detach();
            verifyReceiver = null;
        }
    }

    /**
     * 更新二维码图片
     */
    public void loadQrCode() {
        // Disposing the previous encode first means only the newest key's bitmap reaches the
        // button.
        cancelQrRequest();
        qrBitmapRequest = Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) {
                // Encodes the current key at the button's current height. A null bitmap leaves the
                // previous image in place.
                Bitmap bitmap = QrCodeEncoder.encodeQr(generatedKey.get(), qrCodeButton.getHeight());
                emitter.onNext(bitmap);
            }
        }).subscribeOn(ServiceRegistry.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        if (bitmap != null)
                            qrCodeButton.setImageBitmap(bitmap);
                    }
                });
    }

    public void cancelQrRequest() {
        if (qrBitmapRequest != null) {
            qrBitmapRequest.dispose();
            qrBitmapRequest = null;
        }
    }

    // Asks the key server for a new key
    private void requestKey() {
        cancelKeyRequest();
        keyRequest = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                // The body carries the stored server token and the device QR text, is signed with
                // the app ID, and is serialized to JSON.
                TransferFData formData = new TransferFData();
                String token = UsrInfo.Ins().getInfo("SER_TOKEN");
                formData.createParams(token, CYUtil.inQRText(getContext()));
                formData.createSign(UsrInfo.Ins().getAppID(), 1);
                String dJson = formData.makeGenerateJson();

                String rVal;
                String url = "http://keyserver.example:28087/api/20086/v1/map/generate_key";
                // first request plus up to 3 retries
                int retries = 3;
                while (true) {
                    rVal = OKHttpUtils.getIns().getJsonUrlStr(url, dJson);
                    if (!TextUtils.isEmpty(rVal) || retries-- <= 0)
                        break;
                }

                // An empty or unparseable reply leaves code at 0, which leads to the error path.
                JsonObject json = JsonHelper.getAsObject(rVal);
                int code = 0;
                String dataMsg = null;
                JsonObject dataJson = null;
                if (json != null) {
                    code = JsonHelper.getAsInt(json, "code");
                    dataMsg = JsonHelper.getAsString(json, "msg");
                    dataJson = JsonHelper.getAsObject(json, "data");
                }

                // Success needs code 200, a msg of "OK" in any case, and a data object with a
                // non-empty key. Every other outcome calls onError, whose handler is empty, so the
                // shown key and QR stay unchanged.
                if (200 == code && !TextUtils.isEmpty(dataMsg) && dataMsg.equalsIgnoreCase("OK") && dataJson != null) {
                    String key = JsonHelper.getAsString(dataJson, "key");
                    if (TextUtils.isEmpty(key))
                        emitter.onError(null);
                    else
                        emitter.onNext(key);
                } else
                    emitter.onError(null);
            }
        }).subscribeOn(ServiceRegistry.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String key) {
                        // The key is set before loadQrCode because the encoder reads generatedKey,
                        // not this argument.
                        devYzmEdit.setText(key);
                        generatedKey.set(key);
                        loadQrCode();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    private void cancelKeyRequest() {
        if (keyRequest != null) {
            keyRequest.dispose();
            keyRequest = null;
        }
    }

    /**
     * Takes effect only if called before show(), because onCreate registers the listener with
     * whatever manager is set at that moment.
     */
    public void setActManager(LinkManager actManager) {
        this.actManager = actManager;
    }

    public void setShowAppTitle(boolean showAppTitle) {
        this.showAppTitle = showAppTitle;
    }

}
