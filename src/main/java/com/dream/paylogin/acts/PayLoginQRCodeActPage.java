/*
 * Runs a full-screen QR scanner and turns a scanned code into a login result for the calling
 * activity. onCreate wires the ZXingView delegate and the cancel button, then asks for camera
 * permission. Scanning starts only once permMap records CAMERA as granted, and the lifecycle hooks
 * restart, pause and stop the camera. A successful scan sends the scanned text to a server off the
 * main thread, and the reply decides, back on the main thread, whether to finish with RESULT_OK or
 * show an error toast.
 */
package com.dream.paylogin.acts;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.dream.paylogin.R;
import com.google.gson.JsonObject;
import com.linklib.data.TransferFData;
import com.linklib.data.UsrInfo;
import com.linklib.utils.CYUtil;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.OKHttpUtils;

import cy.utils.barcodescanner.core.QRCodeView;
import cy.utils.barcodescanner.zxing.ZXingView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import apputils.PermissionChecker;
import app.util.ToastUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.functions.Consumer;

import app.service.ServiceRegistry;

import java.util.List;

public class PayLoginQRCodeActPage extends BaseActivity implements QRCodeView.Delegate
        , EasyPermissions.PermissionCallbacks {

    private static final String TAG = "PayLoginQRCodeActPage";
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    public static final int REQUEST_CODE_QR_CODE = 0xFFFF;
    /**
     * Only the camera is requested; requirePermissions passes this same array both to the
     * permission check and to the request.
     */
    private static final String[] perms = new String[]{Manifest.permission.CAMERA};

    private ZXingView zXingView;
    /**
     * Maps permission names to grant state, written by the EasyPermissions callbacks and passed to
     * PermissionChecker; a missing key counts as not granted in startScanning and vibrate.
     */
    private ArrayMap<String, Boolean> permMap = new ArrayMap<>();
    /**
     * Holds the subscription of the latest login request so onBaseDestroy can dispose it; each new
     * successful scan overwrites it.
     */
    private Disposable disposable;
    private OnCancelClickListener mOnClickListener;

    private void stopScanning() {
        if (null != zXingView) {
            zXingView.stopCamera();
        }
    }

    /**
     * Returns silently until CAMERA is recorded as true, so the camera stays off until a later
     * call from onStart, onActivityResult or the permission flow finds it granted.
     */
    private void startScanning() {
        if (!permMap.getOrDefault(Manifest.permission.CAMERA, false)) {
            return;
        }
        if (null != zXingView) {
            zXingView.startCamera();
            zXingView.startSpot();
        }
    }

    /**
     * stopSpot halts decoding but leaves the camera open; stopScanning is the path that calls
     * stopCamera.
     */
    private void pauseScanning() {
        if (null != zXingView) {
            zXingView.stopSpot();
        }
    }

    private void vibrate() {
        if (!permMap.getOrDefault(Manifest.permission.VIBRATE, false)) {
            return;
        }
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200L);
    }

    /**
     * EasyPermissions calls this method again once every permission requested under code 10086 is
     * granted, which is how scanning starts after the user accepts the dialog.
     */
    @AfterPermissionGranted(value = 10086)
    private void requirePermissions() {
        if (!PermissionChecker.hasPermissions(this, permMap, perms)) {
            // The empty string is the rationale text EasyPermissions passes along with the
            // request.
            EasyPermissions.requestPermissions(this, "", 10086, perms);
        } else {
            startScanning();
        }
    }

    @Override
    protected void onBaseDestroy() {
        stopScanning();
        if (null != disposable) {
            disposable.dispose();
        }
        super.onBaseDestroy();
    }

    @Override
    protected void onBaseStop() {
        pauseScanning();
        super.onBaseStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanning restarts for any returning result, before the result code is checked, so a
        // cancelled gallery pick also brings the camera back.
        startScanning();
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY) {
            zXingView.decodeQRCode(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_login_qr_code_layout);
        zXingView = findViewById(R.id.pay_login_qr_code_v);

        // The delegate receives scan results and camera-open errors through the
        // QRCodeView.Delegate methods below.
        zXingView.setDelegate(this);

        mOnClickListener = new OnCancelClickListener(this);
        findViewById(R.id.pay_login_qr_code_cancel_v).setOnClickListener(mOnClickListener);
        // Called last so the view and its delegate are set up before scanning can start.
        requirePermissions();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A null list is treated as empty; each denied permission is stored as false so
        // startScanning and vibrate return early.
        int sizePerm = null == perms ? 0 : perms.size();
        for (int idx = 0; idx < sizePerm; idx++) {
            String perm = perms.get(idx);
            permMap.put(perm, false);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        int sizePerm = null == perms ? 0 : perms.size();
        for (int idx = 0; idx < sizePerm; idx++) {
            String perm = perms.get(idx);
            permMap.put(perm, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions dispatch onPermissionsGranted or onPermissionsDenied and
        // rerun the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onScanQRCodeSuccess(final String result) {
        ToastUtil.show(getApplicationContext(), getString(R.string.qr_code_scan_ok));
        // 扫描成功之后的震动提示
        vibrate();

        // The request is built and sent on the scheduler from ServiceRegistry.getIoScheduler, and
        // the Boolean is observed on the main thread because setResult, finish and toasts touch
        // the UI.
        disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {

                TransferFData transferFData = new TransferFData();
                transferFData.createParams(result);
                // Parameters are built from the raw scanned text and then signed with the app ID
                // from UsrInfo before makeOthJson produces the request body.
                transferFData.createSign(UsrInfo.Ins().getAppID(), 1);

                String reqJsonStr = transferFData.makeOthJson();
                String url = "http://service.example:28087/api/20086/v1/map/get_value";
                String rValStr = "";
                // Requests repeat until a non-empty reply arrives; because the test is cnt-- > 0
                // after each attempt, the checks 3, 2 and 1 pass and 0 fails, so at most four
                // requests are sent.
                int cnt = 3;
                do {
                    rValStr = OKHttpUtils.getIns().getJsonUrlStr(url, reqJsonStr);
                    if (!TextUtils.isEmpty(rValStr)) {
                        break;
                    }
                } while (cnt-- > 0);

                // If the reply is empty or not a JSON object, code stays 0 and the failure branch
                // below emits false.
                JsonObject rValJsonObj = JsonHelper.getAsObject(rValStr);
                int code = 0;
                String msg = null;
                JsonObject dataJsonObj = null;
                if (null != rValJsonObj) {
                    code = JsonHelper.getAsInt(rValJsonObj, "code");
                    msg = JsonHelper.getAsString(rValJsonObj, "msg");
                    dataJsonObj = JsonHelper.getAsObject(rValJsonObj, "data");
                }
                // Success needs all four at once: code 200, msg equal to OK in any letter case, a
                // data object, and below it a non-empty value.
                if (200 == code && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("OK") && null != dataJsonObj) {
                    String value = JsonHelper.getAsString(dataJsonObj, "value");
                    if (TextUtils.isEmpty(value)) {
                        e.onNext(false);
                        e.onComplete();
                    } else {
                        // 成功登录
                        CYUtil.outQRText(getApplicationContext(), value);

                        // Emitted only after CYUtil.outQRText has received the value, so that call
                        // is made before the activity finishes.
                        e.onNext(true);
                    }
                } else {
                    e.onNext(false);
                    e.onComplete();
                }
            }
        }).subscribeOn(ServiceRegistry.getIoScheduler()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean loggedIn) {
                        // true ends the screen with RESULT_OK and an empty Intent; false leaves
                        // the scanner open and shows the login error toast.
                        if (loggedIn) {
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else {
                            ToastUtil.show(PayLoginQRCodeActPage.this, getString(R.string.pay_login_err));
                        }
                    }
                });
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtil.show(getApplicationContext(), getString(R.string.open_camera_err_tips));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the camera and decoding on each return to the foreground, pairing with
        // pauseScanning in onBaseStop.
        startScanning();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Static nested class with an explicit activity reference; clicks from any view other than the
     * cancel view are ignored.
     */
    private static class OnCancelClickListener implements View.OnClickListener {

        private PayLoginQRCodeActPage activity;

        public OnCancelClickListener(PayLoginQRCodeActPage activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (null == activity) {
                return;
            }

            int vid = v.getId();
            if (R.id.pay_login_qr_code_cancel_v == vid) {
                // RESULT_CANCELED tells the caller that no login took place.
                activity.setResult(RESULT_CANCELED);
                activity.finish();
            }
        }
    }

}
