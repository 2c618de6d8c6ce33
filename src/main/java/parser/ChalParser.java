package parser;

import android.util.SparseArray;

import com.data.Chal;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linklib.utils.JsonHelper;

/**
 * Parses the channel list answered for method "1-1-8":
 * {"list":[{"id":1,"name":"CCTV-1","channelId":"cctv1","url":"http://..."}, ...]}.
 * Entries failing Chal.isDataOK are skipped; kept entries are keyed 0, 1, 2... in list order.
 */
public class ChalParser {

    private SparseArray<Chal> chals = new SparseArray<>();
    private int chalCount = 0;

    /**
     * Null, empty or malformed input leaves the list empty.
     */
    public void parse(String json) {
        JsonObject root = JsonHelper.getAsObject(json);
        JsonArray list = JsonHelper.getAsArray(root, "list");
        int count = list == null ? 0 : list.size();

        for (int i = 0; i < count; i++) {
            JsonElement item = list.get(i);
            if (item == null || !item.isJsonObject()) {
                continue;
            }
            JsonObject obj = item.getAsJsonObject();
            Chal chal = new Chal();
            chal.setId(JsonHelper.getAsInt(obj, "id"));
            String name = JsonHelper.getAsString(obj, "name");
            chal.setName(name);
            chal.setShowName(name);
            chal.setChannelId(JsonHelper.getAsString(obj, "channelId"));
            chal.setUrl(JsonHelper.getAsString(obj, "url"));

            if (chal.isDataOK()) {
                chals.put(chalCount++, chal);
            }
        }
    }

    public SparseArray<Chal> getChals() {
        return chals;
    }

    public int getChalCount() {
        return chalCount;
    }

    /**
     * Drops the parser's reference only: the list handed out by getChals stays intact.
     */
    public void release() {
        chals = null;
        chalCount = 0;
    }
}
