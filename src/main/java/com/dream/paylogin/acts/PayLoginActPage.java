/*
 * Abstract activity that drives the pay-login flow through a set of dialogs, each kept in its own
 * field and replaced through a hide-then-show pair of methods. Dialog input returns through one
 * shared PayResultListener into onPayResult, which picks a LinkManager call by the reporting
 * dialog's class. LinkManager outcomes return through PayLoginActListener into
 * createLoginResultHandler, createPayResultHandler and scheduleUpdateDialog, and each of these
 * moves to the main thread before it touches dialogs. showActDialog picks the next dialog or
 * action from the UsrInfo state, and scanConfig fetches an update list off the main thread and may
 * start an APK download. onBaseDestroy breaks these links by nulling actCls, disposing the scan
 * and clearing the shared listener.
 */
package com.dream.paylogin.acts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.dream.paylogin.R;
import com.dream.paylogin.interfaces.ActerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linklib.data.UpdateApp;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.HostUtil;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.NetType;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;

import java.io.File;

import callback.PayCallback;
import app.dialog.InstallConfirmDialog;
import app.dialog.KeyInputDialog;
import app.dialog.PayExpireTipsDialog;
import app.dialog.PayInfoPasswordDialog;
import app.dialog.PayInputCardDialog;
import app.dialog.PayLoginErrDialog;
import app.dialog.PayLoginOpDialog;
import app.dialog.PayLoginSelDialog;
import app.dialog.PayRegOpDialog;
import app.dialog.PayRegSelDialog;
import app.dialog.PayRegTipsDialog;
import app.dialog.TransferDialog;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import app.linkclient.LinkManager;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import app.service.ServiceRegistry;
import app.util.ToastUtil;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * 支付登录主界面
 */
public abstract class PayLoginActPage extends ActerActivity {
    private static final String TAG = "PayLoginActPage";
    /**
     * Each dialog field is null while its dialog is not shown by this page; its hide method
     * dismisses and nulls it, and its show method first hides any earlier instance, so a field
     * never holds more than one live dialog.
     */
    protected TransferDialog payDevTransferDialog;
    protected KeyInputDialog payDevTransferKeyDialog;
    protected PayLoginErrDialog payLoginErrTipsDialog;
    protected PayLoginOpDialog payLoginOpDialog;
    protected PayLoginSelDialog payLoginSelDialog;
    protected PayExpireTipsDialog payExpireTipsDialog;
    protected PayInfoPasswordDialog payInfoPasswordDialog;
    protected PayRegSelDialog payRegSelDialog;
    protected PayRegTipsDialog payRegTipsDialog;
    public PayRegOpDialog payRegOpDialog;
    public PayInputCardDialog payInputCardDialog;

    /**
     * Cleared in onBaseDestroy; the result handlers and onPayResult check it for null before
     * calling it.
     */
    protected LinkManager actCls;

    /**
     * Subscription of the running scanConfig, disposed in onBaseDestroy.
     */
    private Disposable scanConfDisposable;
    private InstallConfirmDialog updateDialog;
    /**
     * One callback shared by every input dialog; it forwards to this page until onBaseDestroy
     * clears and nulls it.
     */
    private PayResultListener onPayResultListener = new PayResultListener(this);


    /**
     * The current dialog from showErrorDialog, kept so that a new error replaces the old one
     * instead of stacking on it.
     */
    private Dialog actDialog;
    private void dismissActDialog() {
        if (actDialog != null) {
            actDialog.dismiss();
            actDialog = null;
        }
    }
    /**
     * The positive button's label is chosen from the user state when the dialog is built: state -3
     * offers card payment, and any other state offers to change user.
     */
    private void showErrorDialog(String msg) {
        dismissActDialog();
        actDialog = new AlertDialog.Builder(this, android.R.style.Theme_Dialog).setCancelable(false)
                .setTitle(getApplicationContext().getResources().getString(R.string.tips))
                .setMessage(msg)
                .setPositiveButton(UsrInfo.Ins().getState() == -3 ? getApplicationContext().getResources().getString(R.string.pay_kind) : getApplicationContext().getResources().getString(R.string.change_usr), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The state is read again at click time, so the action taken follows the
                        // state at that moment, not the label shown.
                        if (UsrInfo.Ins().getState() == -3) {
                            showPayInputCardDialog();
                        } else {
                            showDefaultActDialog();
                        }
                    }
                }).setNegativeButton(getApplicationContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dismissActDialog();
                    }
                }).create();
        actDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check keeps a newer dialog, already stored in actDialog, from being
                // forgotten when an older one finishes dismissing.
                if (actDialog == dialog) actDialog = null;
            }
        });
        actDialog.show();
    }


    /**
     * Static and holding the page only through a clearable field, so LinkManager callbacks can be
     * detached from a finished page by calling clear.
     */
    public static class PayLoginActListener extends OnSimpleActListener {
        private PayLoginActPage actPage;


        public PayLoginActListener(PayLoginActPage page) {
            this.actPage = page;
        }

        @Override
        public void onFailed() {
            super.onFailed();
            if (actPage != null) {
                // A failure reaches the page as a successful login result when the user state is
                // -3, and as a failed one otherwise.
                actPage.createLoginResultHandler(UsrInfo.Ins().getState() == -3);
            }
        }

        @Override
        public void onPay(boolean paySuccess, String msg) {
            super.onPay(paySuccess, msg);
            if (actPage != null) {
                actPage.createPayResultHandler(paySuccess);
            }
        }

        @Override
        public void onSuccess() {
            super.onSuccess();
            if (actPage != null) {
                actPage.createLoginResultHandler(true);
            }
        }

        @Override
        public void onUpdate(File apkFile, String desc) {
            super.onUpdate(apkFile, desc);
            if (actPage != null) {
                // The provider string from UsrInfo is passed on as the dialog's APK path.
                actPage.scheduleUpdateDialog(apkFile, UsrInfo.Ins().getProviderStr(), desc);
            }
        }

        public void clear() {
            actPage = null;
        }
    }

    /**
     * Static bridge from the dialogs to this page: onTip goes to onResultTip and onPay goes to
     * onPayResult. Once clear is called, both become no-ops.
     */
    private static class PayResultListener implements PayCallback {
        public PayLoginActPage actPage;

        public PayResultListener(PayLoginActPage page) {
            this.actPage = page;
        }

        @Override
        public void onTip(Class type, String res) {
            if (actPage != null) {
                actPage.onResultTip(type, res);
            }
        }

        @Override
        public void onPay(Class type, String payNum, String payPwd) {
            if (actPage != null) {
                actPage.onPayResult(type, payNum, payPwd);
            }
        }


        public void clear() {
            actPage = null;
        }
    }


    /**
     * Hook with no behaviour here; both PayResultListener.onTip and createLoginResultHandler route
     * into it with the class of the dialog concerned.
     */
    protected void onResultTip(Class type, String msg) {
    }

    /**
     * Routes dialog input by the exact class of the reporting dialog. Card input pays, login and
     * register input start an init task with the entered number and password, and the
     * register-select and key dialogs start one without credentials. Any other class matches no
     * branch.
     */
    protected void onPayResult(Class type, String payNum, String payPwd) {
        // Auto-register mode is switched off for every result, so only the PayRegSelDialog branch
        // below leaves it on.
        UsrInfo.Ins().setAutoRegMode(false);
        // equals on Class objects matches only the exact class, so a subclass of one of these
        // dialogs reaches no branch.
        if (type.equals(PayInputCardDialog.class)) {
            if (actCls != null) {
                actCls.pay(this, payNum, payPwd);
            }
        } else if (type.equals(PayLoginOpDialog.class)) {
            if (actCls != null) {
                actCls.startInitTask(payNum, payPwd, true, true);
            }
        } else if (type.equals(PayRegOpDialog.class)) {
            if (actCls != null) {
                actCls.startInitTask(payNum, payPwd, false, true);
            }
        } else if (type.equals(PayRegSelDialog.class)) {
            UsrInfo.Ins().setAutoRegMode(true);
            hidePayRegSelDialog();
            hidePayRegTipsDialog();
            if (actCls != null) {
                actCls.startInitTask(false, true);
            }
        } else if (type.equals(KeyInputDialog.class)) {
            hidePayLoginSelDialog();
            hidePayRegTipsDialog();
            hidePayDevTransferKeyDialog();
            if (actCls != null) {
                actCls.startInitTask(true, true);
            }
        }
    }

    /**
     * Observable.empty completes at once, and observeOn hands that completion to the main thread,
     * so the dialog is built there even when the listener is called from a worker thread.
     */
    protected void scheduleUpdateDialog(final File apkFile, final String providerMsg, final String curUpdateDesc) {
        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() {
                showUpdateDialog(apkFile, providerMsg, curUpdateDesc);
            }
        }).subscribe();
    }

    /**
     * Any earlier update dialog is dismissed first; the new one is not cancelable, so the user
     * must act on it.
     */
    protected void showUpdateDialog(File apkFile, String providerMsg, String curUpdateDesc) {
        dismissUpdateDialog();
        Resources rs = getResources();
        updateDialog = new InstallConfirmDialog(this, R.style.updatewindow);
        updateDialog.setCancelable(false);
        updateDialog.setApkFile(apkFile);
        updateDialog.setApkPath(providerMsg);
        updateDialog.setDescription(curUpdateDesc);
        updateDialog.show();
        // The size is applied after show so that it sits on top of the window layout set up while
        // the dialog is showing.
        updateDialog.getWindow().setLayout(rs.getDimensionPixelSize(R.dimen.update_dialog_width),
                rs.getDimensionPixelSize(R.dimen.update_dialog_height));
    }

    protected void dismissUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    /**
     * Fetches the update list on the computation scheduler, stores the subscription for
     * onBaseDestroy, and asks LinkManager to download at most one newer build of this package.
     */
    public void scanConfig(final LinkManager actCls) {
        scanConfDisposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                // This parameter shadows the field; with a null manager the scan ends without any
                // request.
                if (actCls == null) {
                    return;
                }
                try {
                    // The backup name is tried only when the main list cannot be read as a JSON
                    // array.
                    String updateFileNames[] = new String[]{"update.json", "update.json.bak"};
                    String rValStr = null;
                    JsonArray jsonConfig = null;
                    for (String tmpName : updateFileNames) {
                        OKHttpUtils okHttp = OKHttpUtils.getIns();
                        HostUtil host = HostUtil.Ins();
                        int reTry = 0;
                        // Up to four requests per file name. The first uses the current host; each
                        // empty reply while reTry is 0, 1 or 2 switches to the next data host and
                        // retries, and the check at reTry 3 stops the loop.
                        do {
                            if (reTry > 0) {
                                host.switchNextDataHost();
                            }
                            rValStr = okHttp.getUrlStr(String.format("%s/static/ug2ydw78/%s/%s", host.getCurDataHost(), UsrInfo.Ins().getAppID(), tmpName), actCls.reqInnerHeaders(PayLoginActPage.this, false));
                        } while (TextUtils.isEmpty(rValStr) && reTry++ < 3);
                        // A null array moves on to the next file name, and the last null value is
                        // left in jsonConfig if both names fail.
                        jsonConfig = JsonHelper.getAsArray(rValStr);
                        if (jsonConfig != null) {
                            break;
                        }
                    }
                    // With neither list readable, the scan ends silently.
                    if (jsonConfig == null) {
                        return;
                    }
                    String curName = getPackageName();
                    int curVersion = Utils.getVerCode(PayLoginActPage.this, curName);
                    for (JsonElement tmpObj : jsonConfig) {
                        JsonObject tmpJson = tmpObj.getAsJsonObject();
                        String tmpUrl = JsonHelper.getAsString(tmpJson, "url");
                        String mVerCode = JsonHelper.getAsString(tmpJson, "version");
                        String tmpName = JsonHelper.getAsString(tmpJson, "package_name");
                        // Entries without a URL or for another package are skipped.
                        if (TextUtils.isEmpty(tmpUrl) || !curName.equals(tmpName)) {
                            continue;
                        }
                        // A missing or non-numeric version throws here, and the catch below ends
                        // the whole scan.
                        int nextVersion = Integer.parseInt(mVerCode);
                        if (nextVersion > curVersion) {
                            //只更新一个
                            UpdateApp updApp = new UpdateApp();
                            updApp.setPackageName(tmpName.trim());
                            updApp.setUrl(tmpUrl.trim());
                            updApp.setVersion(nextVersion);
                            actCls.downloadUpdate(PayLoginActPage.this, updApp);
                        }
                        // The first entry for this package decides the outcome. For example, with
                        // an installed version of 12, a listed version of 13 starts a download,
                        // while 12 or lower does nothing, and later entries are not checked either
                        // way.
                        break;
                    }
                } catch (Exception ex) {

                }
            }
        }).subscribeOn(ServiceRegistry.getComputationScheduler()).observeOn(ServiceRegistry.getComputationScheduler()).subscribe();
    }


    @Override
    protected void onBaseDestroy() {
        super.onBaseDestroy();
        // actCls is nulled first so that result handlers still queued on the main thread skip
        // their LinkManager calls.
        actCls = null;
        dismissActDialog();
        dismissUpdateDialog();
        if (scanConfDisposable != null) {
            scanConfDisposable.dispose();
            scanConfDisposable = null;
        }
        if (onPayResultListener != null) {
            onPayResultListener.clear();
            onPayResultListener = null;
        }

    }

    /**
     * Runs on the main thread. When a register dialog is open, the tip goes to PayRegOpDialog;
     * otherwise it goes to PayLoginOpDialog if that one is open; with neither open, nothing
     * happens.
     */
    public void createLoginResultHandler(final boolean resultSuc) {
        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() {
                if (payRegOpDialog != null) {
                    onResultTip(PayRegOpDialog.class, getString(resultSuc ? R.string.pay_registering_ok : R.string.pay_registering_err));
                } else if (payLoginOpDialog != null) {
                    onResultTip(PayLoginOpDialog.class, getString(resultSuc ? R.string.pay_login_ok : R.string.pay_login_err));
                }
            }
        }).subscribe();
    }

    /**
     * Runs on the main thread. Success closes every dialog and, if the user is still not logged
     * in, restarts initialisation. Failure depends on which path is open: without a register
     * dialog the card inputs are reset for another try, and with one open every dialog is replaced
     * by the expiry tips.
     */
    public void createPayResultHandler(final boolean paySuccess) {
        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() {
                if (paySuccess) {
                    ToastUtil.show(PayLoginActPage.this, getString(R.string.pay_success));
                    hidePayAllDialog();
                    if (!UsrInfo.Ins().isLoginOK()) {
                        if (actCls != null) {
                            actCls.startInitTask(true, true);
                        }
                    }
                } else {
                    if (payRegOpDialog == null) {//走普通支付入口
                        ToastUtil.show(PayLoginActPage.this, getString(R.string.pay_num_and_ps_no_right));
                        if (payInputCardDialog != null) {
                            payInputCardDialog.resetInputs();
                        }
                    } else {
                        hidePayAllDialog();
                        showPayExpireTipsDialog(UsrInfo.Ins().isExpireErr());
                    }
                }
            }
        }).subscribe();
    }

    /**
     * Picks the next step from the UsrInfo state. -3 shows the error dialog, -9 clears the open
     * input dialog and shows the error tips, -5 and -8 start initialisation without user input,
     * and any other state shows the default dialog.
     */
    public void showActDialog() {
        switch (UsrInfo.Ins().getState()) {
            case -3: {//支付登录错误
                hidePayRegTipsDialog();
                hidePayRegSelDialog();
                showErrorDialog(UsrInfo.Ins().getErrTips());
            }
            break;
            case -9: {
                if (payLoginOpDialog != null) {
                    payLoginOpDialog.clearInput();
                } else if (payRegOpDialog != null) {
                    payRegOpDialog.clearInput();
                }
                showPayLoginErrTipsDialog(UsrInfo.Ins().getErrTips());
            }
            break;
            case -5: {
                // The Wi-Fi MAC with its colons removed serves as the number, paired with a fixed
                // second value.
                String mac = NetType.WIFI.getMac(this).replaceAll(":", "");
                // The false flag matches the PayRegOpDialog path in onPayResult.
                actCls.startInitTask(mac, "10110472", false, true);
            }
            break;
            case -8: {
                String mac = NetType.WIFI.getMac(this).replaceAll(":", "");
                // The true flag matches the PayLoginOpDialog path in onPayResult.
                actCls.startInitTask(mac, "10110472", true, true);
            }
            break;
            default: {
                showDefaultActDialog();
            }
            break;
        }
    }


    /**
     * Serves as a method reference for the cancel button of showDefaultActDialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Not stored in actDialog, so dismissActDialog and onBaseDestroy leave it open. The message is
     * the error head, a line break, then the error tips.
     */
    public void showDefaultActDialog() {
        new AlertDialog.Builder(this, android.R.style.Theme_Dialog).setCancelable(false)
                .setTitle(R.string.tips)
                .setMessage((UsrInfo.Ins().getErrTipsHead() + "\n" + UsrInfo.Ins().getErrTips()))
                .setNegativeButton(android.R.string.cancel, PayLoginActPage::dismissDialog)
                .create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createActer comes from ActerActivity and runs right after the platform's own setup.
        createActer();
    }

    /**
     * Hides every dialog field except payDevTransferKeyDialog, which the KeyInputDialog branch of
     * onPayResult hides itself.
     */
    public void hidePayAllDialog() {
        hidePayExpireTipsDialog();
        hidePayInputCardDialog();
        hidePayLoginErrTipsDialog();
        hidePayLoginOpDialog();
        hidePayLoginSelDialog();
        hidePayRegOpDialog();
        hidePayRegSelDialog();
        hidePayRegTipsDialog();
        hidePayDevTransferDialog();
        hidePayInfoPasswordDialog();
    }

    //显示自定义UI页
    public void showPayLoginOpDialog() {
        hidePayLoginOpDialog();
        payLoginOpDialog = PayLoginOpDialog.create(this);
        payLoginOpDialog.regListener(onPayResultListener);
    }

    public void hidePayLoginOpDialog() {
        if (payLoginOpDialog != null) {
            payLoginOpDialog.dismiss();
            payLoginOpDialog = null;
        }
    }

    public void showPayDevTransferDialog() {
        hidePayDevTransferDialog();
        payDevTransferDialog = TransferDialog.showTransferDialog(PayLoginActPage.this);
        payDevTransferDialog.regListener(onPayResultListener);
    }

    public void hidePayDevTransferDialog() {
        if (payDevTransferDialog != null) {
            payDevTransferDialog.dismiss();
            payDevTransferDialog = null;
        }
    }

    public void showPayDevTransferKeyDialog() {
        hidePayDevTransferKeyDialog();
        payDevTransferKeyDialog = KeyInputDialog.showKeyDialog(PayLoginActPage.this);
        payDevTransferKeyDialog.regListener(onPayResultListener);
    }

    public void hidePayDevTransferKeyDialog() {
        if (payDevTransferKeyDialog != null) {
            payDevTransferKeyDialog.dismiss();
            payDevTransferKeyDialog = null;
        }
    }

    public void showPayLoginErrTipsDialog(String tips) {
        hidePayLoginErrTipsDialog();
        // Tip-only dialog: it gets no result listener, so closing it does not reach onPayResult.
        payLoginErrTipsDialog = PayLoginErrDialog.showWithMessage(this, tips);
    }

    public void hidePayLoginErrTipsDialog() {
        if (payLoginErrTipsDialog != null) {
            payLoginErrTipsDialog.dismiss();
            payLoginErrTipsDialog = null;
        }
    }

    public void showPayExpireTipsDialog(boolean mbPayErr) {
        hidePayExpireTipsDialog();
        // Receives actCls, which may already be null once the page is being destroyed.
        payExpireTipsDialog = PayExpireTipsDialog.show(this, actCls, mbPayErr);
    }

    public void hidePayExpireTipsDialog() {
        if (payExpireTipsDialog != null) {
            payExpireTipsDialog.dismiss();
            payExpireTipsDialog = null;
        }
    }

    public void showPayInputCardDialog() {
        hidePayInputCardDialog();
        payInputCardDialog = PayInputCardDialog.show(this);
        payInputCardDialog.regListener(onPayResultListener);
    }

    public void hidePayInputCardDialog() {
        if (payInputCardDialog != null) {
            payInputCardDialog.dismiss();
            payInputCardDialog = null;
        }
    }

    public void showPayInfoPasswordDialog() {
        hidePayInfoPasswordDialog();
        payInfoPasswordDialog = PayInfoPasswordDialog.show(this);
    }

    public void hidePayInfoPasswordDialog() {
        if (payInfoPasswordDialog != null) {
            payInfoPasswordDialog.dismiss();
            payInfoPasswordDialog = null;
        }
    }

    public void showPayLoginSelDialog() {
        hidePayLoginSelDialog();
        payLoginSelDialog = PayLoginSelDialog.create(this);
    }

    public void hidePayLoginSelDialog() {
        if (payLoginSelDialog != null) {
            payLoginSelDialog.dismiss();
            payLoginSelDialog = null;
        }
    }

    public void showPayRegOpDialog() {
        hidePayRegOpDialog();
        payRegOpDialog = PayRegOpDialog.create(this);
        payRegOpDialog.regListener(onPayResultListener);
    }

    public void hidePayRegOpDialog() {
        if (payRegOpDialog != null) {
            payRegOpDialog.dismiss();
            payRegOpDialog = null;
        }
    }

    public void showPayRegSelDialog() {
        hidePayRegSelDialog();
        payRegSelDialog = PayRegSelDialog.create(this);
        payRegSelDialog.regListener(onPayResultListener);
    }

    public void hidePayRegSelDialog() {
        if (payRegSelDialog != null) {
            payRegSelDialog.dismiss();
            payRegSelDialog = null;
        }
    }

    public void showPayRegTipsDialog() {
        hidePayRegTipsDialog();
        // Built with the auto-register support flag that UsrInfo reports for the application
        // context.
        payRegTipsDialog = PayRegTipsDialog.create(this, UsrInfo.Ins().isSupportAutoReg(getApplicationContext()));
    }

    public void hidePayRegTipsDialog() {
        if (payRegTipsDialog != null) {
            payRegTipsDialog.dismiss();
            payRegTipsDialog = null;
        }
    }

    /**
     * 65535 is the largest request code FragmentActivity accepts, since it only allows codes that
     * fit in the lower 16 bits.
     */
    private static final int REQUEST_CODE_QR_CODE = 0xFFFF;
    /**
     * Opens the QR-code login page as a separate activity under that request code.
     */
    public void showPayLoginQRCodeDialog() {
        Intent intent = new Intent(this, PayLoginQRCodeActPage.class);
        startActivityForResult(intent, REQUEST_CODE_QR_CODE);
    }

}
