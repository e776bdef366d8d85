/*
 * Drives the crop screen under Robolectric on a 300 by 300 JPEG written to the cache folder. The
 * photo's URI goes into the shared singleton before the activity is built with an outputType
 * extra. Touches are built as multi-pointer MotionEvents and dispatched to the activity. cropImage
 * is called directly and its result is read back from the singleton, then probed by colour with a
 * tolerance. Private transform fields are read by reflection to check rotation and pinch scale.
 * The other tests cover the next-tab hand-off when the tab is tapped twice, and the close and logo
 * buttons.
 */
package com.seldetra.pokememe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    private long downTime;

    // The crop screen on a square photo: green top-left, red bottom-left, blue right half.
    private CropActivity open(String outputType) throws Exception {
        File photo = TestPhotos.writeJpeg(TestPhotos.quarters(300, 300),
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"));
        PokeSingleton.getInstance().sourceImageURI = Uri.fromFile(photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("outputType", outputType);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // Focus is reported by hand after setup, so whatever the screen does on gaining focus has
        // run before the test acts.
        crop.onWindowFocusChanged(true);
        return crop;
    }

    private Bitmap cropped(CropActivity crop) {
        crop.cropImage();
        return PokeSingleton.getInstance().getBitmapCropped();
    }

    /**
     * Each channel must be within 59 of the target, which absorbs JPEG and scaling blur; for
     * example (200,30,40) is near red (255,0,0), with gaps of 55, 30 and 40.
     */
    static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 60 && Math.abs(Color.green(pixel) - Color.green(color)) < 60
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
    }

    private void touch(CropActivity crop, int action, float... xy) {
        // Pointer i gets id i and the coordinates xy[2i] and xy[2i+1], so the length of the
        // coordinate list sets the pointer count.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every event in a gesture must carry the time of its DOWN, so that time is saved only
        // when a DOWN starts a new gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // The trailing arguments are metaState 0, buttonState 0, a precision of 1 by 1, deviceId
        // 0, edgeFlags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        crop.dispatchTouchEvent(event);
        // Moves the clock on 20 ms, so the next event has a later time than this one.
        SystemClock.sleep(20);
    }

    /**
     * A field that has been renamed or is not a float makes this throw, which fails the test.
     */
    private static float field(CropActivity crop, String name) throws Exception {
        Field f = CropActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(crop);
    }

    @Test
    public void dragRotateFlipAndUndoChangeTheCrop() throws Exception {
        CropActivity crop = open("caption");
        Bitmap before = cropped(crop);
        // In the 320 px output, 80 and 240 are the centres of its halves, so each probe sits well
        // inside a single colour.
        assertEquals(320, before.getWidth());
        assertTrue(near(before.getPixel(80, 80), Color.GREEN));
        assertTrue(near(before.getPixel(80, 240), Color.RED));
        assertTrue(near(before.getPixel(240, 160), Color.BLUE));

        // Drag left by 100 px: the blue half moves under x 110 and the background shows at the right.
        touch(crop, MotionEvent.ACTION_DOWN, 160, 160);
        touch(crop, MotionEvent.ACTION_MOVE, 110, 160);
        touch(crop, MotionEvent.ACTION_MOVE, 60, 160);
        touch(crop, MotionEvent.ACTION_UP, 60, 160);
        Bitmap dragged = cropped(crop);
        assertTrue(near(dragged.getPixel(110, 80), Color.BLUE));
        assertTrue(near(dragged.getPixel(300, 160), Color.BLACK));

        // Undo comes first, so rotate and flip are each checked on their own rather than stacked
        // on the drag.
        crop.findViewById(R.id.undoButton).performClick();
        crop.findViewById(R.id.rotateButton).performClick();
        Bitmap turned = cropped(crop);   // clockwise: green top-right, red top-left, blue below
        assertTrue(near(turned.getPixel(240, 80), Color.GREEN));
        assertTrue(near(turned.getPixel(80, 80), Color.RED));
        assertTrue(near(turned.getPixel(160, 240), Color.BLUE));

        crop.findViewById(R.id.undoButton).performClick();
        crop.findViewById(R.id.flipButton).performClick();
        // A left-right mirror puts green at the top right and blue across the left half.
        Bitmap flipped = cropped(crop);
        assertTrue(near(flipped.getPixel(240, 80), Color.GREEN));
        assertTrue(near(flipped.getPixel(80, 160), Color.BLUE));

        crop.findViewById(R.id.undoButton).performClick();
        // The last undo must bring back the untouched layout, as the final two probes check.
        Bitmap restored = cropped(crop);
        assertTrue(near(restored.getPixel(80, 80), Color.GREEN));
        assertTrue(near(restored.getPixel(240, 160), Color.BLUE));
    }

    @Test
    public void twistRotatesAndPinchScalesWithinClamp() throws Exception {
        CropActivity crop = open("caption");
        // Two fingers 120 px apart turn 30 degrees clockwise about the centre.
        float dx = (float) (60 * Math.cos(Math.toRadians(30))), dy = (float) (60 * Math.sin(Math.toRadians(30)));
        touch(crop, MotionEvent.ACTION_DOWN, 100, 160);
        // The pointer index goes in the bits above ACTION_POINTER_INDEX_SHIFT, so this is pointer
        // 1, the second finger, going down at (220,160).
        touch(crop, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 160, 220, 160);
        // The finger line was horizontal and 120 px long. Both ends now sit 60 px from (160,160)
        // at 30 degrees, with dx about 51.96 and dy 30. Since y grows downward, this is a
        // clockwise turn.
        touch(crop, MotionEvent.ACTION_MOVE, 160 - dx, 160 - dy, 160 + dx, 160 + dy);
        touch(crop, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - dx, 160 - dy, 160 + dx, 160 + dy);
        touch(crop, MotionEvent.ACTION_UP, 160 - dx, 160 - dy);
        // The clockwise screen turn must read as +30 in imageRotation, within half a degree.
        assertEquals(30f, field(crop, "imageRotation"), 0.5f);

        // Spreading from 200 to 400 px halves imageScale (the image doubles); far wider stops at the minimum.
        float start = field(crop, "imageScale");
        touch(crop, MotionEvent.ACTION_DOWN, 60, 100);
        touch(crop, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 100, 260, 100);
        touch(crop, MotionEvent.ACTION_MOVE, 40, 100, 280, 100);
        touch(crop, MotionEvent.ACTION_MOVE, -40, 100, 360, 100);
        // The assertion takes the first move's 240 px span as its base: spreading from 240 to 400
        // px gives start × 0.6, within 0.02.
        assertEquals(start * 240 / 400, field(crop, "imageScale"), 0.02f);
        // An 8000 px spread would push imageScale far below its floor, so the assertion requires
        // it to equal imageScaleMin exactly.
        touch(crop, MotionEvent.ACTION_MOVE, -4000, 100, 4000, 100);
        assertEquals(field(crop, "imageScaleMin"), field(crop, "imageScale"), 0f);
    }

    @Test
    public void nextTabHandsTheCropOnOnce() throws Exception {
        CropActivity crop = open("caption");
        crop.findViewById(R.id.filterTabGlobal).performClick();
        crop.findViewById(R.id.filterTabGlobal).performClick();
        // Two taps must start exactly one FilterActivity; the next read, being null, shows that no
        // second one started.
        assertEquals(FilterActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(crop).getNextStartedActivity());
        Bitmap handed = PokeSingleton.getInstance().getBitmapCropped();
        // The bitmap handed on is the 320 px crop, with green still in the top-left.
        assertEquals(320, handed.getWidth());
        assertTrue(near(handed.getPixel(80, 80), Color.GREEN));

        CropActivity profile = open("profilepic");
        // With outputType profilepic, the profile caption tab leads to ProfilePicActivity instead.
        profile.findViewById(R.id.profileCaptionTabGlobal).performClick();
        assertEquals(ProfilePicActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeAndLogoAskBeforeGoingHome() throws Exception {
        CropActivity crop = open("caption");
        // The close (left) button and the logo (centre) button must each only show a dialog first;
        // nothing starts until the dialog's positive button is pressed.
        for (int button : new int[] {R.id.leftButton, R.id.centerButton}) {
            crop.findViewById(button).performClick();
            assertNull(shadowOf(crop).getNextStartedActivity());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The dialog delivers its button click through the main looper, so the looper runs
            // before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent home = shadowOf(crop).getNextStartedActivity();
            assertEquals(SelectorActivity.class.getName(), home.getComponent().getClassName());
            // CLEAR_TOP brings the launcher screen back by closing the screens above it, rather
            // than stacking a new one on top.
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }

        // For a profile picture the back button steps back to the launcher's source dialog.
        CropActivity profile = open("profilepic");
        profile.findViewById(R.id.leftButton).performClick();
        // For profilepic, the left button finishes the screen at once, with no dialog.
        assertTrue(profile.isFinishing());
    }
}
