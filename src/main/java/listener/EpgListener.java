package listener;

import android.util.SparseArray;

import com.data.EpgObj;

/**
 * Told when a channel's programme list for one date has been loaded.
 */
public interface EpgListener {

    /**
     * Called on the loading thread. epgs is null when the channel or date was empty.
     */
    void onEpgLoaded(SparseArray<EpgObj> epgs);
}
