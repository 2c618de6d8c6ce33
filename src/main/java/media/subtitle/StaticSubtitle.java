package media.subtitle;

import j1.e_2;

import java.util.Collections;
import java.util.List;

import u1.x_2;

/**
 * Each cue is paired with the time at the same index in timesUs.
 */
final class StaticSubtitle implements e_2 {
  private final j1.b_2[] cues;

  private final long[] timesUs;

  public StaticSubtitle(j1.b_2[] cues, long[] timesUs) {
    this.cues = cues;
    this.timesUs = timesUs;
  }

  @Override
  public int a(long timeUs) {
    int index = x_2.b(this.timesUs, timeUs, false, false);
    // An index equal to the array length means no entry fits, reported as -1.
    if (index < this.timesUs.length) {
      return index;
    }
    return -1;
  }

  @Override
  public List<j1.b_2> b(long timeUs) {
    int index = x_2.d(this.timesUs, timeUs, true, false);
    if (index == -1) {
      return Collections.emptyList();
    }
    j1.b_2[] cues = this.cues;
    // A null slot marks a time with no cue and gives an empty list.
    if (cues[index] == null) {
      return Collections.emptyList();
    }
    return Collections.singletonList(cues[index]);
  }

  @Override
  public long c(int i) {
    // i must lie in [0, timesUs.length).
    u1.a_2.a(i >= 0);
    u1.a_2.a(i < this.timesUs.length);
    return this.timesUs[i];
  }

  @Override
  public int d() {
    return this.timesUs.length;
  }
}
