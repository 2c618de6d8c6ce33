/*
 * Dialog that requests a new key from the server when created, using the stored server token and
 * the text from CYUtil.inQRText, and shows it with a 30-minute countdown. Once a key arrives it is
 * stored in generatedKey, the countdown starts, and a poll asks the server every 10 seconds
 * whether the key still exists. When the server says it does not, a toast is shown and the dialog
 * closes. When the countdown runs out, the key is cleared and a new one requested, which restarts
 * both countdown and poll. Network work runs off the main thread and view updates run on it;
 * onStop disposes all three subscriptions.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.service.ServiceRegistry;
import app.util.ToastUtil;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.dream.paylogin.R;
import com.google.gson.JsonObject;
import com.linklib.data.TransferFData;
import com.linklib.data.UsrInfo;
import com.linklib.utils.CYUtil;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.OKHttpUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

/**
 * 穿越转账框输入框框
 */
public class TransferDialog extends BaseDialog {

    //口令有效时间 30分钟
    private final int countdownSeconds = 1800;

    //当前生成的口令
    private AtomicReference<String> generatedKey = new AtomicReference<>();

    //倒计时相关
    private Disposable countdownDisposable;
    private TextView messageView;
    private TextView countdownView;

    //生成口令
    private Disposable generateDisposable;

    //查询口令
    private Disposable checkDisposable;

    public TransferDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static TransferDialog showTransferDialog(Activity activity) {
        TransferDialog dialog = new TransferDialog(activity, R.style.DialogTheme);
        // Cancelable, unlike the key input dialog, so back closes it; dismissing leads to onStop,
        // which stops the timers.
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setLayout(AdaptScreenUtils.pt2Px(800.0F), AdaptScreenUtils.pt2Px(550.0F));
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dev_transfer_layout);
        messageView = findViewById(R.id.pay_dev_transfer_text_v);
        countdownView = findViewById(R.id.pay_dev_transfer_djs_v);
        bindClick(findViewById(R.id.pay_dev_transfer_exit_v));

        // Starts the cycle; the countdown and the poll begin only after a key has arrived.
        generateKey();
    }

    @Override
    protected void onStop() {
        super.onStop();
        disposeCheck();
        disposeCountdown();
        disposeGenerate();
    }

    /**
     * 倒计时
     */
    private void startCountdown() {
        disposeCountdown();
        // Emits 1 to 1801, one per second, starting at once. With 1800 seconds the first tick
        // shows 30:00, and tick 1800 shows 00:01 and triggers regeneration, which disposes the
        // timer before 1801 arrives. Ticks the main thread cannot take yet are dropped rather than
        // buffered.
        countdownDisposable = Flowable.intervalRange(1L,
                countdownSeconds + 1L,
                0,
                1L,
                TimeUnit.SECONDS)
                .onBackpressureDrop()
                .subscribeOn(ServiceRegistry.getComputationScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long elapsedSeconds) {
                        // Remaining seconds: tick 1 gives 1800 (30:00) and tick 61 gives 1740
                        // (29:00); within this range the % 3600 leaves values unchanged.
                        long time = (countdownSeconds - elapsedSeconds + 1) % 3600;
                        long minute = time / 60;
                        long second = time % 60;
                        countdownView.setText(getContext().getString(
                                R.string.pay_dev_transfer_djs_fmt,
                                String.format("%02d:%02d", minute, second))
                        );
                        if (elapsedSeconds == countdownSeconds) {
                            // Clearing the key first makes a poll tick that reads it meanwhile
                            // return -1 instead of querying the expired key.
                            generatedKey.set("");
                            disposeCountdown();
                            generateKey();
                        }
                    }
                })
                .subscribe();
    }

    private void generateKey() {
        // Disposing the earlier request and the poll keeps results for an old key from acting
        // after the new request starts.
        disposeGenerate();
        disposeCheck();
        generateDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                TransferFData data = new TransferFData();

                String sToken = UsrInfo.Ins().getInfo("SER_TOKEN");
                // The token and the CYUtil.inQRText text form the request; the reply's data.key
                // becomes the new key.
                data.createParams(sToken,
                        CYUtil.inQRText(getContext()));
                data.createSign(UsrInfo.Ins().getAppID(), 1);

                String json = data.makeGenerateJson();
                String rValStr = "";
                // Up to four attempts (i = 0 to 3), stopping at the first non-empty reply.
                for (int i = 0, errCnt = 3; i <= errCnt
                        && TextUtils.isEmpty(rValStr); i++) {
                    rValStr = OKHttpUtils.getIns().getJsonUrlStr("http://api.transfer.example:28087/api/20086/v1/map/generate_key",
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
                if (200 == code && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("OK")
                        && jRet != null) {
                    String newKey = JsonHelper.getAsString(jRet, "key");
                    if (TextUtils.isEmpty(newKey)) {
                        // Failures end in onError and reach the empty error consumer below;
                        // nothing is shown and no countdown or poll is started from here.
                        emitter.onError(null);
                    } else {
                        emitter.onNext(newKey);
                    }
                } else {
                    emitter.onError(null);
                }
            }
        }).subscribeOn(ServiceRegistry.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) {
                        // The key is stored before the poll starts because the poll's first tick
                        // fires at once and reads generatedKey.
                        messageView.setText(result);
                        generatedKey.set(result);
                        startCountdown();
                        //检查口令是否存在
                        checkKeyExists();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    /**
     * 检查口令是否有效
     */
    private void checkKeyExists() {
        disposeCheck();
        // interval ticks at 0 s and then every 10 s on the computation scheduler, and the blocking
        // HTTP calls in map run on that tick thread. onTerminateDetach drops the references
        // between operators when the chain ends or is disposed.
        checkDisposable = Observable.interval(0L, 10L, TimeUnit.SECONDS)
                .onTerminateDetach()
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long tick) {
                        // generatedKey is written on the main thread and read here on the tick
                        // thread; the AtomicReference makes the latest value visible across
                        // threads.
                        String sKey = generatedKey.get();
                        // No key yet, or a key cleared when the countdown expired: reports failure
                        // without sending a request.
                        if (TextUtils.isEmpty(sKey)) {
                            return -1;
                        }
                        TransferFData data = new TransferFData();
                        data.createParams(sKey);
                        data.createSign(UsrInfo.Ins().getAppID(), 1);

                        String json = data.makeOthJson();
                        String rValStr = "";
                        for (int i = 0, errCnt = 3; i <= errCnt
                                && TextUtils.isEmpty(rValStr); i++) {
                            rValStr = OKHttpUtils.getIns().getJsonUrlStr("http://api.transfer.example:28087/api/20086/v1/map/exist_key",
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
                        //-1 查询失败 0 口令存在 1 口令不存在
                        if (200 == code && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("OK")
                                && jRet != null) {
                            boolean isGenerated = JsonHelper.getAsBoolean(jRet, "exist");
                            return isGenerated ? 0 : 1;
                        } else {
                            return -1;
                        }
                    }
                })
                .subscribeOn(ServiceRegistry.getComputationScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer keyState) {
                        // Only a confirmed missing key closes the dialog; failures (-1) and an
                        // existing key (0) keep the poll running until dismiss leads to onStop,
                        // which disposes it.
                        if (1 == keyState) {
                            ToastUtil.show(getContext(), getContext().getString(R.string.pay_dev_transfer_code_tips));
                            dismiss();
                        }
                    }
                })
                .subscribe();
    }

    private void disposeGenerate() {
        if (generateDisposable != null) {
            generateDisposable.dispose();
            generateDisposable = null;
        }
    }

    private void disposeCheck() {
        if (checkDisposable != null) {
            checkDisposable.dispose();
            checkDisposable = null;
        }
    }

    private void disposeCountdown() {
        // Disposing an already-disposed subscription has no effect, so onStop calling this after
        // the countdown disposed itself does nothing more.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }

    @Override
    public void onButtonClick(Activity activity, View btn) {
        // Only the exit view is bound, so any forwarded click closes the dialog.
        dismiss();
    }
}
