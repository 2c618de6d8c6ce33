/*
 * Stand-in for the translation service that GarnoNix calls (the app setting trans_host,
 * http://translate.example:28087). It translates with the word list words.tsv of the stub data
 * folder, read again on every request: line 1 the language codes (tab-separated), line 2 their
 * names, then one row per word or phrase, its equivalent in each column.
 *
 * GET  /api/v1/languages  -> [{"code":"en","lang":"English"}, ...]   (the columns)
 * POST /api/v1/translate  {"q": text, "source": code or "", "target": code, "sep": "\n"}
 *                         -> {"translations":[{"src": line, "dst": translation}, ...]}
 * Each line of q is listed only when all of it is known: Chinese ("zh") by longest
 * match, digits and punctuation kept as they are; other text word by word, lower-cased. With
 * source "" each column is tried in turn.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class TranslateService {

    public void register(StubServer s) {
        s.handle("/api/v1/languages", ex -> {
            List<String[]> rows = rows();
            JsonArray langs = new JsonArray();
            for (int c = 0; c < rows.get(0).length; c++) {
                JsonObject lang = new JsonObject();
                lang.addProperty("code", rows.get(0)[c]);
                lang.addProperty("lang", rows.get(1)[c]);
                langs.add(lang);
            }
            StubServer.send(ex, 200, langs.toString());
        });
        s.handle("/api/v1/translate", ex -> {
            JsonObject req = SignService.request(ex);
            List<String[]> rows = rows();
            List<String> codes = Arrays.asList(rows.get(0));
            int dst = codes.indexOf(req.get("target").getAsString());
            String source = req.get("source").getAsString();
            String[] lines = req.get("q").getAsString().split(Pattern.quote(req.get("sep").getAsString()));
            JsonArray out = new JsonArray();
            for (String line : lines) {
                String text = null;
                for (int src = 0; src < codes.size() && text == null; src++) {
                    if (source.isEmpty() || codes.get(src).equals(source)) text = translate(rows, line, src, dst);
                }
                if (text != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("src", line);
                    item.addProperty("dst", text);
                    out.add(item);
                }
            }
            JsonObject resp = new JsonObject();
            resp.add("translations", out);
            StubServer.send(ex, 200, resp.toString());
        });
    }

    private static List<String[]> rows() throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : StubServer.readData("words.tsv").split("\r?\n")) rows.add(line.split("\t"));
        return rows;
    }

    /** The line in column dst, or null when some part of it is not known in column src. */
    private static String translate(List<String[]> rows, String line, int src, int dst) {
        Map<String, String> words = new HashMap<>();
        for (String[] row : rows.subList(2, rows.size())) words.put(row[src], row[dst]);
        StringBuilder out = new StringBuilder();
        if (!"zh".equals(rows.get(0)[src])) {
            for (String word : line.split(" ")) {
                String known = words.get(word.toLowerCase(Locale.ROOT));
                if (known == null) return null;
                out.append(out.length() > 0 ? " " : "").append(known);
            }
            return out.toString();
        }
        for (int i = 0; i < line.length(); ) {
            int len = line.length() - i;
            while (len > 0 && !words.containsKey(line.substring(i, i + len))) len--;
            char ch = line.charAt(i);
            char last = out.length() > 0 ? out.charAt(out.length() - 1) : ' ';
            if (len > 0) {
                if (Character.isLetterOrDigit(last)) out.append(' ');
                out.append(words.get(line.substring(i, i + len)));
                i += len;
            } else if (Character.isLetter(ch)) {
                return null;
            } else {
                out.append(Character.isLetter(last) && Character.isDigit(ch) ? " " : "").append(ch);
                i++;
            }
        }
        return out.toString();
    }
}
