package view;

import android.view.View;

/**
 * Marks a list row as the current one.
 */
public class ViewStateHelper {

    /**
     * Sets only the activated state, so clearing the activation leaves the selected state alone.
     */
    public static void setState(View v, boolean state) {
        if (v != null) {
            v.setActivated(state);
        }
    }
}
