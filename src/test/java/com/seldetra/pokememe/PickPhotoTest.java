/*
 * Robolectric tests of SelectorActivity's photo path: a launcher button opens a source dialog, the
 * chosen entry starts the camera or the gallery for a result, and the returned photo opens
 * CropActivity with an output type. They also cover a refused permission, a cancelled pick, an
 * activity recreated while the camera is open, and the decoding of large or EXIF-rotated photos
 * through PokeSingleton. Each test gets a freshly set-up selector, and teardown cancels its intro
 * timer by reflection. The helpers pick, takePhoto and assertCropOpens chain the dialog, the
 * simulated result and the check of the crop screen.
 */
package com.seldetra.pokememe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest {

    /**
     * Kept so the recreate test can rebuild the same activity; selector is then pointed at the new
     * instance.
     */
    private ActivityController<SelectorActivity> controller;
    private SelectorActivity selector;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(SelectorActivity.class).setup();
        selector = controller.get();
    }

    // The intro's timer thread would otherwise post its frames into the next test's main looper.
    @After
    public void stopIntroTimer() throws Exception {
        // The field is private, so it is read by reflection. Its name must match the declaration
        // in SelectorActivity, or getDeclaredField throws NoSuchFieldException and teardown fails
        // for every test.
        Field timer = SelectorActivity.class.getDeclaredField("_animationTimer");
        timer.setAccessible(true);
        // A null field is skipped. The recreate test calls this on the old instance before it
        // recreates, and teardown then stops the new instance's timer.
        if (timer.get(selector) != null) {
            ((Timer) timer.get(selector)).cancel();
        }
    }

    // Taps a launcher button and picks an entry of the source dialog; returns what was started.
    private ShadowActivity.IntentForResult pick(int button, int sourceItem) {
        selector.findViewById(button).performClick();
        // Runs the paused main looper through 200 ms of simulated time, so tasks posted by the
        // click, including short delays, run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // In these tests, entry 0 of the source dialog starts the camera and entry 1 starts the
        // gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(sourceItem);
        // Robolectric also records a permission request as an intent started for a result, which
        // the refused-permission test relies on.
        return shadowOf(selector).getNextStartedActivityForResult();
    }

    // The crop screen was started for the output type and shows the picked photo at its size.
    private void assertCropOpens(String outputType, int width, int height) {
        // The crop screen is started without asking for a result, so it is read from the plain
        // started-activity queue.
        Intent cropIntent = shadowOf(selector).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals(outputType, cropIntent.getStringExtra("outputType"));
        // The crop activity is built from that same intent, so the size it shows is whatever it
        // decodes from the photo the selector stored.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        Bitmap shown = TestPhotos.shown(crop.findViewById(R.id.editImageView));
        assertEquals(width, shown.getWidth());
        assertEquals(height, shown.getHeight());
    }

    @Test
    public void galleryPickOpensCropForCaption() throws Exception {
        // Both storage permissions are granted, so entry 1 opens the gallery instead of the system
        // permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = TestPhotos.writeJpeg(TestPhotos.quarters(300, 200), new File(app.getCacheDir(), "gallery.jpg"));
        // The fake media store returns this file as DATA for any row, so the id 7 below resolves
        // to it.
        TestPhotos.mediaStore(photo);

        ShadowActivity.IntentForResult chooser = pick(R.id.captionButton, 1);
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // Simulates the gallery answering RESULT_OK with the picked content URI as the intent's
        // data.
        shadowOf(selector).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals(picked, PokeSingleton.getInstance().sourceImageURI);
        assertCropOpens("caption", 300, 200);
    }

    // Takes a 240x320 photo with the camera from a launcher button; returns the camera's request.
    private ShadowActivity.IntentForResult takePhoto(int button) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult camera = pick(button, 0);
        // Entry 0 must launch the image capture action, not the gallery.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes its photo where the app asked and returns no data.
        Uri destination = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 240x320 photo to the path of the EXTRA_OUTPUT URI, read as a file path.
        TestPhotos.writeJpeg(TestPhotos.quarters(240, 320), new File(destination.getPath()));
        return camera;
    }

    @Test
    public void cameraPickOpensCropForProfile() throws Exception {
        ShadowActivity.IntentForResult camera = takePhoto(R.id.profileButton);
        // The data intent is null, as from a camera, so the selector has to find the photo from
        // the output location it chose.
        shadowOf(selector).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertCropOpens("profilepic", 240, 320);
    }

    @Test
    public void cameraPhotoReachesTheScreenRecreatedWhileTheCameraWasOpen() throws Exception {
        ShadowActivity.IntentForResult camera = takePhoto(R.id.captionButton);
        stopIntroTimer();
        // recreate destroys and rebuilds the activity as after a configuration change. The test
        // passes only if the new instance still knows where the camera wrote.
        selector = controller.recreate().get();
        // Delivered directly to the new instance with the request code the first instance used.
        selector.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);

        assertCropOpens("caption", 240, 320);
    }

    @Test
    public void refusedPermissionShowsAlertAndCancelledPickCleansFolder() throws Exception {
        // The system's permission screen is asked for instead of the gallery.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", pick(R.id.captionButton, 1).intent.getAction());
        // The first permission requested is read access to external storage.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(selector).getLastRequestedPermission().requestedPermissions[0]);
        // Both permissions are denied. The selector must then show the PhotoPermissionAlertTitle
        // alert and start nothing.
        selector.onRequestPermissionsResult(shadowOf(selector).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.PhotoPermissionAlertTitle), shadowOf(alert).getTitle().toString());
        // Null because pick already took the permission request from the queue.
        assertNull(shadowOf(selector).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Puts a file into the app's image folder, found through selector.imagePath, so a
        // cancelled pick can be seen to empty it.
        File leftover = TestPhotos.writeJpeg(TestPhotos.quarters(10, 10), selector.imagePath("crop.jpg"));
        shadowOf(selector).receiveResult(pick(R.id.captionButton, 1).intent, Activity.RESULT_CANCELED, null);
        // The folder itself is kept and only its files are removed.
        assertTrue(leftover.getParentFile().exists());
        assertEquals(0, leftover.getParentFile().listFiles().length);
    }

    @Test
    public void largePhotoIsSampledDownAndExifRotationApplied() throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.outWidth = 2400;
        bounds.outHeight = 2200;
        // A 1000x1000 request gives 2, and the decode below shows that 2 turns 2400x2200 into
        // 1200x1100. Requesting the full size gives 1.
        assertEquals(2, SelectorActivity.calculateInSampleSize(bounds, 1000, 1000));
        assertEquals(1, SelectorActivity.calculateInSampleSize(bounds, 2400, 2200));

        PokeSingleton singleton = PokeSingleton.getInstance(selector);
        File large = TestPhotos.writeJpeg(TestPhotos.quarters(2400, 2200), new File(app.getCacheDir(), "large.jpg"));
        singleton.sourceImageURI = Uri.fromFile(large);
        // Decoded from a file URI at 1200x1100, half of each side.
        Bitmap sampled = singleton.getBitmapFromSourceImageURI();
        assertEquals(1200, sampled.getWidth());
        assertEquals(1100, sampled.getHeight());

        // A gallery photo tagged rotate-90: its EXIF is read from the file the media store names.
        File tagged = TestPhotos.writeJpeg(TestPhotos.quarters(300, 200), new File(app.getCacheDir(), "tagged.jpg"));
        // saveAttributes rewrites the JPEG in place with orientation tag 90 and leaves the pixels
        // unchanged.
        ExifInterface exif = new ExifInterface(tagged.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        TestPhotos.mediaStore(tagged);
        // The id is arbitrary, because every row the media store returns names tagged's path.
        singleton.sourceImageURI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "3");
        Bitmap rotated = singleton.getBitmapFromSourceImageURI();
        // Turned by 90 degrees, the 300x200 photo becomes 200x300.
        assertEquals(200, rotated.getWidth());
        assertEquals(300, rotated.getHeight());
        // Turned clockwise: the green top-left quarter is now top-right.
        int topRight = rotated.getPixel(190, 10);
        assertTrue(Color.green(topRight) > 200 && Color.red(topRight) < 60);

        // A media store row naming no file on disk: the photo is read through its content URI.
        TestPhotos.mediaStore(new File(app.getCacheDir(), "gone.jpg"));
        // The provider's openFile maps content id 5 to media-5 in the cache, so this file supplies
        // the pixels.
        TestPhotos.writeJpeg(TestPhotos.quarters(300, 200), new File(app.getCacheDir(), "media-5"));
        singleton.sourceImageURI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "5");
        // A width of 300 shows the photo was decoded without a turn; the cursor's orientation
        // column is 0.
        assertEquals(300, singleton.getBitmapFromSourceImageURI().getWidth());
    }
}
