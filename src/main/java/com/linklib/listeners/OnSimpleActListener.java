package com.linklib.listeners;

import com.linklib.interfaces.OnActListener;

import java.io.File;

/**
 * OnActListener whose callbacks do nothing; subclasses override the ones they need.
 */
public class OnSimpleActListener implements OnActListener {
    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onPay(boolean paySuccess, String msg) {
    }

    @Override
    public void onToken() {
    }

    @Override
    public void onUpdate(File apkFile, String desc) {
    }

    @Override
    public void onGetDataOver() {
    }
}
