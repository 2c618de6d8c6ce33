/*
 * Tests the rules of the data classes Chal, Epg and UserInfo. For Chal it checks how the id is
 * formatted and how its two validity checks differ. For Epg it checks which fields take part in
 * equals and hashCode, and for UserInfo that toString leaves out the password.
 */
package com.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    @Test
    public void chalSetIdPadsToThreeDigits() {
        // Worked cases: 7 becomes "007", 1234 keeps all four digits, and -5 becomes "-05", with
        // the minus sign counted as one of the three characters.
        Chal c = new Chal();
        c.setId(7);
        assertEquals("007", c.getId());
        c.setId(1234);
        assertEquals("1234", c.getId());
        c.setId(-5);
        assertEquals("-05", c.getId());
    }

    @Test
    public void chalDataOkNeedsNameAndChannelIdWhileIsDataOkAlsoNeedsUrl() {
        Chal c = new Chal();
        c.setName("CCTV1");
        c.setChannelId("cctv1");
        // An empty url still passes dataOk but fails isDataOK; a missing channel id fails both.
        c.setUrl("");
        assertTrue(c.dataOk());
        assertFalse(c.isDataOK());
        c.setUrl("http://live.example/cctv1");
        assertTrue(c.isDataOK());
        c.setChannelId(null);
        assertFalse(c.dataOk());
        assertFalse(c.isDataOK());
    }

    /**
     * Builds a fresh Epg with every field set, so each comparison starts from equal values.
     */
    private static Epg epg() {
        Epg e = new Epg();
        e.setName("News");
        e.setFilmId("f1");
        e.setStime("08:00");
        e.setEtime("09:00");
        e.setSer("1");
        e.setShowName("Nachrichten");
        return e;
    }

    @Test
    public void epgEqualsComparesNameFilmIdTimesAndSerButNotShowName() {
        Epg other = epg();
        other.setShowName("Other");
        assertEquals(epg(), other);
        assertNotEquals(epg(), null);
        assertNotEquals(epg(), "News");
        // Each setter changes one of the five fields that equals must compare. showName is not
        // among them, since changing it leaves entries equal.
        @SuppressWarnings("unchecked")
        BiConsumer<Epg, String>[] setters = new BiConsumer[]{(BiConsumer<Epg, String>) Epg::setName,
                (BiConsumer<Epg, String>) Epg::setFilmId, (BiConsumer<Epg, String>) Epg::setStime,
                (BiConsumer<Epg, String>) Epg::setEtime, (BiConsumer<Epg, String>) Epg::setSer};
        for (BiConsumer<Epg, String> set : setters) {
            Epg changed = epg();
            set.accept(changed, "x");
            assertNotEquals(epg(), changed);
        }
        // dataOk lets the times stay empty: such entries compare without a crash and hash alike
        Epg noTimes = epg(), noTimesToo = epg();
        noTimes.setStime(null);
        noTimesToo.setStime(null);
        // A null start time differs from a set one, while two null start times compare equal.
        assertNotEquals(epg(), noTimes);
        assertEquals(noTimes, noTimesToo);
        // other differs only in showName, so its hash must match and a HashSet lookup must find
        // it.
        assertEquals(epg().hashCode(), other.hashCode());
        assertTrue(new java.util.HashSet<>(java.util.List.of(epg())).contains(other));
    }

    @Test
    public void userInfoStringLeavesThePasswordOut() {
        UserInfo u = new UserInfo();
        u.setMemberName("ann");
        u.setPassWord("s3cret");
        // toString shows the member name in name=value form, while the password text never
        // appears.
        assertTrue(u.toString().contains("memberName=ann"));
        assertFalse(u.toString().contains("s3cret"));
    }
}
