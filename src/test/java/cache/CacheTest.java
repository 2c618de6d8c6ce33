/*
 * Runs the same checks against SynchronizedLongCache and WeakHashCache through the Cache
 * interface. The tests check three behaviours: a value nothing else references disappears after
 * garbage collection, removeIfSame removes an entry only for the identical stored object, and trim
 * to a small limit still keeps values that are strongly held. Each assertion carries the
 * implementation's class name as its message, so a failure shows which cache broke.
 */
package cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CacheTest {
    private static List<Cache<Long, Object>> caches() {
        return Arrays.asList(new SynchronizedLongCache<>(), new WeakHashCache<>());
    }

    @Test
    public void valueWithoutStrongReferenceIsGoneAfterGcWhileHeldOneStays() throws Exception {
        for (Cache<Long, Object> c : caches()) {
            Object kept = new Object();
            c.put(1L, kept);
            c.put(2L, new Object());
            // A collection is not certain to happen on request, so it is retried up to 100 times
            // with a 10 ms pause, about one second in all.
            for (int i = 0; i < 100 && c.get(2L) != null; i++) {
                System.gc();
                Thread.sleep(10);
            }
            assertNull(c.getClass().getSimpleName(), c.get(2L));
            // kept is still referenced by the test, so entry 1 must survive the same collections.
            assertSame(kept, c.get(1L));
        }
    }

    @Test
    public void removeIfSameRemovesOnlyTheSameObjectAndNeverForNull() {
        for (Cache<Long, Object> c : caches()) {
            String name = c.getClass().getSimpleName();
            Object value = new Object();
            c.put(1L, value);
            assertFalse(name, c.removeIfSame(1L, new Object()));
            // A null value never counts as a match, neither for the stored key 1 nor for the
            // absent key 9.
            assertFalse(name, c.removeIfSame(1L, null));
            assertFalse(name, c.removeIfSame(9L, null));
            assertSame(name, value, c.get(1L));
            assertTrue(name, c.removeIfSame(1L, value));
            assertNull(name, c.get(1L));
        }
    }

    @Test
    public void trimBelowTheSizeKeepsEveryEntry() {
        for (Cache<Long, Object> c : caches()) {
            Object[] values = {new Object(), new Object(), new Object(), new Object()};
            for (int i = 0; i < values.length; i++) c.put((long) i * 1000, values[i]);
            // trim(1) asks for one entry, yet all four values are still held in the array, so each
            // must still be found.
            c.trim(1);
            for (int i = 0; i < values.length; i++) assertSame(c.getClass().getSimpleName(), values[i], c.get((long) i * 1000));
        }
    }
}
