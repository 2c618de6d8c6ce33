/*
 * Renders text as a PDF_417 bit matrix and rejects every other format. Hints set the encoder's
 * compact mode, compaction, dimensions and charset, and choose the margin (default 30) and
 * error-correction level (default 2). The encoder runs once. Its matrix is drawn at unit scale to
 * measure it, rotated when its orientation doesn't match the target area, then redrawn at the
 * largest integer scale that fits. The result is copied into a bit matrix with the margin on all
 * four sides.
 */
package barcode.pdf417;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.Map;

import s2.e_2;

import w1.g_2;
import w1.u_2;
import w1.v_2;

public final class Pdf417Writer implements u_2 {
  @Override
  public b2.b_2 a(String contents, w1.a_2 format, int width, int height, Map<g_2, ?> hints) throws v_2 {
    // Both are assigned on every branch below before encodeScaled reads them.
    int margin;
    int errorCorrectionLevel;
    if (format == w1.a_2.PDF_417) {
      e_2 encoder = new e_2();
      if (hints != null) {
        g_2 compactHint = g_2.PDF417_COMPACT;
        if (hints.containsKey(compactHint)) {
          // Hint values are read through toString; Boolean.valueOf yields true only for "true" in
          // any letter case.
          encoder.h(Boolean.valueOf(hints.get(compactHint).toString()));
        }
        g_2 compactionHint = g_2.PDF417_COMPACTION;
        if (hints.containsKey(compactionHint)) {
          encoder.i(s2.c_2.valueOf(hints.get(compactionHint).toString()));
        }
        g_2 dimensionsHint = g_2.PDF417_DIMENSIONS;
        if (hints.containsKey(dimensionsHint)) {
          // This hint must be an s2.d_2 instance, or the cast throws ClassCastException.
          s2.d_2 dimensions = (s2.d_2) hints.get(dimensionsHint);
          encoder.j(dimensions.a(), dimensions.c(), dimensions.b(), dimensions.d());
        }
        g_2 marginHint = g_2.MARGIN;
        if (hints.containsKey(marginHint)) {
          // A non-numeric margin or level hint makes parseInt throw NumberFormatException.
          margin = Integer.parseInt(hints.get(marginHint).toString());
        } else {
          margin = 30;
        }
        g_2 errorCorrectionHint = g_2.ERROR_CORRECTION;
        if (hints.containsKey(errorCorrectionHint)) {
          errorCorrectionLevel = Integer.parseInt(hints.get(errorCorrectionHint).toString());
        } else {
          errorCorrectionLevel = 2;
        }
        g_2 charsetHint = g_2.CHARACTER_SET;
        if (hints.containsKey(charsetHint)) {
          encoder.k(Charset.forName(hints.get(charsetHint).toString()));
        }
      } else {
        errorCorrectionLevel = 2;
        margin = 30;
      }
      return encodeScaled(encoder, contents, errorCorrectionLevel, width, height, margin);
    }
    throw new IllegalArgumentException("Can only encode PDF_417, but got ".concat(String.valueOf(format)));
  }

  private static b2.b_2 encodeScaled(e_2 encoder, String contents, int errorCorrectionLevel, int width, int height, int margin) throws v_2 {
    b2.b_2 bitMatrix;
    encoder.e(contents, errorCorrectionLevel);
    // This unit-scale drawing is used to size and orient the result; the second argument is always
    // four times the first.
    byte[][] matrix = encoder.f().b(1, 4);
    boolean rotated = false;
    // rotate when the barcode's orientation does not match the requested area
    if ((height > width) != (matrix[0].length < matrix.length)) {
      matrix = rotateMatrix(matrix);
      rotated = true;
    }
    // The scale is the smaller per-axis integer ratio: width 400 over 100 columns gives 4 and
    // height 300 over 30 rows gives 10, so the scale is 4.
    int scaleX = width / matrix[0].length;
    int scale = height / matrix.length;
    if (scaleX < scale) {
      scale = scaleX;
    }
    if (scale > 1) {
      // A larger scale is redrawn by the encoder rather than enlarged from the unit matrix, and
      // that drawing is rotated again, matching the measured orientation.
      byte[][] scaledMatrix = encoder.f().b(scale, scale << 2);
      if (rotated) {
        scaledMatrix = rotateMatrix(scaledMatrix);
      }
      bitMatrix = toBitMatrix(scaledMatrix, margin);
    } else {
      bitMatrix = toBitMatrix(matrix, margin);
    }
    return bitMatrix;
  }

  /**
   * Turns the matrix 90° clockwise: element [i][j] lands at [j][rows-1-i], so a 2×3 input becomes
   * 3×2 and [0][0] moves to [0][1].
   */
  private static byte[][] rotateMatrix(byte[][] matrix) {
    byte[][] rotatedMatrix = (byte[][]) Array.newInstance(byte.class, matrix[0].length, matrix.length);
    for (int i = 0; i < matrix.length; i++) {
      int column = (matrix.length - i) - 1;
      for (int j = 0; j < matrix[0].length; j++) {
        rotatedMatrix[j][column] = matrix[i][j];
      }
    }
    return rotatedMatrix;
  }

  private static b2.b_2 toBitMatrix(byte[][] matrix, int margin) {
    // Output size is columns plus twice the margin by rows plus twice the margin.
    b2.b_2 bitMatrix = new b2.b_2(matrix[0].length + (margin * 2), matrix.length + (margin * 2));
    bitMatrix.b();
    int row = 0;
    // rows are written from the bottom of the output upwards
    for (int y = (bitMatrix.i() - margin) - 1; row < matrix.length; y--) {
      byte[] rowBytes = matrix[row];
      for (int x = 0; x < matrix[0].length; x++) {
        if (rowBytes[x] == 1) {
          bitMatrix.n(x + margin, y);
        }
      }
      row++;
    }
    return bitMatrix;
  }
}
