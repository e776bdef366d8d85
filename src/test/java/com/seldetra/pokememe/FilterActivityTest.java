/*
 * Drives the filter screen under Robolectric with a 320 by 320 gradient put into the shared
 * singleton before each build. It also calls the singleton's applyBitmapFilter directly on tiny
 * solid bitmaps. The helpers idle the main looper before reading list cells, and judge pixels as
 * grey or by exact channel values with a tolerance. The tests cover the filtered thumbnails, the
 * preview and check mark following a tapped cell, a caption tab tapped twice, and the colour rules
 * of three filter families.
 */
package com.seldetra.pokememe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    private static Bitmap gradient() {
        Bitmap b = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 320; x++) {
                // Red rises with x and green with y, while blue stays at 200, so hardly any pixel
                // is grey; at (300,40) the colour is (239,31,200).
                b.setPixel(x, y, Color.rgb(x * 255 / 320, y * 255 / 320, 200));
            }
        }
        return b;
    }

    private static View cell(FilterActivity filter, int index) {
        // Idling first lets the list lay out its cells, since findViewHolderForAdapterPosition
        // gives null for a cell that is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = filter.findViewById(R.id.filterSelectRecyclerView);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    private static boolean grey(int pixel) {
        // Neighbouring channels within 7 of each other count as grey, as in (120,125,118); red and
        // blue are never compared directly, so they can differ by up to 14.
        return Math.abs(Color.red(pixel) - Color.green(pixel)) < 8 && Math.abs(Color.green(pixel) - Color.blue(pixel)) < 8;
    }

    private static void assertColor(int r, int g, int b, int pixel) {
        // A tolerance of 3 per channel allows for rounding in the filters.
        assertEquals(r, Color.red(pixel), 3);
        assertEquals(g, Color.green(pixel), 3);
        assertEquals(b, Color.blue(pixel), 3);
    }

    @Test
    public void tappedCellShowsItsFilterAndMovesTheCheckMark() {
        PokeSingleton.getInstance().setBitmapCropped(gradient());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        ImageView preview = filter.findViewById(R.id.editFilterImageView);
        // Cell 0 starts out checked.
        assertEquals(View.VISIBLE, cell(filter, 0).findViewById(R.id.filter_cell_checkmark).getVisibility());

        // The thumbnails carry their filters: Noir's is grey, None's is not.
        assertTrue(grey(TestPhotos.shown(cell(filter, 4).findViewById(R.id.filter_child_image_view)).getPixel(100, 20)));
        assertTrue(!grey(TestPhotos.shown(cell(filter, 0).findViewById(R.id.filter_child_image_view)).getPixel(100, 20)));

        // Tapping cell 4's image selects FILTER_NOIR in the singleton and turns the preview grey
        // at a point that was (239,31,200).
        cell(filter, 4).findViewById(R.id.filter_child_image_view).performClick();
        assertEquals(PokeSingleton.PokeFilter.FILTER_NOIR, PokeSingleton.getInstance().bitmapFilter);
        assertTrue(grey(TestPhotos.shown(preview).getPixel(300, 40)));
        assertEquals(View.VISIBLE, cell(filter, 4).findViewById(R.id.filter_cell_checkmark).getVisibility());
        assertEquals(View.INVISIBLE, cell(filter, 0).findViewById(R.id.filter_cell_checkmark).getVisibility());

        cell(filter, 1).findViewById(R.id.filter_child_image_view).performClick();
        // By these assertions the pixelation works in 16 px blocks: (8,8) and (15,15) share a
        // block, while x 15 and x 16 fall in neighbouring blocks of different colour.
        Bitmap pixelated = TestPhotos.shown(preview);
        assertEquals(pixelated.getPixel(8, 8), pixelated.getPixel(15, 15));
        assertNotEquals(pixelated.getPixel(15, 8), pixelated.getPixel(16, 8));

        // An index outside the list clears the selection.
        filter.viewAdapter.setSelectedCell(10);
        // After the out-of-range index, cell 1, the last one selected, loses its check mark.
        assertEquals(View.INVISIBLE, cell(filter, 1).findViewById(R.id.filter_cell_checkmark).getVisibility());
    }

    @Test
    public void captionTabOpensCaptionOnceForDoubleTap() {
        PokeSingleton.getInstance().setBitmapCropped(gradient());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        filter.findViewById(R.id.captionTabGlobal).performClick();
        filter.findViewById(R.id.captionTabGlobal).performClick();
        assertEquals(CaptionActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
        // The second tap must not start a second CaptionActivity.
        assertNull(shadowOf(filter).getNextStartedActivity());
    }

    @Test
    public void filterFamiliesChangeColoursByTheirRules() {
        PokeSingleton singleton = PokeSingleton.getInstance();
        Bitmap pink = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // With luminance weights of 0.213, 0.715 and 0.072, this pink has a luminance of 110.65.
        // Then 110.65 + 1.8 × (150 − 110.65) ≈ 181 for red, and 110.65 + 1.8 × (100 − 110.65) ≈ 91
        // for green and blue.
        pink.eraseColor(Color.rgb(150, 100, 100));
        // Saturation 1.8 pushes each channel away from the luminance.
        assertColor(181, 91, 91, singleton.applyBitmapFilter(pink, PokeSingleton.PokeFilter.FILTER_CHROME).getPixel(1, 1));

        // Overlay of grey 100 keeps black and white and takes mid grey to the overlay colour.
        Bitmap shades = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        shades.setPixel(0, 0, Color.BLACK);
        shades.setPixel(1, 0, Color.rgb(128, 128, 128));
        shades.setPixel(2, 0, Color.WHITE);
        // With base b and colour 100, overlay gives 2·b·100/255 in the dark half and 255 −
        // 2·(255−b)·155/255 in the light half: 0 stays 0, 255 stays 255, and 128 gives about 100.
        Bitmap faded = singleton.applyBitmapFilter(shades, PokeSingleton.PokeFilter.FILTER_FADE);
        assertColor(0, 0, 0, faded.getPixel(0, 0));
        assertColor(100, 100, 100, faded.getPixel(1, 0));
        assertColor(255, 255, 255, faded.getPixel(2, 0));

        // Hue turned 25 degrees with weights that sum to one: grey stays, red turns toward orange.
        Bitmap colours = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // When each output channel's weights sum to one, a grey (v,v,v) maps to v in every
        // channel, so 128 grey must stay 128; red's blue stays at 0.
        colours.setPixel(0, 0, Color.rgb(128, 128, 128));
        colours.setPixel(1, 0, Color.RED);
        Bitmap turned = singleton.applyBitmapFilter(colours, PokeSingleton.PokeFilter.FILTER_PROCESS);
        assertColor(128, 128, 128, turned.getPixel(0, 0));
        assertColor(210, 21, 0, turned.getPixel(1, 0));
    }
}
