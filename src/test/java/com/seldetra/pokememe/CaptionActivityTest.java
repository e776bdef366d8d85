/*
 * Drives the caption screen under Robolectric on a screen 640dp tall. setUp starts a local
 * word-filter HTTP server on port 8001, makes AsyncTasks run inline, and puts a 320 by 320 test
 * photo with no filter into the shared singleton before it builds the activity. The helpers tap
 * list cells, open the input, type a word and press Done. After each keyboard request they resize
 * the root view by hand to play the keyboard's part. The tests cover filling both blanks, the
 * profanity and internet alerts, an empty Done, the keyboard after a restart, and the Spanish
 * captions.
 */
package com.seldetra.pokememe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import wordfilter.WordFilterServer;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The h640dp qualifier applies to every test here; the Spanish test adds the es language on top of
 * it with +es.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class CaptionActivityTest {

    private HttpServer wordFilter;
    private ActivityController<CaptionActivity> controller;
    private CaptionActivity caption;

    @Before
    public void setUp() throws Exception {
        // The stand-in server answers on this machine; the hosts file points filter-api.example here.
        wordFilter = WordFilterServer.start(8001, Paths.get("stubs/wordfilter/words.txt"));
        // Any AsyncTask the screen starts runs its work at once on the calling thread instead of a
        // pool, so the tests never wait on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The singleton is filled before the activity is built, so the screen's lifecycle finds a
        // photo and a filter already in place.
        PokeSingleton.getInstance().setBitmapCropped(TestPhotos.quarters(320, 320));
        PokeSingleton.getInstance().bitmapFilter = PokeSingleton.PokeFilter.NONE;
        controller = Robolectric.buildActivity(CaptionActivity.class).setup();
        caption = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees port 8001 at once for the next test's setUp.
        wordFilter.stop(0);
    }

    // Lets the typing animation and any posted work finish.
    private static void idle() {
        // Moves the paused main looper's clock on by five seconds and runs every message due by
        // then, so timed steps finish without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private Button cell(int index) {
        RecyclerView list = caption.findViewById(R.id.captionSelectRecyclerView);
        // findViewHolderForAdapterPosition returns null for a cell that has not been laid out, so
        // this helper throws if it is asked for one off screen.
        return list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.caption_cell_button);
    }

    private String captionText() {
        return ((TextView) caption.findViewById(R.id.captionTextView)).getText().toString();
    }

    // The phone's keyboard, as the resizing screen shows it: the root layout shrinks while it is up.
    private void keyboardFollowsInputMethod() {
        // Reads whether the screen last asked the input method to show or hide the keyboard.
        boolean up = shadowOf(caption.getSystemService(InputMethodManager.class)).isSoftInputVisible();
        View root = caption.findViewById(R.id.captionRootView);
        // 300 px is well under the layout's full height and stands for the keyboard being up;
        // MATCH_PARENT gives the full height back. requestLayout and idle let the layout pass run,
        // so the screen can see the change.
        root.getLayoutParams().height = up ? 300 : ViewGroup.LayoutParams.MATCH_PARENT;
        root.requestLayout();
        idle();
    }

    /**
     * The order matters: set the text, press Done, let the filter check and any animation run,
     * then mirror whatever keyboard state Done left.
     */
    private void done(String word) {
        ((EditText) caption.findViewById(R.id.captionEditText)).setText(word);
        caption.findViewById(R.id.doneButton).performClick();
        idle();
        keyboardFollowsInputMethod();
    }

    /**
     * Tapping the caption text opens the input, and the keyboard is mirrored before Done, so the
     * screen sees it open first, as on a phone.
     */
    private void type(String word) {
        caption.findViewById(R.id.captionTextView).performClick();
        keyboardFollowsInputMethod();
        done(word);
    }

    /**
     * A dialog from an earlier step stays the latest one, which is why the listed-word test resets
     * the shadow before it checks for no alert.
     */
    private String alertTitle() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : shadowOf(alert).getTitle().toString();
    }

    @Test
    public void cleanWordsFillBothBlanksThenFrameTabOpensFrame() {
        cell(1).performClick();   // "Me: I only need one {0}. Also me: buys a {1}"
        idle();
        // Only the first blank is checked here, because the second one still shows its
        // placeholder.
        type("pizza");
        assertTrue(captionText().contains("one pizza."));
        // The second blank opens at once.
        assertEquals(View.VISIBLE, caption.findViewById(R.id.captionInputBar).getVisibility());
        // A word with a non-ASCII letter passes the filter and is shown unchanged in the second
        // blank.
        done("bâteau");
        assertEquals("Me: I only need one pizza. Also me: buys a bâteau", captionText());
        // A null title means neither the profanity alert nor the internet alert appeared for
        // either word.
        assertNull(alertTitle());

        caption.findViewById(R.id.frameTabGlobal).performClick();
        assertEquals(FrameActivity.class.getName(), shadowOf(caption).getNextStartedActivity().getComponent().getClassName());
        // The captioned bitmap handed to the next screen must be exactly as wide as the on-screen
        // container, so it is drawn at the view's size.
        Bitmap captioned = PokeSingleton.getInstance().bitmapCaption;
        assertEquals(caption.findViewById(R.id.captionContainerView).getWidth(), captioned.getWidth());
    }

    @Test
    public void listedWordEmptyDoneAndNoServerEachHandled() {
        // Before any blank is filled, the frame tab opens the input bar instead of the frame screen.
        caption.findViewById(R.id.frameTabGlobal).performClick();
        assertEquals(View.VISIBLE, caption.findViewById(R.id.captionInputBar).getVisibility());
        assertNull(shadowOf(caption).getNextStartedActivity());

        // This word is expected to be on the server's list: the profanity alert shows and the
        // blank keeps its placeholder.
        type("Damn");
        assertEquals(caption.getString(R.string.ProfanityAlertTitle), alertTitle());
        assertTrue(captionText().endsWith("catch a ________"));

        // The same blank then takes a clean word, which completes this one-blank caption.
        type("pizza");
        assertEquals("When you finally catch a pizza", captionText());

        // With the server gone, an empty Done clears the blank without asking it...
        wordFilter.stop(0);
        ShadowAlertDialog.reset();
        // An empty word gives no alert even with the server down, and the frame tab still opens
        // nothing because the blank is empty again.
        type("");
        assertNull(alertTitle());
        caption.findViewById(R.id.frameTabGlobal).performClick();
        assertNull(shadowOf(caption).getNextStartedActivity());
        // The frame tab reopened the input, so its keyboard state is mirrored before the next
        // word.
        keyboardFollowsInputMethod();
        // ...and a word shows the internet alert.
        type("pizza");
        assertEquals(caption.getString(R.string.InternetAlertTitle), alertTitle());
    }

    @Test
    public void keyboardIsFollowedAgainWhenTheScreenComesBack() {
        // Takes the screen through pause, stop, restart, start and resume before any typing, so
        // the checks below run on a screen that has come back.
        controller.pause().stop().restart().start().resume();
        idle();
        caption.findViewById(R.id.captionTextView).performClick();
        keyboardFollowsInputMethod();
        assertEquals(View.VISIBLE, caption.findViewById(R.id.captionInputBar).getVisibility());
        // The back key closes the keyboard without Done: the input bar goes with it.
        caption.getSystemService(InputMethodManager.class).hideSoftInputFromWindow(caption.getWindow().getDecorView().getWindowToken(), 0);
        keyboardFollowsInputMethod();
        // The test expects INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, caption.findViewById(R.id.captionInputBar).getVisibility());
    }

    @Test
    @Config(qualifiers = "+es")
    public void spanishSystemLanguageLoadsSpanishCaptions() {
        String first = caption.getResources().getStringArray(R.array.captions_es)[0];
        // The first Spanish caption, with {0} shown as the underscore placeholder, must be the
        // text of the first cell.
        assertEquals(first.replace("{0}", "________"), cell(0).getText().toString());
        // The two arrays must differ, otherwise a match on the first cell would not prove that the
        // locale switched.
        assertFalse(first.equals(caption.getResources().getStringArray(R.array.captions_en)[0]));
    }
}
