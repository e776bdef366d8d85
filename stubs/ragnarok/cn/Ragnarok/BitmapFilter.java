/*
 * Stand-in for the cn.Ragnarok image filter library, which no registry serves. It holds only the
 * style the app asks for, pixelation, done for real by PixelateFilter.
 */
package cn.Ragnarok;

import android.graphics.Bitmap;

public class BitmapFilter {

    public static final int PIXELATE_STYLE = 6;

    /**
     * Returns a filtered copy of the bitmap; for PIXELATE_STYLE the option is the block size.
     */
    public static Bitmap changeStyle(Bitmap bitmap, int styleNo, int option) {
        if (styleNo != PIXELATE_STYLE) {
            throw new IllegalArgumentException("Style " + styleNo + " is not in this stand-in");
        }
        return PixelateFilter.changeToPixelate(bitmap, option);
    }
}
