package callback;

import app.listener.DialogListener;

/**
 * The pay-login page's side of DialogListener: a status is a tip, an event is a pay or sign-in
 * request.
 */
public interface PayCallback extends DialogListener {
    void onTip(Class type, String res);

    void onPay(Class type, String payNum, String payPwd);

    @Override
    default void onStatus(Class type, String status) {
        onTip(type, status);
    }

    @Override
    default void onEvent(Class type, String event, String value) {
        onPay(type, event, value);
    }
}
