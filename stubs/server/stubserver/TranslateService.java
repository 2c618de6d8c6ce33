/*
 * Stand-in for the translation service that GarnoNix calls (the app setting trans_host,
 * http://translate.example:28087). It translates with the word list stubs/data/words.tsv (or
 * words.tsv under the stub.data folder), read again on every request:
 *   line 1: the language codes, one per column (tab-separated), e.g. "zh  en  fr  de";
 *   line 2: the languages' names, in the same columns;
 *   then one row per word or phrase, its equivalents in each column. A cell may list
 *   alternatives separated by '|': all are understood, the first is the one written out.
 *
 * GET  /api/v1/languages  -> [{"code":"en","lang":"English"}, ...]   (the columns)
 * POST /api/v1/translate  {"q": text, "source": code or "" (detect), "target": code, "sep": "\n"}
 *                         -> {"translations":[{"src": line, "dst": translation}, ...]}
 * The text is split at sep; each distinct non-empty line is listed only when every word of it can
 * be replaced. Chinese ("zh") is read by greedy longest match over the Han characters; other
 * languages by whitespace-separated, lower-cased words (longest phrase first). Spaces, digits and
 * punctuation are kept as they are. With source "" the first column (in file order) in which the
 * whole line is known is taken as its language. An unknown source or target code answers 400.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class TranslateService {
    private static final String WORDS = "words.tsv";

    public void register(StubServer s) {
        s.handle("/api/v1/languages", this::languages);
        s.handle("/api/v1/translate", this::translate);
    }

    private void languages(HttpExchange ex) throws IOException {
        WordList words = WordList.load();
        if (words == null) {
            StubServer.send(ex, 500, error("no word list"));
            return;
        }
        JsonArray langs = new JsonArray();
        for (int c = 0; c < words.codes.length; c++) {
            JsonObject lang = new JsonObject();
            lang.addProperty("code", words.codes[c]);
            lang.addProperty("lang", words.names[c]);
            langs.add(lang);
        }
        StubServer.send(ex, 200, langs.toString());
    }

    private void translate(HttpExchange ex) throws IOException {
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            StubServer.send(ex, 405, error("POST only"));
            return;
        }
        WordList words = WordList.load();
        if (words == null) {
            StubServer.send(ex, 500, error("no word list"));
            return;
        }
        JsonObject req;
        try {
            JsonElement el = JsonParser.parseString(StubServer.body(ex));
            req = el.isJsonObject() ? el.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            req = null;
        }
        String q = req == null ? null : string(req, "q");
        if (q == null) {
            StubServer.send(ex, 400, error("missing q"));
            return;
        }
        String source = string(req, "source");
        String sep = string(req, "sep");
        if (sep == null || sep.isEmpty()) sep = "\n";

        boolean detect = source == null || source.trim().isEmpty() || "auto".equalsIgnoreCase(source.trim());
        int src = detect ? -1 : words.column(source);
        int dst = words.column(string(req, "target"));
        if ((!detect && src < 0) || dst < 0) {
            StubServer.send(ex, 400, error("unsupported language"));
            return;
        }

        Set<String> lines = new LinkedHashSet<>();
        for (String line : q.split(Pattern.quote(sep), -1)) {
            if (!line.trim().isEmpty()) lines.add(line);
        }
        JsonArray out = new JsonArray();
        for (String line : lines) {
            String dstText = null;
            if (detect) {
                for (int c = 0; c < words.codes.length && dstText == null; c++) {
                    dstText = words.translate(line, c, dst);
                }
            } else {
                dstText = words.translate(line, src, dst);
            }
            if (dstText != null) {
                JsonObject item = new JsonObject();
                item.addProperty("src", line);
                item.addProperty("dst", dstText);
                out.add(item);
            }
        }
        JsonObject resp = new JsonObject();
        resp.add("translations", out);
        StubServer.send(ex, 200, resp.toString());
    }

    private static String string(JsonObject obj, String name) {
        JsonElement el = obj.get(name);
        return el == null || !el.isJsonPrimitive() ? null : el.getAsString();
    }

    private static String error(String msg) {
        JsonObject err = new JsonObject();
        err.addProperty("error", msg);
        return err.toString();
    }

    /** A piece of a segmented line: a known word/phrase (row >= 0) or text kept as it is. */
    private static class Piece {
        final String text;
        final int row;

        Piece(String text, int row) {
            this.text = text;
            this.row = row;
        }
    }

    private static class WordList {
        String[] codes;
        String[] names;
        /** forms.get(row)[column] = the alternatives of that cell (empty when the cell is empty). */
        final List<String[][]> forms = new ArrayList<>();
        /** per column: normalised word/phrase -> row. */
        List<Map<String, Integer>> index = new ArrayList<>();
        /** per column: the longest entry, in characters (Chinese) or words (others). */
        int[] maxLen;

        static WordList load() throws IOException {
            String text = StubServer.readData(WORDS);
            if (text == null) return null;
            String[] rows = text.replace("\r", "").split("\n");
            WordList w = new WordList();
            int r = 0;
            while (r < rows.length && rows[r].trim().isEmpty()) r++;
            if (r >= rows.length) return null;
            w.codes = rows[r++].split("\t");
            int cols = w.codes.length;
            for (int c = 0; c < cols; c++) {
                w.codes[c] = w.codes[c].trim();
                w.index.add(new HashMap<>());
            }
            w.maxLen = new int[cols];
            w.names = w.codes.clone();
            if (r < rows.length) {
                String[] names = rows[r++].split("\t");
                for (int c = 0; c < cols && c < names.length; c++) {
                    if (!names[c].trim().isEmpty()) w.names[c] = names[c].trim();
                }
            }
            for (; r < rows.length; r++) {
                if (rows[r].trim().isEmpty()) continue;
                String[] cells = rows[r].split("\t", -1);
                String[][] row = new String[cols][];
                int rowIdx = w.forms.size();
                for (int c = 0; c < cols; c++) {
                    String cell = c < cells.length ? cells[c].trim() : "";
                    row[c] = cell.isEmpty() ? new String[0] : cell.split("\\|");
                    for (int a = 0; a < row[c].length; a++) {
                        row[c][a] = row[c][a].trim();
                        String key = w.isChinese(c) ? row[c][a] : String.join(" ", words(row[c][a]));
                        if (key.isEmpty()) continue;
                        w.index.get(c).putIfAbsent(key, rowIdx);
                        int len = w.isChinese(c) ? key.length() : key.split(" ").length;
                        w.maxLen[c] = Math.max(w.maxLen[c], len);
                    }
                }
                w.forms.add(row);
            }
            return w;
        }

        boolean isChinese(int column) {
            return codes[column].toLowerCase(Locale.ROOT).startsWith("zh");
        }

        /** The column of a language code ("zh-CN" falls back to "zh"), or -1. */
        int column(String code) {
            if (code == null) return -1;
            String c = code.trim();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < codes.length; i++) {
                    if (codes[i].equalsIgnoreCase(c)) return i;
                }
                c = c.split("[-_]")[0];
            }
            return -1;
        }

        /** The line in column dst, or null when some word of it is not known in column src. */
        String translate(String line, int src, int dst) {
            List<Piece> pieces = isChinese(src) ? segmentChinese(line, src) : segmentWords(line, src);
            if (pieces == null) return null;
            boolean anyWord = false;
            for (Piece p : pieces) anyWord |= p.row >= 0;
            if (!anyWord) return null;
            if (src == dst) return line;

            boolean spaced = !isChinese(dst);
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < pieces.size(); i++) {
                Piece p = pieces.get(i);
                boolean prevWord = i > 0 && pieces.get(i - 1).row >= 0;
                if (p.row >= 0) {
                    String[] cell = forms.get(p.row)[dst];
                    if (cell.length == 0) return null;
                    if (spaced && endsWithLetterOrDigit(out)) out.append(' ');
                    out.append(cell[0]);
                } else {
                    boolean nextWord = i + 1 < pieces.size() && pieces.get(i + 1).row >= 0;
                    // Chinese is written without spaces between words.
                    if (!spaced && prevWord && nextWord && p.text.trim().isEmpty()) continue;
                    if (spaced && prevWord && Character.isLetterOrDigit(p.text.charAt(0))) out.append(' ');
                    out.append(p.text);
                }
            }
            return out.toString();
        }

        /** Greedy longest match over Han characters; other non-letters are kept. */
        private List<Piece> segmentChinese(String line, int col) {
            Map<String, Integer> idx = index.get(col);
            List<Piece> pieces = new ArrayList<>();
            int i = 0;
            int n = line.length();
            while (i < n) {
                char ch = line.charAt(i);
                if (Character.UnicodeScript.of(ch) == Character.UnicodeScript.HAN) {
                    Integer row = null;
                    int len = Math.min(maxLen[col], n - i);
                    for (; len > 0; len--) {
                        row = idx.get(line.substring(i, i + len));
                        if (row != null) break;
                    }
                    if (row == null) return null;
                    pieces.add(new Piece(line.substring(i, i + len), row));
                    i += len;
                } else if (Character.isLetter(ch)) {
                    return null;
                } else {
                    int start = i;
                    while (i < n && !Character.isLetter(line.charAt(i))) i++;
                    pieces.add(new Piece(line.substring(start, i), -1));
                }
            }
            return pieces;
        }

        /** Lower-cased words, longest phrase first; spaces, digits and punctuation are kept. */
        private List<Piece> segmentWords(String line, int col) {
            Map<String, Integer> idx = index.get(col);
            // tokens alternate: separator, word, separator, word, ... (separators may be "")
            List<String> tokens = tokenize(line);
            List<Piece> pieces = new ArrayList<>();
            if (!tokens.get(0).isEmpty()) pieces.add(new Piece(tokens.get(0), -1));
            int t = 1;
            while (t < tokens.size()) {
                Integer row = null;
                int words = 0;
                StringBuilder phrase = new StringBuilder();
                List<Integer> ends = new ArrayList<>();
                List<String> keys = new ArrayList<>();
                for (int k = t; k < tokens.size() && words < maxLen[col]; k += 2) {
                    if (k > t && !tokens.get(k - 1).trim().isEmpty()) break;
                    if (phrase.length() > 0) phrase.append(' ');
                    phrase.append(tokens.get(k).toLowerCase(Locale.ROOT));
                    words++;
                    ends.add(k);
                    keys.add(phrase.toString());
                }
                int end = -1;
                for (int m = keys.size() - 1; m >= 0; m--) {
                    row = idx.get(keys.get(m));
                    if (row != null) {
                        end = ends.get(m);
                        break;
                    }
                }
                if (row == null) return null;
                StringBuilder src = new StringBuilder();
                for (int k = t; k <= end; k++) src.append(tokens.get(k));
                pieces.add(new Piece(src.toString(), row));
                if (end + 1 < tokens.size() && !tokens.get(end + 1).isEmpty()) {
                    pieces.add(new Piece(tokens.get(end + 1), -1));
                }
                t = end + 2;
            }
            return pieces;
        }

        /** Words are letters, joined inside by an apostrophe or a hyphen (aujourd'hui, basket-ball). */
        private static List<String> tokenize(String text) {
            List<String> tokens = new ArrayList<>();
            StringBuilder cur = new StringBuilder();
            boolean inWord = false;
            int n = text.length();
            for (int i = 0; i < n; i++) {
                char ch = text.charAt(i);
                boolean joiner = (ch == '\'' || ch == '\u2019' || ch == '-') && inWord
                        && i + 1 < n && Character.isLetter(text.charAt(i + 1));
                boolean letter = Character.isLetter(ch) || joiner;
                if (letter != inWord) {
                    tokens.add(cur.toString());
                    cur.setLength(0);
                    inWord = letter;
                }
                cur.append(ch);
            }
            tokens.add(cur.toString());
            if (inWord) tokens.add("");
            return tokens;
        }

        private static List<String> words(String phrase) {
            List<String> words = new ArrayList<>();
            List<String> tokens = tokenize(phrase);
            for (int k = 1; k < tokens.size(); k += 2) words.add(tokens.get(k).toLowerCase(Locale.ROOT));
            return words;
        }

        private static boolean endsWithLetterOrDigit(StringBuilder sb) {
            return sb.length() > 0 && Character.isLetterOrDigit(sb.charAt(sb.length() - 1));
        }
    }
}
