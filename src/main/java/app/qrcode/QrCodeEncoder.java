/*
 * Builds QR code Bitmaps with ZXing. encodeQr is the black-on-white shortcut for encodeQrWithLogo,
 * which encodes the content into a square BitMatrix using the shared HINTS, paints each module
 * into an ARGB pixel array in the chosen colours, and hands the bitmap to overlayLogo. overlayLogo
 * copies the code onto a new canvas and draws a scaled logo over its centre, returning the code
 * unchanged when either bitmap is null. Each path returns null when encoding or drawing throws.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;

// 二维码生成
// 1、单色（黑白）二维码
// 2、自定义前景色二维码
// 3、生成带logo的二维码
public class QrCodeEncoder {


    public static final Map<EncodeHintType, Object> HINTS;
    static {
        HINTS = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // 设置字符集编码类型
        HINTS.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // 设置容错级别
        HINTS.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
        // 设置生成二维码边距为0
        HINTS.put(EncodeHintType.MARGIN, 0);
    }

    /**
     * 绘制logo图标到二维码中间
     */
    private static Bitmap overlayLogo(Bitmap src, Bitmap logo) {
        // 获取二维码图片和logo图片的宽高
        if (src == null || logo == null) return src;
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        // logo大小为二维码整体大小的1/5
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
        // Example: a 500-pixel code and a 50-pixel logo give a scaleFactor of 500/5/50 = 2, and
        // scaling about the centre puts the logo at 200 to 300 on each axis.
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            // 首先绘制原图二维码
            canvas.drawBitmap(src, 0, 0, null);
            // logo放大 scaleFactor 倍数
            canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
            // 在 canvas 上绘制 logo
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // A drawing failure yields null rather than the plain code.
            bitmap = null;
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 生成二维码Bitmap
     * @param content   内容
     * @param size      二维码尺寸
     * @param foregroundColor    前景色（一般都是黑色）
     * @param backgroundColor    背景色（一般都是白色）
     * @param bitmapLogo    二维码logo，可为null
     * @return 二维码图片，生成失败时为null
     */
    public static Bitmap encodeQrWithLogo(String content, int size, int foregroundColor, int backgroundColor, Bitmap bitmapLogo) {
        try {
            // encode throws on empty content or on content too long for level Q; the catch below
            // turns either case into null.
            BitMatrix matrix = new MultiFormatWriter()
                    .encode(content, BarcodeFormat.QR_CODE, size, size, HINTS);

            // Row-major buffer in which pixel (x, y) sits at index y * size + x; for example, (3,
            // 2) in a 10-pixel code is index 23.
            int[] pixels = new int[size * size];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (matrix.get(x,y)) {
                        pixels[y * size + x] = foregroundColor;
                    } else {
                        pixels[y * size + x] = backgroundColor;
                    }

                }
            }
            //生成二维码图片的格式 ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // The stride equals size because each row in pixels holds exactly size entries.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);

            // 二维码logo
            return overlayLogo(bitmap, bitmapLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成二维码图片Bitmap
     * @param content   内容
     * @param size      尺寸
     * @return 黑白二维码图片，生成失败时为null
     */
    public static Bitmap encodeQr(String content, int size) {
        // Passes opaque black on white with no logo, so overlayLogo returns the plain code.
        return encodeQrWithLogo(content, size, Color.BLACK, Color.WHITE, null);
    }

}
