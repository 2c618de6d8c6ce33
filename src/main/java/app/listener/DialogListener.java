package app.listener;

/**
 * What a dialog reports: a status text, or an event with two values (account and password,
 * card number and password).
 */
public interface DialogListener {
    void onStatus(Class type, String status);

    void onEvent(Class type, String event, String value);
}
