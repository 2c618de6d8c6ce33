/*
 * Serves cues by time from parallel arrays: timesUs[i] starts event i and cues[i] stays shown
 * until the next event, with null meaning nothing is shown. Both lookups binary-search timesUs, so
 * it must be sorted ascending.
 */
package media.subtitle;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.List;

final class StaticSubtitle implements Subtitle {
  private final Cue[] cues;

  private final long[] timesUs;

  public StaticSubtitle(Cue[] cues, long[] timesUs) {
    this.cues = cues;
    this.timesUs = timesUs;
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    // Finds the first time strictly after timeUs: with times {0,1000,2000} and timeUs 1000 this
    // gives 2, and past the end it gives -1.
    int index = Util.binarySearchCeil(this.timesUs, timeUs, false, false);
    if (index < this.timesUs.length) {
      return index;
    }
    return -1;
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    // Finds the last time at or before timeUs (1500 gives index 1); a time before the first event
    // gives -1 and no cues.
    int index = Util.binarySearchFloor(this.timesUs, timeUs, true, false);
    if (index == -1) {
      return Collections.emptyList();
    }
    Cue[] cues = this.cues;
    if (cues[index] == null) {
      return Collections.emptyList();
    }
    return Collections.singletonList(cues[index]);
  }

  @Override
  public long getEventTime(int index) {
    // index must lie in [0, timesUs.length).
    Assertions.checkArgument(index >= 0);
    Assertions.checkArgument(index < this.timesUs.length);
    return this.timesUs[index];
  }

  @Override
  public int getEventTimeCount() {
    return this.timesUs.length;
  }
}
