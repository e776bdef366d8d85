/*
 * Drives the frame screen under Robolectric. Before each build it puts a 320 by 320 test photo, no
 * filter and a blank 100 by 20 caption bitmap into the shared singleton. Frames are picked by
 * clicking list cells by position, and the shown bitmap is read from the edit image view. The
 * tests check that a frame holds the photo at 1080 by 1350, that saving after two taps inserts
 * once, writes the JPEG and opens the share screen with the aspect ratio, and that the singleton's
 * file store scales large images on load and reports failed writes.
 */
package com.seldetra.pokememe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

    private FrameActivity frame;

    @Before
    public void setUp() {
        PokeSingleton singleton = PokeSingleton.getInstance();
        singleton.setBitmapCropped(TestPhotos.quarters(320, 320));
        singleton.bitmapFilter = PokeSingleton.PokeFilter.NONE;
        singleton.setBitmapCaption(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
        frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap shown() {
        return TestPhotos.shown(frame.findViewById(R.id.editFrameImageView));
    }

    private void pickFrame(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = frame.findViewById(R.id.framesListView);
        list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.frame_image_button).performClick();
    }

    @Test
    public void framePutsThePhotoInItsWindowAndNoneShowsItBare() {
        // With no frame, the view must show this very bitmap object, checked by identity rather
        // than by its pixels.
        assertSame(frame.imageBitmap, shown());
        pickFrame(2);   // Red
        Bitmap framed = shown();
        assertEquals(1080, framed.getWidth());
        assertEquals(1350, framed.getHeight());
        // Both x 10 at mid height and the bottom centre fall on the red border, while (225,225)
        // and (844,563) fall in the photo's green and blue quarters.
        assertTrue(CropActivityTest.near(framed.getPixel(10, 563), Color.rgb(0xD3, 0x2F, 0x2F)));
        assertTrue(CropActivityTest.near(framed.getPixel(540, 1266), Color.rgb(0xD3, 0x2F, 0x2F)));
        assertTrue(CropActivityTest.near(framed.getPixel(225, 225), Color.GREEN));
        assertTrue(CropActivityTest.near(framed.getPixel(844, 563), Color.BLUE));

        pickFrame(0);
        assertSame(frame.imageBitmap, shown());
    }

    @Test
    public void saveInsertsOnceShowsToastWritesFileAndOpensShare() {
        // The helper counts inserts into the media store, so the two taps below can be checked
        // against a single insert.
        TestPhotos.MediaStoreProvider mediaStore = TestPhotos.mediaStore(null);
        pickFrame(3);   // Blue
        frame.findViewById(R.id.saveTabGlobal).performClick();
        frame.findViewById(R.id.saveTabGlobal).performClick();

        assertEquals(1, mediaStore.inserted);
        assertEquals(frame.getString(R.string.Saved),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // The saved JPEG is read back from the working image folder under the name save_share.jpg.
        Bitmap saved = BitmapFactory.decodeFile(frame.imagePath("save_share.jpg").getPath());
        assertEquals(1080, saved.getWidth());
        assertTrue(CropActivityTest.near(saved.getPixel(10, 563), Color.rgb(0x15, 0x65, 0xC0)));
        assertTrue(CropActivityTest.near(saved.getPixel(225, 225), Color.GREEN));

        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(SaveShareActivity.class.getName(), share.getComponent().getClassName());
        // image_ratio is height over width: 1350 / 1080 = 1.25.
        assertEquals(1350f / 1080f, share.getFloatExtra("image_ratio", 0f), 0.001f);
        assertNull(shadowOf(frame).getNextStartedActivity());
    }

    @Test
    public void savedFilesLoadScaledAndFailedWritesReportFalse() {
        PokeSingleton singleton = PokeSingleton.getInstance();
        // A 2000 by 1500 image stored and then loaded comes back at 1000 by 750, half size with
        // its ratio kept, whether the name is given with or without .jpg.
        assertTrue(singleton.storeBitmapToFile("big", TestPhotos.quarters(2000, 1500), false));
        for (String name : new String[] {"big", "big.jpg"}) {
            Bitmap loaded = singleton.loadBitmapFromFile(name);
            assertEquals(1000, loaded.getWidth());
            assertEquals(750, loaded.getHeight());
        }
        // A name inside folders that do not exist makes the store return false, and no "no" folder
        // is left behind in the working folder.
        assertFalse(singleton.storeBitmapToFile("no/such/folder/x", TestPhotos.quarters(10, 10), false));
        assertFalse(new File(frame.imagePath(), "no").exists());
    }
}
