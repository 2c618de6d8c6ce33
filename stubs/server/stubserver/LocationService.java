/*
 * Stand-in for the location host https://api.myip.la: GET /en?json answers
 * {"ip":"<peer>","location":{"country_code":"..","country_name":".."}} for the connection's peer
 * address, looked up in the table locations.tsv of the stub data folder (lines
 * "<address>\t<country code>\t<country name>"); an address not in the table answers 404.
 */
package stubserver;

import com.google.gson.JsonObject;

public class LocationService {

    public void register(StubServer s) {
        s.handle("/en", ex -> {
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            for (String line : StubServer.readData("locations.tsv").split("\r?\n")) {
                String[] row = line.split("\t");
                if (row[0].equals(ip)) {
                    JsonObject location = new JsonObject();
                    location.addProperty("country_code", row[1]);
                    location.addProperty("country_name", row[2]);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("ip", ip);
                    answer.add("location", location);
                    StubServer.send(ex, 200, answer.toString());
                    return;
                }
            }
            StubServer.send(ex, 404, "");
        });
    }
}
