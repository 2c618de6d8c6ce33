package listener;

import android.view.KeyEvent;
import android.view.View;

/**
 * Click, key and focus events of a list row, with the row's adapter position.
 */
public interface OnAdapterItemListener {

    void onItemClick(View v, int pos);

    void onItemKey(View v, int pos, int keyCode, KeyEvent event);

    void onItemSelected(View v, int pos);
}
