/*
 * Supplies a list view with the programme guide of one channel, each row showing start time, end
 * time and name from a SparseArray keyed by row number. The row equal to selectedEpg gets a play
 * icon and a fullscreen prompt, but only while the linked channel adapter reports its selected
 * position. For that marker to appear, setEpgs, setSelectedEpg and setChalAdapter must all have
 * been called. setPosition records a row, and getNextEpg reads the row after it.
 */
package app.guide;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.EpgObj;
import com.dream.zahk.R;
import com.forcetech.android.videoplayer.AppMain;

public class EpgListAdapter extends BaseAdapter {
    private static final String TAG = EpgListAdapter.class.getSimpleName();
    private SparseArray<EpgObj> epgs;//节目单
    private int count;
    private int channelIndex;
    private int position;
    private LayoutInflater inflater;//获取布局
    private EpgObj selectedEpg;//当前正在观看的节目单
    private StringBuilder textBuilder;
    private ChalListAdapter chalAdapter;

    public EpgListAdapter() {
        textBuilder = new StringBuilder();
        inflater = LayoutInflater.from(AppMain.getAppCtx());
    }

    public EpgObj getNextEpg() {
        //回看模式下的下一个节目单
        int cindex = position + 1;
        // The result is clamped to the last row: with count 5 and position 4, cindex 5 becomes 4
        // and the last programme is returned again.
        cindex = cindex >= count ? count - 1 : cindex;
        return this.epgs == null ? null : this.epgs.get(cindex);
    }

    public void setEpgs(SparseArray<EpgObj> epgs) {
        this.epgs = epgs;
        // A null guide gives zero rows; getCount and getItem rely on this cached count.
        count = epgs == null ? 0 : epgs.size();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        EpgViewHolder viewHolder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.epgitem, null);
            viewHolder = new EpgViewHolder();
            viewHolder.titleView = view.findViewById(R.id.epgitem);
            viewHolder.imageView = view.findViewById(R.id.epgImg);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (EpgViewHolder) view.getTag();
        }
        EpgObj currentEpg = this.epgs.get(position);
        // One builder serves every row, so it is emptied before each row's text is built.
        this.textBuilder.setLength(0);
        boolean shouldSetText = true;
        // The text has the form start + "-" + end + " " + name.
        textBuilder.append(currentEpg.getShowPlayTime()).append("-").append(currentEpg.getShowEndTime()).append(" ").append(currentEpg.getShowName());
        // 设置菜单中节目单的文本
        if (chalAdapter != null && chalAdapter.isSelectedPosition()) {
            // 频道的选择状态也需要一致
            // 当前选中频道的当前选中节目单
            // The play marker and fullscreen prompt appear only when the channel list reports its
            // selected position and this row equals selectedEpg.
            if (selectedEpg != null && selectedEpg.equals(currentEpg)) {
                // 正在播放这个节目单.
                viewHolder.imageView.setImageResource(R.drawable.onplay);
                // The prompt string resource takes the plain row text as its format argument.
                viewHolder.titleView.setText(AppMain.getAppRes().getString(R.string.click_again_fullscreen, textBuilder.toString()));
                shouldSetText = false;
            }
        }
        // Both branches set the icon and the text, so a recycled row never keeps the play marker
        // of the row it showed before.
        if (shouldSetText) {
            viewHolder.titleView.setText(textBuilder);
            viewHolder.imageView.setImageResource(R.drawable.huikan);
        }
        return view;
    }

    /**
     * Linking the channel adapter is optional; without it no row is marked as playing.
     */
    public void setChalAdapter(ChalListAdapter chalAdapter) {
        this.chalAdapter = chalAdapter;
    }

    public EpgObj getSelectedEpg() {
        return selectedEpg;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setSelectedEpg(EpgObj epgObj) {
        this.selectedEpg = epgObj;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return this.epgs != null && position < count ? epgs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class EpgViewHolder {
        public TextView titleView;
        public ImageView imageView;
    }
}
