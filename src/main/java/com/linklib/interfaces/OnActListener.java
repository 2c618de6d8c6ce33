package com.linklib.interfaces;

import java.io.File;

/**
 * What LinkManager reports to the app: sign-in results, payment, token, update download and the
 * end of a data scan.
 */
public interface OnActListener {
    void onSuccess();

    void onFailed();

    void onPay(boolean paySuccess, String msg);

    void onToken();

    void onUpdate(File apkFile, String desc);

    void onGetDataOver();
}
