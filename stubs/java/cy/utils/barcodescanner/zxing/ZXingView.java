/*
 * Stand-in for the ZXing-based camera QR scanner view: decodes an image file with ZXing core.
 */
package cy.utils.barcodescanner.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cy.utils.barcodescanner.core.QRCodeView;

/**
 * Decodes an image file with ImageIO and ZXing's QRCodeReader, not camera frames; any failure
 * gives null, which QRCodeView reports as a camera error.
 */
public class ZXingView extends QRCodeView {
    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String decode(String file) {
        try {
            BufferedImage img = ImageIO.read(new File(file));
            if (img == null) {
                return null;
            }
            int w = img.getWidth();
            int h = img.getHeight();
            int[] pixels = img.getRGB(0, 0, w, h, null, 0, w);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            return new QRCodeReader().decode(bitmap).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
