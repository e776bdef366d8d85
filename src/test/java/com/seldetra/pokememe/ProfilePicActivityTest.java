/*
 * Robolectric tests of ProfilePicActivity at a screen height of 640dp. Before each activity is
 * built, a 320x320 grey photo is placed on PokeSingleton as the cropped bitmap. The tests tap
 * cells of the caption list to set, resize and clear the text on the photo, save once and inspect
 * the pixels of the written JPEG, and check that a German locale loads German captions. cell idles
 * the main looper first, so the RecyclerView has laid out and bound the holder asked for.
 */
package com.seldetra.pokememe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class ProfilePicActivityTest {

    /**
     * A flat dark grey, so the saved picture's photo area can be told apart from the red overlay
     * ring and the white text.
     */
    private static final int GREY = Color.rgb(60, 60, 60);
    private ProfilePicActivity profile;

    @Before
    public void setUp() {
        Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREY);
        // Set before the activity is built, so the activity has the photo from the start.
        PokeSingleton.getInstance().setBitmapCropped(photo);
        profile = Robolectric.buildActivity(ProfilePicActivity.class).setup().get();
    }

    private View cell(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = profile.findViewById(R.id.captionSelectRecyclerView);
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out, so only
        // the first few indices are used.
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    private TextView text() {
        return profile.findViewById(R.id.profilePicText);
    }

    @Test
    public void textCellPutsItsTextOnThePhotoAndCellZeroClearsIt() {
        cell(1).findViewById(R.id.cellTextView).performClick();
        assertEquals("Ready to Go", text().getText().toString());
        // getTextSize is in pixels; dividing by scaledDensity gives sp, here 42 for the short
        // caption.
        assertEquals(42, text().getTextSize() / profile.getResources().getDisplayMetrics().scaledDensity, 0.1);
        // The tapped cell's text turns black, while the other cells keep mediumGray.
        assertEquals(Color.BLACK, ((TextView) cell(1).findViewById(R.id.cellTextView)).getCurrentTextColor());
        assertEquals(profile.getColor(R.color.mediumGray), ((TextView) cell(2).findViewById(R.id.cellTextView)).getCurrentTextColor());

        // Past 20 characters the text is drawn smaller.
        cell(3).findViewById(R.id.cellTextView).performClick();
        // The longer caption of cell 3 is drawn at 38sp.
        assertEquals(38, text().getTextSize() / profile.getResources().getDisplayMetrics().scaledDensity, 0.1);

        cell(0).findViewById(R.id.cellTextView).performClick();
        // Cell 0 clears the text and then becomes the black, selected cell.
        assertEquals("", text().getText().toString());
        assertEquals(Color.BLACK, ((TextView) cell(0).findViewById(R.id.cellTextView)).getCurrentTextColor());
    }

    @Test
    public void saveComposesPhotoOverlayAndTextOnce() {
        // Only inserts are counted here, so no file is given as DATA.
        TestPhotos.MediaStoreProvider mediaStore = TestPhotos.mediaStore(null);
        cell(1).findViewById(R.id.cellTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapped twice. The asserts below require a single insert and a single started activity,
        // so the second tap must do nothing.
        profile.findViewById(R.id.profileSaveTabGlobal).performClick();
        profile.findViewById(R.id.profileSaveTabGlobal).performClick();

        assertEquals(1, mediaStore.inserted);
        // The toast uses a custom view whose R.id.text shows the Saved string.
        assertEquals(profile.getString(R.string.Saved),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertEquals(SaveShareActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(profile).getNextStartedActivity());

        // The composed picture is written to save_share.jpg in the image folder.
        Bitmap saved = BitmapFactory.decodeFile(profile.imagePath("save_share.jpg").getPath());
        // The centre of the saved picture still has the photo's grey, checked with
        // CropActivityTest's colour tolerance.
        assertTrue(CropActivityTest.near(saved.getPixel(160, 160), GREY));
        // The ring of the overlay at 0.8 opacity over the photo
        int ring = saved.getPixel(160, 26);
        assertTrue(Color.red(ring) > 150 && Color.green(ring) < 80);
        // The white text sits in the lower part of the picture
        int white = 0;
        // Counts near-white pixels in the bottom 120 rows of the 320-row picture; more than 100
        // shows the text was drawn there.
        for (int y = 200; y < 320; y++) {
            for (int x = 0; x < 320; x++) {
                int p = saved.getPixel(x, y);
                white += Color.red(p) > 220 && Color.green(p) > 220 && Color.blue(p) > 220 ? 1 : 0;
            }
        }
        assertTrue(white > 100);
    }

    @Test
    @Config(qualifiers = "+de")
    public void germanSystemLanguageLoadsGermanTexts() {
        // "+de" adds German to the test configuration, and cell 1 must show the German caption.
        assertEquals("Bereit zum Start", ((TextView) cell(1).findViewById(R.id.cellTextView)).getText().toString());
    }
}
