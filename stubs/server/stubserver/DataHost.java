/*
 * Stand-in for the app's data host (the hosts HostUtil.getCurDataHost names, such as
 * data1.example:28087): the update list update.json (and its .bak copy) under
 * /static/ug2ydw78/<appId>/, the update APKs under /static/apk/, and the programme lists under
 * /dvr/mt9txb8x/epg/<channel>/<yyyy.MM.dd>.json. Everything is read from the stub data folder:
 * update.json, <name>.apk, and epg/<channel>.json, a channel's day schedule
 * [{"start":"06:00","end":"07:00","title":"早间新闻"}, ...] that is laid on whichever date is asked
 * for (an end not after its start ends on the next day). Times are in the JVM's default zone.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataHost {
    private static final Pattern UPDATE = Pattern.compile("/static/ug2ydw78/[^/]+/update\\.json(\\.bak)?");
    private static final Pattern APK = Pattern.compile("/static/apk/([A-Za-z0-9_-][A-Za-z0-9._-]*)\\.apk");
    private static final Pattern EPG = Pattern.compile("/dvr/mt9txb8x/epg/([A-Za-z0-9_-]+)/(\\d{4}\\.\\d{2}\\.\\d{2})\\.json");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu.MM.dd").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    public void register(StubServer s) {
        s.handle("/static/ug2ydw78/", ex -> {
            if (!isGet(ex)) return;
            String json = UPDATE.matcher(ex.getRequestURI().getPath()).matches() ? StubServer.readData("update.json") : null;
            if (json == null) {
                StubServer.send(ex, 404, "");
            } else {
                StubServer.send(ex, 200, json);
            }
        });
        s.handle("/static/apk/", ex -> {
            if (!isGet(ex)) return;
            Matcher m = APK.matcher(ex.getRequestURI().getPath());
            Path apk = m.matches() ? StubServer.data(m.group(1) + ".apk") : null;
            if (apk == null || !Files.isRegularFile(apk)) {
                StubServer.send(ex, 404, "");
            } else {
                StubServer.send(ex, 200, Files.readAllBytes(apk), "application/vnd.android.package-archive");
            }
        });
        s.handle("/dvr/mt9txb8x/epg/", ex -> {
            if (!isGet(ex)) return;
            Matcher m = EPG.matcher(ex.getRequestURI().getPath());
            String json = m.matches() ? epgList(m.group(1), m.group(2)) : null;
            if (json == null) {
                StubServer.send(ex, 404, "");
            } else {
                StubServer.send(ex, 200, json);
            }
        });
    }

    /** Answers 405 and returns false for anything but GET. */
    private static boolean isGet(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) return true;
        StubServer.send(ex, 405, "");
        return false;
    }

    /**
     * The channel's day schedule laid on the date, in the form the app's EpgTranslator reads:
     * {"list":[{"title","playtime","endtime","playtimes","endtimes"}...]} with the times as HH:mm
     * and the stamps as epoch seconds (strings). Null for an unknown channel or a bad date.
     */
    private static String epgList(String channel, String dateStr) throws IOException {
        LocalDate date;
        try {
            date = LocalDate.parse(dateStr, DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
        String schedule = StubServer.readData("epg/" + channel + ".json");
        if (schedule == null) return null;

        ZoneId zone = ZoneId.systemDefault();
        JsonArray list = new JsonArray();
        for (JsonElement e : JsonParser.parseString(schedule).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            String startStr = item.get("start").getAsString();
            String endStr = item.get("end").getAsString();
            LocalTime start = LocalTime.parse(startStr, TIME);
            LocalTime end = LocalTime.parse(endStr, TIME);
            long playSecs = date.atTime(start).atZone(zone).toEpochSecond();
            long endSecs = (end.isAfter(start) ? date : date.plusDays(1)).atTime(end).atZone(zone).toEpochSecond();

            JsonObject epg = new JsonObject();
            epg.addProperty("title", item.has("title") ? item.get("title").getAsString() : "");
            epg.addProperty("playtime", startStr);
            epg.addProperty("endtime", endStr);
            epg.addProperty("playtimes", String.valueOf(playSecs));
            epg.addProperty("endtimes", String.valueOf(endSecs));
            list.add(epg);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer.toString();
    }
}
