/*
 * Robolectric tests of SaveShareActivity: its share buttons, its finish dialog, how it sizes the
 * image, and how it leaves when there is no saved picture. open stores a 192x240 picture under
 * IMG_NAME through PokeSingleton before building the activity, so there is something to share. For
 * the app-specific button, a Twitter launcher activity is registered with the shadow package
 * manager. The media store is swapped between one that refuses inserts and one that counts them.
 */
package com.seldetra.pokememe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SaveShareActivityTest {

    /**
     * Returns null from insert, as a media store does when it creates no row.
     */
    public static class FullMediaStore extends TestPhotos.MediaStoreProvider {
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    }

    private SaveShareActivity open(Intent intent) {
        PokeSingleton.getInstance().storeBitmapToFile(SaveShareActivity.IMG_NAME, TestPhotos.quarters(192, 240), false);
        return Robolectric.buildActivity(SaveShareActivity.class, intent).setup().get();
    }

    private String alertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void installedAppGetsThePictureAndMissingAppShowsItsAlert() {
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.StartActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // With the component and a MAIN/LAUNCHER filter registered, the package looks installed to
        // package manager queries.
        packages.addActivityIfNotPresent(twitter);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(twitter, launcher);

        SaveShareActivity share = open(new Intent());
        // When the media store refuses the copy, the app is told and the text still goes out.
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        share.findViewById(R.id.firstButton).performClick();
        // The first button shows the Twitter alert, and the intent it starts carries no
        // EXTRA_STREAM.
        assertEquals(share.getString(R.string.TwitterAlertTitle), alertTitle());
        assertNull(shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));

        // Replaces the refusing store with one that counts inserts and answers them.
        TestPhotos.MediaStoreProvider mediaStore = TestPhotos.mediaStore(null);
        share.findViewById(R.id.firstButton).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals(1, mediaStore.inserted);
        // insert appends the count to the URI it is given, so the first insert into the external
        // images URI yields .../media/1.
        assertEquals(Uri.parse("content://media/external/images/media/1"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("#Pokemon20", sent.getStringExtra(Intent.EXTRA_TEXT));

        // Instagram is not registered, so the third button shows its alert and starts nothing.
        share.findViewById(R.id.thirdButton).performClick();
        assertEquals(share.getString(R.string.InstagramAlertTitle), alertTitle());
        assertEquals(share.getString(R.string.InstagramAlertBody),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void otherOpensChooserAndCheckMarkAsksKeepSharingOrStartOver() {
        SaveShareActivity share = open(new Intent());
        // The fourth button wraps a send intent in a chooser. Its stream is the file URI of
        // save_share.jpg, not a media store URI.
        share.findViewById(R.id.fourthButton).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(share.imagePath("save_share.jpg")), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.rightButton).performClick();
        // The positive button keeps the user sharing: after idling, nothing is started and the
        // activity stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(share).getNextStartedActivity());
        assertFalse(share.isFinishing());

        share.findViewById(R.id.rightButton).performClick();
        // The negative button starts over at SelectorActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SelectorActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratioSizesTheImageAndNoSavedPictureReturnsHome() {
        ImageView image = open(new Intent().putExtra("image_ratio", 1.25f)).findViewById(R.id.saveImageView);
        // The width is the layout height divided by image_ratio and rounded; for example, a height
        // of 500 with a ratio of 1.25 gives 400.
        assertEquals(Math.round(image.getLayoutParams().height / 1.25f), image.getLayoutParams().width);

        // Deletes the first file of the image save folder, so the activity built next finds no
        // saved picture.
        PokeSingleton.getInstance().getImageSavePath().listFiles()[0].delete();
        // Built without extras, it must start SelectorActivity at once.
        SaveShareActivity empty = Robolectric.buildActivity(SaveShareActivity.class).setup().get();
        assertEquals(SelectorActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }
}
