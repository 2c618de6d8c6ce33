/*
 * Tests the programme guide in MainActivity: the channel list, the seven-day date row and the
 * programme list fed by EpgManager, plus title translation by EpgTranslator. Most tests call
 * openGuide, which pays the licence, launches the activity and waits until programmes and all
 * seven date buttons are shown. record wraps a server route so that each request's path, X-App-Id
 * header and body are logged before the original handler answers, which lets tests count and
 * inspect fetches. The last tests drive EpgManager directly through its listeners to check
 * loading, cancelled scans and scan dates.
 */
package epg;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.data.Chal;
import com.data.EpgObj;
import com.dream.zahk.MainActivity;
import com.dream.zahk.R;
import com.garnonix.db.GarnoNix;
import com.garnonix.db.cls.TranslationDBMgr;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.Utils;
import com.sun.net.httpserver.HttpHandler;

import epg.translate.EpgTranslator;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

import listener.OnAdapterItemListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import testutil.AppTest;

public class GuideTest extends AppTest {
    /**
     * Same pattern as the dates on the row's buttons and in programme file names.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");
    MainActivity act;
    ListView chals, epgs;
    RecyclerView week;

    /**
     * date(0) is today's local date; date(3) is three days earlier.
     */
    static String date(int daysBack) {
        return LocalDate.now().minusDays(daysBack).format(DAY);
    }

    /** {path, X-App-Id, body} of each request to the route, which the stub server then answers. */
    @SuppressWarnings("unchecked")
    List<String[]> record(String route) throws Exception {
        // StubServer keeps its handlers in a private routes map; reflection fetches the current
        // one so the wrapper can pass each request on to it.
        Field f = StubServer.class.getDeclaredField("routes");
        f.setAccessible(true);
        HttpHandler orig = ((Map<String, HttpHandler>) f.get(server)).get(route);
        // Server threads add to this list while the test thread reads it, hence a copy-on-write
        // list.
        List<String[]> seen = new CopyOnWriteArrayList<>();
        server.handle(route, ex -> {
            // A request body can be read only once, so it is kept and put back with setStreams;
            // the null output argument leaves the response stream as it was.
            byte[] body = ex.getRequestBody().readAllBytes();
            seen.add(new String[]{ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst("X-App-Id"), new String(body, StandardCharsets.UTF_8)});
            ex.setStreams(new ByteArrayInputStream(body), null);
            orig.handle(ex);
        });
        return seen;
    }

    void openGuide() throws Exception {
        // payLicences replaces the sign-in handlers, so it has to run before launch signs in.
        payLicences();
        act = launch();
        chals = act.findViewById(R.id.main_chal_list);
        epgs = act.findViewById(R.id.main_epg_list);
        week = act.findViewById(R.id.main_week_list);
        // Waits up to 15 s for at least one programme and all 7 date buttons; with fewer bound
        // buttons, day(i) would fail.
        assertTrue(waitFor(() -> epgs.getCount() > 0 && week.getChildCount() == 7, 15000));
    }

    View row(int pos) {
        // Builds a fresh row from the adapter instead of reading an on-screen child, so it
        // reflects the adapter's current data.
        return epgs.getAdapter().getView(pos, null, epgs);
    }

    String text(int pos) {
        return ((TextView) row(pos).findViewById(R.id.epgitem)).getText().toString();
    }

    Button day(int pos) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, and the
        // cast then throws.
        return (Button) week.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void signedInLauncherScansChannelsAndFillsTheDateRowFromToday() throws Exception {
        openGuide();
        assertTrue(EpgManager.getInstance().isReady());
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < chals.getCount(); i++) ids.append(((Chal) chals.getItemAtPosition(i)).getChannelId()).append(' ');
        // Channel order is expected to follow the server's list, and that list is also saved
        // unchanged as chalList.txt.
        assertEquals("cctv1 cctv13 cgtn hunantv dragontv phoenix ", ids.toString());
        assertEquals(StubServer.readData("channels.json"), Utils.getStringFromSD(act, "chalList.txt"));
        // Button 0 is today, and each next button is one day earlier.
        for (int i = 0; i < 7; i++) assertEquals(date(i), day(i).getText().toString());
    }

    @Test
    public void choosingAChannelLoadsItsProgrammesAndMarksTheChosenProgramme() throws Exception {
        List<String[]> fetched = record("/dvr/mt9txb8x/epg/");
        openGuide();
        // Position 3 is hunantv in the order asserted by the previous test.
        shadowOf(chals).performItemClick(3);
        assertTrue(waitFor(() -> text(0).equals("00:00-06:00 重播：快乐大本营"), 5000));
        // Two fetches: one made while openGuide ran, and this one for hunantv today, sent with the
        // zahk01 app id and cached to a file named after the date.
        assertEquals(2, fetched.size());
        assertEquals("/dvr/mt9txb8x/epg/hunantv/" + date(0) + ".json", fetched.get(1)[0]);
        assertEquals("zahk01", fetched.get(1)[1]);
        assertTrue(Utils.getStringFromSD(act, date(0) + "_list.txt").contains("快乐大本营"));
        String plain = text(1);
        shadowOf(epgs).performItemClick(1);
        // A first click only marks the programme: its text becomes the click-again hint wrapping
        // the old text and its icon turns to onplay, while row 0 keeps its plain text.
        assertEquals(act.getString(R.string.click_again_fullscreen, plain), text(1));
        assertEquals(R.drawable.onplay, shadowOf(((ImageView) row(1).findViewById(R.id.epgImg)).getDrawable()).getCreatedFromResId());
        assertEquals("00:00-06:00 重播：快乐大本营", text(0));

        // two channels back to back: the list ends with the last one chosen
        BlockingQueue<Object> loads = new LinkedBlockingQueue<>();
        // Counting finished loads lets the test wait until both clicks have been answered before
        // it checks the list.
        EpgManager.getInstance().addOnEpgListener(e -> loads.add(e));
        shadowOf(chals).performItemClick(2);
        shadowOf(chals).performItemClick(0);
        for (int i = 0; i < 2; i++) assertNotNull(loads.poll(5, TimeUnit.SECONDS));
        shadowOf(getMainLooper()).idle();
        // Row 0 must show channel 0's programme and not channel 2's, whichever load finished last.
        assertEquals("00:00-06:00 夜间节目", text(0));
    }

    @Test
    public void dateRowShowsWeekdayBackgroundsAndMovesTheActiveDateOnClickFocusAndKey() throws Exception {
        List<String[]> fetched = record("/dvr/mt9txb8x/epg/");
        openGuide();
        int[] bg = {R.drawable.tv_back_sunday_selector, R.drawable.tv_back_monday_selector, R.drawable.tv_back_tuesday_selector,
                R.drawable.tv_back_wenesday_seletor, R.drawable.tv_back_thuresday_selector, R.drawable.tv_back_friday_selector,
                R.drawable.tv_back_saturday_selector};
        for (int i = 0; i < 7; i++) {
            // getValue counts Monday 1 to Sunday 7; % 7 maps Sunday to 0 to index bg, so a
            // Wednesday gives 3, the Wednesday selector.
            int weekId = LocalDate.now().minusDays(i).getDayOfWeek().getValue() % 7;
            assertEquals(bg[weekId], shadowOf(day(i).getBackground()).getCreatedFromResId());
        }
        // Today starts selected; clicking day 3 activates it and clears both states on today.
        assertTrue(day(0).isSelected());
        day(3).performClick();
        assertTrue(day(3).isActivated());
        assertFalse(day(0).isSelected() || day(0).isActivated());
        // rebound buttons take the look of their own date, not of the date they showed before
        assertTrue(chals.requestFocus());
        week.getAdapter().notifyDataSetChanged();
        shadowOf(getMainLooper()).idle();
        // The date is the assert message, so a failure names the day; only position 3 may stay
        // activated.
        for (int i = 0; i < 7; i++) assertEquals(date(i), i == 3, day(i).isActivated());
        // Focus alone activates a date and loads it, just as a click does.
        assertTrue(day(5).requestFocus());
        assertTrue(day(5).isActivated());
        assertFalse(day(3).isActivated());
        // Three fetches: start-up, the click on day 3 and the focus on day 5; the rebind is
        // expected to add none.
        assertTrue(waitFor(() -> fetched.size() == 3, 5000));
        assertTrue(fetched.get(1)[0].endsWith("/cctv1/" + date(3) + ".json"));
        assertTrue(fetched.get(2)[0].endsWith("/cctv1/" + date(5) + ".json"));

        List<String> keys = new ArrayList<>();
        ((app.guide.WeekAdapter) week.getAdapter()).setOnAdapterItemListener(new OnAdapterItemListener() {
            public void onItemClick(View v, int pos) { keys.add("click " + pos); }
            public void onItemKey(View v, int pos, int keyCode, KeyEvent event) { keys.add("key " + pos + " " + keyCode); }
            public void onItemSelected(View v, int pos) { keys.add("focus " + pos); }
        });
        // A down and up pair on day 2 must reach the listener as one key report, with no click or
        // focus report.
        day(2).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        day(2).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(List.of("key 2 " + KeyEvent.KEYCODE_DPAD_RIGHT), keys);
    }

    @Test
    public void titlesAreTranslatedAndTheAnswersFoundInTheDatabaseNextTime() throws Exception {
        List<String[]> asked = record("/api/v1/translate");
        openGuide();
        // Row 1 shows its translation on the first load, while row 3 keeps its Chinese title.
        assertEquals("06:00-07:00 morning news", text(1));
        assertEquals("08:30-12:00 电视剧：山海情", text(3));
        assertEquals("morning news", TranslationDBMgr.Ins().queryTranslationEntry("早间新闻", "en").getTranslationText());
        String stamp = ((EpgObj) epgs.getItemAtPosition(1)).getPlayTimestamp();
        day(1).performClick();
        // Row 1's play timestamp changes once the other day's list has replaced today's, which
        // marks the load as finished.
        assertTrue(waitFor(() -> !stamp.equals(((EpgObj) epgs.getItemAtPosition(1)).getPlayTimestamp()), 5000));
        assertEquals("06:00-07:00 morning news", text(1));
        // The second translate request leaves out 早间新闻, whose answer now comes from the database,
        // but asks for 山海情 again.
        assertEquals(2, asked.size());
        assertFalse(asked.get(1)[2].contains("早间新闻"));
        assertTrue(asked.get(1)[2].contains("山海情"));
    }

    @Test
    public void locationCountryCodeIsShownInTheStatusLine() throws Exception {
        payLicences();
        act = launch();
        TextView status = act.findViewById(R.id.main_status_v);
        // ZZ is the country code the test expects from the location lookup, shown after the app
        // name and " - ".
        assertTrue(waitFor(() -> status.getText().toString().equals(act.getString(R.string.app_name) + " - ZZ"), 15000));
    }

    @Test
    public void loadEpgServesTheCacheAndGivesNullForAMissingChannelOrDate() throws Exception {
        List<String[]> fetched = record("/dvr/mt9txb8x/epg/");
        openGuide();
        BlockingQueue<Object[]> got = new LinkedBlockingQueue<>();
        EpgManager epg = EpgManager.getInstance();
        epg.addOnEpgListener(e -> got.add(new Object[]{e}));
        epg.loadEpg("cctv1", date(0));
        // A cached date must come back as the very object the list shows.
        assertSame(epgs.getItemAtPosition(0), ((SparseArray<?>) got.poll(5, TimeUnit.SECONDS)[0]).get(0));
        for (int i = 0; i < 2; i++) {
            // Only one fetch is added across this whole block (2 in the end, 1 of them from
            // start-up), so the empty result for an unknown channel is expected to be reused on
            // the second call.
            epg.loadEpg("nochannel", date(0));
            assertEquals(0, ((SparseArray<?>) got.poll(5, TimeUnit.SECONDS)[0]).size());
        }
        epg.loadEpg(null, date(0));
        // A null channel or an empty date gives the listener null rather than an empty array, and
        // sends no request.
        assertNull(got.poll(5, TimeUnit.SECONDS)[0]);
        epg.loadEpg("cctv1", "");
        assertNull(got.poll(5, TimeUnit.SECONDS)[0]);
        assertEquals(2, fetched.size());
    }

    /**
     * Gson stores a null argument as a JSON null, which is how the invalid entries below are
     * built.
     */
    static String epg(String title, String play, String end) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("playtimes", play);
        o.addProperty("endtimes", end);
        return o.toString();
    }

    @Test
    public void translatorSplitsBatchesAt1500CharsSkipsInvalidEntriesAndKeepsUnansweredTitles() throws Exception {
        List<String[]> asked = record("/api/v1/translate");
        GarnoNix.Ins().init(RuntimeEnvironment.getApplication(), true, false);
        // Nine characters; with its newline, each title takes 10 characters of a query.
        String nine = "新闻天气纪录片少儿";
        StringBuilder list = new StringBuilder("{\"list\":[");
        // 151 copies: 150 of them fill exactly 1500 characters, so the 151st has to open the
        // second batch.
        for (int i = 0; i < 151; i++) list.append(epg(nine, "1", "2")).append(',');
        list.append(String.join(",", epg("sports news", "1", "2"), epg("CCTV 1", "1", "2"), epg("山海情", "1", "2"),
                epg("新闻", null, "2"), epg("新闻", "1", null), epg(null, "1", "2"))).append("]}");
        EpgTranslator tr = new EpgTranslator();
        tr.parseEpgList(list.toString());
        // 151 copies plus 3 valid extras gives 154; the three entries with a null title, play time
        // or end time are dropped.
        assertEquals(154, tr.getEpgCount());
        assertEquals(3, asked.size());
        String[] q = new String[3], source = new String[3];
        for (int i = 0; i < 3; i++) {
            JsonObject req = JsonParser.parseString(asked.get(i)[2]).getAsJsonObject();
            q[i] = req.get("q").getAsString();
            source[i] = req.get("source").getAsString();
        }
        assertEquals(1500, q[0].length());
        // The second batch holds the last copy and 山海情, and sports news goes alone in the third;
        // CCTV 1 appears in no batch.
        assertEquals(nine + "\n" + "山海情\n", q[1]);
        assertEquals("sports news\n", q[2]);
        // The batches containing Chinese are sent with source zh, the Latin-only one with an empty
        // source.
        assertArrayEquals(new String[]{"zh", "zh", ""}, source);
        String[] names = {"news weather documentary children", "sports news", "CCTV 1", "山海情"};
        // Indexes 150 to 153 are the last copy, then the valid extras in input order; CCTV 1 and
        // the unanswered 山海情 keep their titles.
        for (int i = 0; i < 4; i++) assertEquals(names[i], tr.getEpgs().get(150 + i).getShowName());

        // Truncated JSON and a top-level array both leave zero programmes.
        for (String bad : new String[]{"{\"list\":", "[1]"}) {
            EpgTranslator none = new EpgTranslator();
            none.parseEpgList(bad);
            assertEquals(0, none.getEpgCount());
        }

        // With the translation host down, the title is kept as given.
        server.setHostDown("translate.example", true);
        EpgTranslator down = new EpgTranslator();
        down.parseEpgList("{\"list\":[" + epg("天气预报", "1", "2") + "]}");
        assertEquals("天气预报", down.getEpgs().get(0).getShowName());
    }

    @Test
    public void aScanCancelledByStopBeforeItRanLetsTheNextScanRun() throws Exception {
        BlockingQueue<Boolean> done = new LinkedBlockingQueue<>();
        EpgManager epg = EpgManager.getInstance();
        // true marks a programme load and false marks onGetDataOver, so the queue shows which
        // callback fired first.
        epg.addOnEpgListener(e -> done.add(true));
        epg.addActListener(new OnSimpleActListener() {
            @Override
            public void onGetDataOver() { done.add(false); }
        });
        epg.startChalScan();
        assertEquals(false, done.poll(5, TimeUnit.SECONDS));
        CountDownLatch hold = new CountDownLatch(1);
        // The programme route now holds its answer until hold is released, which keeps the load
        // busy.
        server.handle("/dvr/mt9txb8x/epg/", ex -> {
            try { hold.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            StubServer.send(ex, 200, "{\"list\":[]}");
        });
        // the stop's scan waits behind this load and is cancelled before it runs
        epg.loadEpg("cctv1", date(0));
        epg.onStop(RuntimeEnvironment.getApplication());
        hold.countDown();
        // The held load reports first, and no onGetDataOver from the cancelled scan comes before
        // it.
        assertEquals(true, done.poll(5, TimeUnit.SECONDS));
        epg.startChalScan();
        // A new scan still runs and reports, so the cancellation is expected not to block later
        // scans.
        assertEquals(false, done.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void scanDatesRunBackAcrossTheStartOfAMonthAndNoChannelsIsNotReady() throws Exception {
        LocalDate today = LocalDate.now();
        // Taking the 2nd of this month up to the 16th, and of next month after it, keeps the shift
        // within about 16 days, below the 24.8 days an int of milliseconds can hold for
        // toIntExact.
        LocalDate second = (today.getDayOfMonth() <= 16 ? today : today.plusMonths(1)).withDayOfMonth(2);
        BlockingQueue<Boolean> over = new LinkedBlockingQueue<>();
        EpgManager epg = EpgManager.getInstance();
        epg.addActListener(new OnSimpleActListener() {
            @Override
            public void onGetDataOver() { over.add(true); }
        });
        TimeZone zone = TimeZone.getDefault();
        try {
            // Calendar.getInstance() reads the real clock: a zone offset moves its local date to the 2nd
            long shift = second.atTime(12, 0).toEpochSecond(ZoneOffset.UTC) * 1000 - System.currentTimeMillis();
            // now plus the shift lands on noon UTC of the 2nd, so the local date is the 2nd
            // whatever the current hour.
            TimeZone.setDefault(new SimpleTimeZone(Math.toIntExact(shift), "shifted"));
            epg.startChalScan();
            assertNotNull(over.poll(10, TimeUnit.SECONDS));
        } finally {
            TimeZone.setDefault(zone);
        }
        for (int i = 0; i < 7; i++) {
            LocalDate d = second.minusDays(i);
            // The seven dates run back from the 2nd across the month start: the 2nd, the 1st, then
            // the previous month's last days.
            assertEquals(d.format(DAY), epg.getChalDates().get(i).getDate());
            assertEquals(d.getDayOfWeek().getValue() % 7, epg.getChalDates().get(i).getWeekId());
        }
        // This scan runs with no launch and no payLicences and is expected to find no channels:
        // not ready, and no channel list saved.
        assertFalse(epg.isReady());
        assertNull(Utils.getStringFromSD(RuntimeEnvironment.getApplication(), "chalList.txt"));
    }
}
