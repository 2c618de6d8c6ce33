/*
 * Base dialog that keeps a list of listeners, which subclasses notify with status text and named
 * events. It also sends clicks from bound views to an overridable onButtonClick, together with the
 * host Activity. The listener list and the click forwarder exist only from onCreate until onStop,
 * which empties and drops them.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import app.listener.DialogListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BaseDialog extends Dialog {

    /**
     * Matches digit strings with no leading zero and 8 or more digits: "12345678" matches,
     * "1234567" does not.
     */
    public final Pattern longNumberPattern = Pattern.compile("^[1-9][0-9]{7,}$");
    /**
     * Same rule limited to 6 to 9 digits in total, from "123456" up to "123456789".
     */
    public final Pattern shortNumberPattern = Pattern.compile("^[1-9][0-9]{5,8}$");

    /**
     * 监听者集合
     */
    private List<DialogListener> listeners;

    /**
     * 点击事件处理
     */
    private ClickForwarder clickForwarder;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected void notifyStatus(String status) {
        for (DialogListener listener : listeners) {
            listener.onStatus(this.getClass(), status);
        }
    }

    protected void notifyEvent(String event, String value) {
        // Iterates over a copy, so a listener may register or unregister listeners during its
        // callback without disturbing the loop.
        for (DialogListener listener : new ArrayList<>(listeners)) {
            listener.onEvent(this.getClass(), event, value);
        }
    }

    public void regListener(DialogListener listener) {
        // Ignored before onCreate and after onStop, when the list is null; a listener already in
        // the list is not added twice.
        if (listeners != null && listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregListener(DialogListener listener) {
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * The themed Dialog constructor wraps the given context in a ContextThemeWrapper; this returns
     * the wrapped base so the click path can pass it on as an Activity.
     */
    public Context unwrapContext() {
        Context context = this.getContext();
        if (context instanceof ContextThemeWrapper) {
            return ((ContextThemeWrapper) context).getBaseContext();
        }
        return context;
    }

    public void bindClick(View view) {
        view.setOnClickListener(clickForwarder);
    }

    public void onButtonClick(Activity activity, View btn) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindClick must run after this line, because before it clickForwarder is null and the
        // view would get no listener.
        listeners = new ArrayList<>();
        clickForwarder = new ClickForwarder(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        if (clickForwarder != null) {
            // Clearing the forwarder's dialog reference makes later clicks on views that still
            // hold it do nothing.
            clickForwarder.release();
            clickForwarder = null;
        }
    }

    private static class ClickForwarder implements View.OnClickListener {

        private BaseDialog dialog;

        public ClickForwarder(BaseDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (dialog != null) {
                // The cast requires the unwrapped context to be an Activity.
                dialog.onButtonClick((Activity) dialog.unwrapContext(), v);
            }
        }

        public void release() {
            dialog = null;
        }
    }
}
