/*
 * Checks QrCodeEncoder by decoding its bitmaps again with ZXing's QRCodeReader. A plain code and a
 * code with a solid logo drawn over it must both give back the original text, and input that
 * cannot be encoded must give null instead of throwing. Robolectric's native graphics mode is used
 * so the Bitmap holds real pixels.
 */
package app.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeEncoderTest {
    private static final String KEY = "http://api.transfer.example/login?key=Ab3-9xQ";

    /**
     * Copies the ARGB pixels row by row, with the stride equal to the width, into a luminance
     * source. decode throws when it finds no code, which fails the test.
     */
    private static String read(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void encodedCodeReadsBackWithAndWithoutLogo() throws Exception {
        Bitmap plain = QrCodeEncoder.encodeQr(KEY, 300);
        assertEquals(300, plain.getWidth());
        assertEquals(KEY, read(plain));
        Bitmap logo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        assertEquals(KEY, read(QrCodeEncoder.encodeQrWithLogo(KEY, 300, Color.BLACK, Color.WHITE, logo)));
    }

    @Test
    public void failedEncodingGivesNull() {
        // A size of zero and an empty text both make encoding fail, and each must come back as
        // null.
        assertNull(QrCodeEncoder.encodeQr(KEY, 0));
        assertNull(QrCodeEncoder.encodeQr("", 300));
    }
}
