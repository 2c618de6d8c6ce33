/*
 * Supplies a list view with channel rows taken from a SparseArray keyed by row number, and fills
 * each recycled row with the channel's id and display name. select records a chosen row as the
 * checked, selected and current channel at once. isSelectedPosition lets other code, such as a
 * programme list adapter, ask whether the checked row and the current row still match.
 */
package app.guide;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.data.Chal;
import com.dream.zahk.R;

public class ChalListAdapter extends BaseAdapter {
    private SparseArray<Chal> chals;
    private int checkedPosition;
    private Chal currentChal;//当前播放的频道
    private Chal selectedChal;//当前点击的频道
    private int position;//当前点击位置
    private int count;

    public void select(int position) {
        checkedPosition = position;//记录选中位置
        this.position = position;//重置当前通道位置
        // getItem returns null for a row at or past count, so selectedChal and currentChal both
        // become null when the position is out of range.
        selectedChal = (Chal) getItem(this.position);//获取当前点击频道
        currentChal = selectedChal;//设置当前播放频道
    }

    public void setChals(SparseArray<Chal> chals) {
        this.chals = chals;
        // count is cached here and read by getCount and getItem; a null list gives zero rows.
        count = chals == null ? 0 : chals.size();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ChalViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChalViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chalitem, parent, false);
            viewHolder.orderView = view.findViewById(R.id.chalitem_order);
            viewHolder.nameView = view.findViewById(R.id.chalitem);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ChalViewHolder) view.getTag();
        }
        // The row number is used as the SparseArray key, so every key from 0 to count-1 needs an
        // entry.
        Chal chal = this.chals.get(position);
        viewHolder.orderView.setText(chal.getId());
        viewHolder.nameView.setText(chal.getShowName());
        return view;
    }

    public Chal getSelectedChal() {
        return selectedChal;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public Chal getCurrentChal() {
        return currentChal;
    }

    public boolean isSelectedPosition() {
        return checkedPosition == position;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return chals != null && position < count ? chals.get(position) : null;
    }

    static class ChalViewHolder {
        public TextView orderView;
        public TextView nameView;
    }
}
