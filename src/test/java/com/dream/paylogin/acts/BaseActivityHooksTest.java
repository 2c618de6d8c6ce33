/*
 * Checks that the stop and destroy hooks of two BaseActivity classes run once per lifecycle step,
 * even when a dispatcher is also called by hand. For the pay-login base, calling dispatchStop
 * after stop, or dispatchDestroy after destroy, must not run the hook again. For the playback
 * base, an early execStop or execDestroy must take the place of the call the lifecycle would make.
 */
package com.dream.paylogin.acts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityHooksTest {
    public static class PayAct extends BaseActivity {
        int stops, destroys;

        @Override
        protected void onBaseStop() { stops++; }

        @Override
        protected void onBaseDestroy() { destroys++; }
    }

    public static class PlayAct extends com.example.cyplayback.huanqiu.BaseActivity {
        int stops, destroys;

        @Override
        protected void onExecStop() { stops++; }

        @Override
        protected void onExecDestroy() { destroys++; }
    }

    @Test
    public void payLoginBaseStopsOncePerCycleAndDestroysOnce() {
        ActivityController<PayAct> c = Robolectric.buildActivity(PayAct.class).setup().stop();
        c.get().dispatchStop();
        assertEquals(1, c.get().stops);
        // restart begins a new cycle, so its stop counts again and brings stops to 2.
        c.restart().stop().destroy();
        c.get().dispatchDestroy();
        assertEquals(2, c.get().stops);
        assertEquals(1, c.get().destroys);
    }

    @Test
    public void playbackBaseStopsOncePerCycleAndEarlyExecDestroyIsNotRerun() {
        ActivityController<PlayAct> c = Robolectric.buildActivity(PlayAct.class).setup();
        c.get().execStop();
        c.stop();
        assertEquals(1, c.get().stops);
        c.restart().stop();
        assertEquals(2, c.get().stops);
        // execDestroy runs ahead of destroy, and the lifecycle's own destroy must not run the hook
        // a second time.
        c.get().execDestroy();
        c.destroy();
        assertEquals(1, c.get().destroys);
    }
}
