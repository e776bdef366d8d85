/*
 * Stand-in for the cn.Ragnarok image filter library, which no registry serves: pixelation, done
 * for real.
 */
package cn.Ragnarok;

import android.graphics.Bitmap;

public class PixelateFilter {

    /**
     * Returns a copy in which every pixelSize x pixelSize block has the average colour of its
     * pixels; the blocks at the right and bottom edges may be smaller.
     */
    public static Bitmap changeToPixelate(Bitmap bitmap, int pixelSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int top = 0; top < height; top += pixelSize) {
            for (int left = 0; left < width; left += pixelSize) {
                int bottom = Math.min(top + pixelSize, height);
                int right = Math.min(left + pixelSize, width);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int c = pixels[y * width + x];
                        a += c >>> 24;
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                    }
                }
                int count = (bottom - top) * (right - left);
                int average = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * width + x] = average;
                    }
                }
            }
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
