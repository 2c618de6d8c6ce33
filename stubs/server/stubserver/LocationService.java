/*
 * Stand-in for the location host https://api.myip.la: GET /en?json answers
 * {"ip":"<client ip>","location":{"country_code":"..","country_name":".."}} for the client's
 * address, looked up in the table locations.tsv of the stub data folder (lines
 * "<CIDR>\t<country code>\t<country name>", IPv4 or IPv6, blank lines and # comments skipped; the
 * longest matching prefix wins; no match answers 404). The client is the connection's peer.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class LocationService {
    private static final String HOST = "api.myip.la";

    public void register(StubServer s) {
        s.handle("/en", ex -> {
            String query = ex.getRequestURI().getQuery();
            if (!HOST.equalsIgnoreCase(host(ex)) || !"/en".equals(ex.getRequestURI().getPath())) {
                StubServer.send(ex, 404, "");
                return;
            }
            if (!"GET".equals(ex.getRequestMethod())) {
                StubServer.send(ex, 405, "");
                return;
            }
            if (!hasParam(query, "json")) {
                StubServer.send(ex, 400, "");
                return;
            }
            String ip = clientIp(ex);
            String[] row = lookup(ip);
            if (row == null) {
                StubServer.send(ex, 404, "");
                return;
            }
            JsonObject location = new JsonObject();
            location.addProperty("country_code", row[1]);
            location.addProperty("country_name", row[2]);
            JsonObject answer = new JsonObject();
            answer.addProperty("ip", ip);
            answer.add("location", location);
            StubServer.send(ex, 200, answer.toString());
        });
    }

    private static boolean hasParam(String query, String name) {
        if (query == null) return false;
        for (String p : query.split("&")) {
            if (p.equals(name) || p.startsWith(name + "=")) return true;
        }
        return false;
    }

    private static String host(HttpExchange ex) {
        String host = ex.getRequestURI().getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
            if (host != null) host = host.replaceAll(":\\d+$", "");
        }
        return host;
    }

    private static String clientIp(HttpExchange ex) {
        return ex.getRemoteAddress().getAddress().getHostAddress();
    }

    /** The table row (cidr, code, name) whose range holds ip with the longest prefix, or null. */
    private static String[] lookup(String ip) throws IOException {
        byte[] addr = literal(ip);
        String table = StubServer.readData("locations.tsv");
        if (addr == null || table == null) return null;
        String[] best = null;
        int bestBits = -1;
        for (String line : table.split("\r?\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] row = line.split("\t");
            if (row.length < 3) continue;
            String cidr = row[0].trim();
            int slash = cidr.indexOf('/');
            byte[] net = literal(slash < 0 ? cidr : cidr.substring(0, slash));
            if (net == null || net.length != addr.length) continue;
            int bits;
            try {
                bits = slash < 0 ? net.length * 8 : Integer.parseInt(cidr.substring(slash + 1));
            } catch (NumberFormatException e) {
                continue;
            }
            if (bits < 0 || bits > net.length * 8) continue;
            if (bits > bestBits && inRange(addr, net, bits)) {
                best = new String[]{cidr, row[1].trim(), row[2].trim()};
                bestBits = bits;
            }
        }
        return best;
    }

    private static boolean inRange(byte[] addr, byte[] net, int bits) {
        for (int i = 0; i < bits; i++) {
            int mask = 0x80 >> (i % 8);
            if ((addr[i / 8] & mask) != (net[i / 8] & mask)) return false;
        }
        return true;
    }

    /** The bytes of an IPv4 or IPv6 literal (IPv4-mapped IPv6 becomes IPv4), or null for anything else. */
    private static byte[] literal(String s) {
        if (s == null) return null;
        s = s.trim();
        int zone = s.indexOf('%');
        if (zone >= 0) s = s.substring(0, zone);
        if (s.startsWith("[") && s.endsWith("]")) s = s.substring(1, s.length() - 1);
        boolean v4 = s.matches("\\d{1,3}(\\.\\d{1,3}){3}");
        boolean v6 = s.contains(":") && s.matches("[0-9A-Fa-f:.]+");
        if (!v4 && !v6) return null; // never a name: no DNS look-up
        try {
            return InetAddress.getByName(s).getAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
