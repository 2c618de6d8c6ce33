/*
 * Drives a RecyclerView of date buttons, one per ChalDate, each given a background by its weekday
 * and marked selected and activated when it matches selectedPosition. Three shared listener
 * objects report clicks, non-release key events and focus gains to an OnAdapterItemListener, first
 * storing the touched row in focusedPosition. selectPosition, activatePosition and clearActivation
 * change the look of an on-screen holder directly. The first two scroll to an off-screen row and
 * retry later. The RecyclerView is only known after onAttachedToRecyclerView, and these methods do
 * nothing before it.
 */
package app.guide;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.data.ChalDate;
import com.dream.zahk.R;
import com.forcetech.android.videoplayer.AppMain;
import com.linklib.utils.MLog;

import listener.OnAdapterItemListener;
import view.ViewStateHelper;

/**
 * 日期列表适配器
 */

public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.WeekViewHolder> {
    private static final String TAG = "WeekAdapter";
    private SparseArray<ChalDate> dates;
    /**
     * -1 means no date is selected, since no bound position equals it.
     */
    private int selectedPosition = -1;
    /**
     * Row most recently clicked, keyed or focused, as reported by getChildAdapterPosition.
     */
    private int focusedPosition;
    private int dateCount;
    private FocusListenerImpl focusListener = new FocusListenerImpl(this);
    private OnKeyListenerImpl keyListener = new OnKeyListenerImpl(this);
    private OnClickListenerImpl clickListener = new OnClickListenerImpl(this);
    private RecyclerView recyclerView;
    private OnAdapterItemListener itemListener;
    /**
     * Holder found by the latest lookup in the select, activate or clear methods; a failed lookup
     * leaves it null.
     */
    private WeekViewHolder selectedHolder;

    @Override
    public WeekViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(AppMain.getAppCtx()).inflate(R.layout.week_item, parent, false);
        return new WeekViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WeekViewHolder holder, int position) {
        if (this.dateCount <= 0) {//表格无数据判空处理
            return;
        }
        Button button = (Button) holder.itemView;
        // The same three listener instances serve every button; each works out the row from the
        // view it receives rather than from a bound position.
        button.setOnClickListener(clickListener);
        button.setOnKeyListener(keyListener);
        button.setOnFocusChangeListener(focusListener);
        ChalDate chalDate = this.dates.get(position);
        button.setText(chalDate.getDate());
        // Both states are set on every bind, so a recycled button loses the marks of its previous
        // date.
        button.setSelected(position == selectedPosition);
        button.setActivated(position == selectedPosition);
        switch (chalDate.getWeekId()) {//根据星期切换背景效果
            case 0:
                //星期日
                button.setBackgroundResource(R.drawable.tv_back_sunday_selector);
                break;
            case 1:
                //星期一
                button.setBackgroundResource(R.drawable.tv_back_monday_selector);
                break;
            case 2:
                //星期二
                button.setBackgroundResource(R.drawable.tv_back_tuesday_selector);
                break;
            case 3:
                //星期三
                button.setBackgroundResource(R.drawable.tv_back_wenesday_seletor);
                break;
            case 4:
                //星期四
                button.setBackgroundResource(R.drawable.tv_back_thuresday_selector);
                break;
            case 5:
                //星期五
                button.setBackgroundResource(R.drawable.tv_back_friday_selector);
                break;
            case 6:
                //星期六
                button.setBackgroundResource(R.drawable.tv_back_saturday_selector);
                break;
            // Week ids outside 0 to 6 leave whatever background the recycled button already had.
            default:
                break;
        }
    }

    /**
     * Clears both the activated and the selected state of the holder that now shows the selected
     * date; rebinding gives every other holder the look of its own date.
     */
    public void clearActivation() {
        // Looked up again at selectedPosition; if that row has no holder on screen, the lookup
        // gives null and nothing is cleared.
        if (this.recyclerView != null)
            selectedHolder = (WeekViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (selectedHolder != null) {
            selectedHolder.itemView.setActivated(false);
            selectedHolder.itemView.setSelected(false);
        }
    }

    /**
     * Ignored for negative positions, or before onAttachedToRecyclerView has stored recyclerView.
     * When no holder is found, scrollToPosition is called and the lookup is retried in a posted
     * runnable.
     */
    public void selectPosition(int position) {
        MLog.d(TAG, "position " + position);
        if (this.recyclerView != null && position >= 0) {
            selectedHolder = (WeekViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (selectedHolder == null) {
                recyclerView.scrollToPosition(position);
                // The posted lookup runs later on the view's message queue, which gives the scroll
                // a chance to bind the row first.
                recyclerView.post(() -> selectDeferred(position));
            } else {
                selectedHolder.itemView.setSelected(true);
                ViewStateHelper.setState(selectedHolder.itemView, true);
            }
        }
    }

    /**
     * Second attempt of selectPosition; it does not scroll again, so a row that still has no
     * holder stays unmarked.
     */
    private void selectDeferred(int position) {
        if (this.recyclerView != null)
            selectedHolder = (WeekViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (selectedHolder != null) {
            selectedHolder.itemView.setSelected(true);
            ViewStateHelper.setState(selectedHolder.itemView, true);
        }
    }

    /**
     * Same lookup, scroll and retry as selectPosition, but it only turns on the activated state
     * and leaves the selected state as it is.
     */
    public void activatePosition(int position) {
        if (this.recyclerView != null && position >= 0) {
            selectedHolder = (WeekViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (selectedHolder == null) {
                recyclerView.scrollToPosition(position);
                recyclerView.post(() -> activateDeferred(position));
            } else {
                selectedHolder.itemView.setActivated(true);
            }
        }
    }

    private void activateDeferred(int position) {
        if (this.recyclerView != null)
            selectedHolder = (WeekViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (selectedHolder != null)
            selectedHolder.itemView.setActivated(true);
    }

    /**
     * Only stores the dates and their count; the caller must call notifyDataSetChanged for the
     * list to redraw.
     */
    public void setDates(SparseArray<ChalDate> dates) {
        this.dates = dates;
        this.dateCount = dates == null ? 0 : dates.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the listeners and the select methods can map views to positions and find
        // holders.
        this.recyclerView = recyclerView;
    }

    public int getFocusedPosition() {
        return focusedPosition;
    }

    /**
     * Only stored; buttons pick it up the next time they are bound.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setFocusedPosition(int position) {
        this.focusedPosition = position;
    }

    @Override
    public int getItemCount() {
        return this.dateCount;
    }

    public void setOnAdapterItemListener(OnAdapterItemListener listener) {
        this.itemListener = listener;
    }

    public ChalDate getDate(int position) {
        // Returns null when there are no dates or when the position is at or past dateCount.
        return this.dates != null && position < dateCount ? this.dates.get(position) : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public static class WeekViewHolder extends RecyclerView.ViewHolder {
        public WeekViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class OnClickListenerImpl implements View.OnClickListener {
        private WeekAdapter adapter;

        OnClickListenerImpl(WeekAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            if (this.adapter != null && this.adapter.recyclerView != null) {
                // The click sets focusedPosition first, so the item listener and
                // getFocusedPosition agree on the row.
                this.adapter.focusedPosition = this.adapter.recyclerView.getChildAdapterPosition(v);
                if (this.adapter.itemListener != null) {
                    this.adapter.itemListener.onItemClick(v, this.adapter.focusedPosition);
                }
            }
        }
    }

    private static class OnKeyListenerImpl implements View.OnKeyListener {
        private WeekAdapter adapter;

        OnKeyListenerImpl(WeekAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Release events are ignored. Returning false leaves the key unconsumed, so normal
            // focus movement still happens.
            if (this.adapter != null && this.adapter.recyclerView != null && event.getAction() != KeyEvent.ACTION_UP) {
                this.adapter.focusedPosition = this.adapter.recyclerView.getChildAdapterPosition(v);
                if (this.adapter.itemListener != null) {
                    this.adapter.itemListener.onItemKey(v, this.adapter.focusedPosition, keyCode, event);
                }
            }
            return false;
        }
    }

    private static class FocusListenerImpl implements View.OnFocusChangeListener {
        private WeekAdapter adapter;

        FocusListenerImpl(WeekAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (this.adapter != null && this.adapter.recyclerView != null) {
                // Focus loss is ignored; only the row gaining focus updates focusedPosition and is
                // reported.
                if (hasFocus) {
                    this.adapter.focusedPosition = this.adapter.recyclerView.getChildAdapterPosition(v);
                    if (this.adapter.itemListener != null) {
                        this.adapter.itemListener.onItemSelected(v, adapter.focusedPosition);
                    }
                }
            }
        }
    }
}
