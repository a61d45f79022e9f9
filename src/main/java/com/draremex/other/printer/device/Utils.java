package com.draremex.other.printer.device;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Test line and bitmap conversion to the ESC/POS raster image command.
 */
public final class Utils {

    /**
     * A full line of 58 mm paper: 32 characters of font A.
     */
    public static final byte[] UNICODE_TEXT = "################################".getBytes();

    private Utils() {}

    /**
     * Pixels darker than mid grey print black; transparent pixels stay white.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        return raster(bmp, 128);
    }

    /**
     * Black and white at the image's own mean brightness, so pale photos keep their shapes.
     */
    public static byte[] BinarizeBWImage(Bitmap bmp) {
        int[] pixels = pixels(bmp);
        long sum = 0;
        int n = 0;
        for (int p : pixels) {
            // Only pixels that raster would print count, so transparent areas do not pull the mean
            // towards black.
            if (Color.alpha(p) >= 128) {
                sum += luminance(p);
                n++;
            }
        }
        // An image that is fully transparent uses 128.
        return raster(bmp, n > 0 ? (int) (sum / n) : 128);
    }

    /**
     * GS v 0: header with width in bytes and height in dots, then rows of 8 dots per byte, the
     * leftmost dot in the high bit.
     */
    private static byte[] raster(Bitmap bmp, int threshold) {
        // The width rounds up to whole bytes: 100 px gives 13 bytes, leaving the last 4 bits
        // unused.
        int w = bmp.getWidth(), h = bmp.getHeight(), wb = (w + 7) / 8;
        int[] pixels = pixels(bmp);
        byte[] out = new byte[8 + wb * h];
        // Sizes are 16-bit little-endian (xL xH yL yH); mode 0 is normal scale.
        byte[] header = {0x1D, 0x76, 0x30, 0x00, (byte) wb, (byte) (wb >> 8), (byte) h, (byte) (h >> 8)};
        System.arraycopy(header, 0, out, 0, 8);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                if (Color.alpha(p) >= 128 && luminance(p) < threshold) {
                    // For example, x = 10 goes to byte 1 of the row with mask 0x80 >> 2 = 0x20.
                    out[8 + y * wb + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }

    private static int[] pixels(Bitmap bmp) {
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return pixels;
    }

    private static int luminance(int p) {
        // Integer weights for 0.299, 0.587 and 0.114, so white gives 255 and black 0.
        return (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
    }
}
