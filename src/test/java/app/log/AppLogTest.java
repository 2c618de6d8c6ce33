/*
 * Tests that AppLog.tag stores the given tag in the thread-local threadTag of each sink in
 * activeSinks and returns one shared broadcaster, and that log and logError calls on that
 * broadcaster reach every sink. Each test installs its own Recorder sinks, and reset empties the
 * array after every test so sinks never carry over.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class AppLogTest {
    /**
     * Turns each call into one line of kind, tag and content, so a test can compare the exact
     * order of calls.
     */
    static class Recorder extends AppLog.LogSink {
        final List<String> lines = new ArrayList<>();

        @Override
        public void log(String tag, Object... content) {
            lines.add("log " + tag + " " + Arrays.toString(content));
        }

        @Override
        public void logError(String tag, Object... content) {
            lines.add("error " + tag + " " + Arrays.toString(content));
        }
    }

    @After
    public void reset() {
        AppLog.activeSinks = new AppLog.LogSink[0];
    }

    @Test
    public void tagSetsTheThreadTagOnEverySinkAndReturnsTheBroadcaster() throws Exception {
        Recorder a = new Recorder(), b = new Recorder();
        AppLog.activeSinks = new AppLog.LogSink[]{a, b};
        AppLog.LogSink out = AppLog.tag("Guide");
        // A second call must return the same object, so the broadcaster is shared rather than
        // rebuilt on each call.
        assertSame(out, AppLog.tag("Guide"));
        assertEquals("Guide", a.threadTag.get());
        assertEquals("Guide", b.threadTag.get());
        String[] other = {"unset"};
        // A fresh thread reads null, which shows the tag is held per thread and not in a shared
        // field.
        Thread t = new Thread(() -> other[0] = a.threadTag.get());
        t.start();
        t.join();
        assertNull(other[0]);
    }

    @Test
    public void logAndLogErrorReachEverySink() {
        Recorder a = new Recorder(), b = new Recorder();
        AppLog.activeSinks = new AppLog.LogSink[]{a, b};
        AppLog.tag("T").log("T", "x", 1);
        AppLog.tag("T").logError("T", "boom");
        for (Recorder r : new Recorder[]{a, b})
            assertEquals(Arrays.asList("log T [x, 1]", "error T [boom]"), r.lines);
    }
}
