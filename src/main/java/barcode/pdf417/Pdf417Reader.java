/*
 * Finds barcode regions in an image, decodes each one, and wraps each decoded payload with its
 * corner points, the PDF_417 format tag, its error-correction level and any extra metadata. The
 * single-result entry point runs that path with the multiple flag false and keeps only the first
 * result, throwing when nothing was decoded. The width bounds handed to the decoder come from
 * distances between paired corner points.
 */
package barcode.pdf417;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import p2.j_2;

import w1.e_2;
import w1.h_2;
import w1.l_2;
import w1.o;
import w1.q_2;
import w1.r_2;
import w1.s_2;

public final class Pdf417Reader implements o {
  @Override
  public void reset() {
  }

  /**
   * Each detected point array drives one decode: entries 4 to 7 go to the decoder with the width
   * bounds, so every array must hold at least eight entries.
   */
  private static q_2[] decodeAll(w1.c_2 image, Map<e_2, ?> hints, boolean multiple) throws w1.d_2, h_2, l_2 {
    List results = new ArrayList();
    r2.b_2 detectorResult = r2.a_2.c(image, hints, multiple);
    for (s_2[] points : detectorResult.b()) {
      b2.e_2 decoderResult = j_2.i(detectorResult.a(), points[4], points[5], points[6], points[7], getMinWidth(points), getMaxWidth(points));
      q_2 result = new q_2(decoderResult.h(), decoderResult.e(), points, w1.a_2.PDF_417);
      result.h(r_2.ERROR_CORRECTION_LEVEL, decoderResult.b());
      // Extra metadata is optional and is attached only when the decoder supplied a non-null
      // value.
      ResultMetadata resultMetadata = (ResultMetadata) decoderResult.d();
      if (resultMetadata != null) {
        result.h(r_2.PDF417_EXTRA_METADATA, resultMetadata);
      }
      results.add(result);
    }
    return (q_2[]) results.toArray(new q_2[results.size()]);
  }

  /**
   * Widest of four spans, where the 6–2 and 7–3 spans are scaled by 17/18 (a span of 180 becomes
   * 170); a missing point makes its span 0.
   */
  private static int getMaxWidth(s_2[] points) {
    return Math.max(
        Math.max(
            distanceOrZero(points[0], points[4]), (distanceOrZero(points[6], points[2]) * 17) / 18),
        Math.max(
            distanceOrZero(points[1], points[5]), (distanceOrZero(points[7], points[3]) * 17) / 18));
  }

  /**
   * Smallest of the same four spans, with a missing point turning its span into Integer.MAX_VALUE
   * before the 17/18 scaling.
   */
  private static int getMinWidth(s_2[] points) {
    return Math.min(
        Math.min(
            distanceOrMax(points[0], points[4]),
            (distanceOrMax(points[6], points[2]) * 17) / 18),
        Math.min(
            distanceOrMax(points[1], points[5]),
            (distanceOrMax(points[7], points[3]) * 17) / 18));
  }

  private static int distanceOrZero(s_2 first, s_2 second) {
    if (first == null || second == null) {
      return 0;
    }
    // The absolute difference of the two points' c() values, truncated to an int.
    return (int) Math.abs(first.c() - second.c());
  }

  private static int distanceOrMax(s_2 first, s_2 second) {
    if (first == null || second == null) {
      return Integer.MAX_VALUE;
    }
    return (int) Math.abs(first.c() - second.c());
  }

  @Override
  public q_2 a(w1.c_2 image, Map<e_2, ?> hints) throws w1.d_2, h_2, l_2 {
    q_2[] decodeAll = decodeAll(image, hints, false);
    if (decodeAll == null || decodeAll.length == 0 || decodeAll[0] == null) {
      throw l_2.a();
    }
    return decodeAll[0];
  }
}
