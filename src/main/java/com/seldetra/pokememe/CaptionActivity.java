/*
 * Lets the user pick a caption template for an already filtered image, fill its one or two blanks
 * with text, and pass the captioned image on to the frame step. onCreate loads the caption
 * templates for the device language, builds one selector cell per template in a vertical list, and
 * wires the edit box, the keyboard show/hide callback and the tab buttons. onResume loads the
 * filtered bitmap from the shared singleton, or returns to main if there is none. Each typed entry
 * is posted to a remote filter service by a background task, and the reply decides whether the
 * entry is stored, the next blank opens, or a profanity alert shows. updateCaptionText rebuilds
 * the shown caption from the template, the stored entries and the live edit text, and a
 * handler-driven typing animation replays it letter by letter, with selectedCaptionIndex,
 * selectedBlank, userStrings and keyboardIsShown as the shared state.
 */
package com.seldetra.pokememe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldetra.pokememe.horz_view.ImageViewAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

// The CaptionActivity contains 3 Main UI elements:
//  The ImageView : Displays the image so far (Selected filter and Caption)
//  The RecyclerView : Allows user to select from a list of possible captions
//  The Text Contol : Displays the currently selected caption, and allows user to input
//      text in the appropriate portions of the caption.
public class CaptionActivity extends PokeActivity {
    public static final String IMG_NAME = "caption";
    /**
     * Endpoint that CleanSpeakAPICall POSTs each non-empty entry to for filtering.
     */
    public static final String cleanSpeakURL = "http://filter-api.example:8001/content/item/filter?";
    /**
     * Display markers for the blanks: eight underscores for the first and nine for the second, so
     * onClick can tell them apart in the shown text. Because the second marker contains the first,
     * code that searches for the first marker must take the second out of the text beforehand.
     */
    private static final CharSequence kBlankOne = "________";
    private static final CharSequence kBlankTwo = "_________";
    String loadAltered = null;
    /**
     * Set when the frame activity is launched and cleared in onResume, so a second tap meanwhile
     * is ignored.
     */
    boolean loadingActivity = false;    // Prevent 2x touch
    /**
     * Loaded in onResume and set back to null in onStop, so the next resume reloads it from the
     * singleton.
     */
    private Bitmap imageBitmap = null;  // Bitmap result of Filter

    /**
     * Rendered into a bitmap when moving on to frames, so whatever it draws is what the next step
     * receives.
     */
    private FrameLayout captionContainerView;  // contains image + caption text

    /**
     * One selector per template, in the same order as captionStrings; it stays null when the
     * string array is empty.
     */
    private CaptionSelector[] captionCells;
    /**
     * Raw templates that still hold the {0} and {1} placeholders; updateCaptionText and
     * isCaptionFinished read these, not the underscore versions.
     */
    private String[] captionStrings;
    /**
     * Index 0 fills {0} and index 1 fills {1}; an empty string means the blank is unfilled, and
     * they are not reset when another template is chosen.
     */
    private String[] userStrings;   // 2 user editable captions, if demanded

    // 3 Main Activity UI elements:
    private RecyclerView captionsRecyclerView;
    private TextView captionTextView;
    private CustomEditText captionEditText;
    private LinearLayout captionInputBar; // top of the keyboard
    private SoftKeyboard softKeyboard;
    private Button xButton, doneButton;

    /**
     * selectedBlank is 1 or 2 for the blank being edited and 0 once the last blank has been
     * accepted.
     */
    private int selectedCaptionIndex, selectedBlank, numberOfBlanks;

    // Keyboard + Text editing
    private boolean keyboardIsShown = false;

    // animation timer
    private Handler animationHandler = new Handler();

    // Initialization / Startup

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caption_activity);
        // Caption Activity has some special essential fields:
        // Be sure these variables are fully initialized
        keyboardIsShown = false;
        // Must be set before setSelectedCaptionIndex and the keyboard callbacks run, since both
        // reach updateCaptionText, which reads these entries.
        userStrings = new String[2];
        userStrings[0] = "";
        userStrings[1] = "";

        // Setup the Software Keyboard Callback
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.captionRootView);
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Both callbacks repost their work to the main looper, so the field and view changes
        // happen on the UI thread.
        softKeyboard = new SoftKeyboard(mainLayout, im);
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {

            @Override
            public void onSoftKeyboardShow() {
                Handler mymainHandler = new Handler(Looper.getMainLooper());
                mymainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        keyboardIsShown = true;
                        // Refresh the caption highlighting
                        updateCaptionText();
                    }
                });
            }

            @Override
            public void onSoftKeyboardHide() {
                Handler mymainHandler = new Handler(Looper.getMainLooper());
                mymainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hiding swaps the input bar back for the bottom tab bar.
                        captionInputBar.setVisibility(View.INVISIBLE);
                        bottomBar.setVisibility(View.VISIBLE);
                        keyboardIsShown = false;
                        // The keyboard has hidden (Complete/Cancel button)
                        // Be sure the Caption is fully updated
                        if (!animatingText) {
                            updateCaptionText();
                        }
                    }
                });
            }
        });

        captionContainerView = (FrameLayout) findViewById(R.id.captionContainerView);

        captionTextView = (TextView) findViewById(R.id.captionTextView);

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Pokemon GB.ttf");
        captionTextView.setTypeface(myTypeface);
        // Tapping the caption opens the keyboard on the next unfilled blank.
        captionTextView.setOnClickListener(this);

        // Test versus the device's Locale to determine language
        String languageCodeISO = Resources.getSystem().getConfiguration().locale.getLanguage().toLowerCase();
        // Default to English
        int arrayCode = R.array.captions_en;
        switch (languageCodeISO) {
            case "en":
                arrayCode = R.array.captions_en;
                break;
            case "es":
                arrayCode = R.array.captions_es;
                break;
            case "fr":
                arrayCode = R.array.captions_fr;
                break;
            case "de":
                arrayCode = R.array.captions_de;
                break;
            case "it":
                arrayCode = R.array.captions_it;
                break;
            default:
                logE("CaptionActivity unknown ISO code encountered (" + languageCodeISO + ")");
                break;
        }
        logE("CaptionAct Loading Array: " + languageCodeISO.toUpperCase());
        captionStrings = this.getResources().getStringArray(arrayCode);
        if (captionStrings != null && captionStrings.length > 0) {
            captionCells = new CaptionSelector[captionStrings.length];
            for (int i = 0; i < captionStrings.length; i++) {
                // Each cell shows the template with placeholders swapped for markers, e.g. "{0}
                // meets {1}" becomes "________ meets _________".
                captionCells[i] = new CaptionSelector(captionTextView, swapPlaceholdersInString(captionStrings[i]), this);
            }
        }


        captionsRecyclerView = (RecyclerView) findViewById(R.id.captionSelectRecyclerView);
        captionsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        captionsRecyclerView.setLayoutManager(llm);

        ImageViewAdapter adapter = new ImageViewAdapter(captionCells, R.layout.caption_selector);
        captionsRecyclerView.setAdapter(adapter);
        // Runs before captionEditText is assigned; updateCaptionText only reads the edit box when
        // keyboardIsShown, which is still false here, and looks the box up itself at its end.
        setSelectedCaptionIndex(0);


        editImageView = (ImageView) findViewById(R.id.editCaptionImageView);
        ViewGroup.LayoutParams params = editImageView.getLayoutParams();
        if (params != null) {
            try {
                // Both sides use the screen width, so the image view is a square as wide as the
                // screen.
                params.width = getScreenSize().x;
                params.height = getScreenSize().x;
                editImageView.setLayoutParams(params);
            } catch (Exception ex) {
                Log.e(getLocalClassName(), "LayoutParams null" + ex.getMessage());
            }
        }


        captionInputBar = (LinearLayout) findViewById(R.id.captionInputBar);
        captionEditText = (CustomEditText) findViewById(R.id.captionEditText);
        captionEditText.setCaptionActivity(this);
        captionEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                logE("onEditorAction ID:" + actionId + " KeyEvent:" + event);
                // Either the Enter key or the IME Done action submits the current blank; returning
                // false lets the default editor handling go on too.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    keyboardDone();
                }
                return false;
            }
        });
        captionEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Live preview only while blank 1 or 2 is selected; after the last blank is
                // accepted selectedBlank is 0 and typing no longer redraws the caption.
                if (selectedBlank > 0 && selectedBlank <= 2) {
                    updateCaptionText();
                }
            }
        });
        captionEditText.setBackgroundResource(R.drawable.text_edit_box);

        xButton = (Button) findViewById(R.id.xButton);
        xButton.setOnClickListener(this);
        doneButton = (Button) findViewById(R.id.doneButton);
        doneButton.setOnClickListener(this);

        // More Global Menu Initialization
        bottomBar = findViewById(R.id.captionBottomBar);
        cropTab = (ImageButton) findViewById(R.id.cropTabGlobal);
        cropTab.setEnabled(false);
        filterTab = (ImageButton) findViewById(R.id.filterTabGlobal);
        filterTab.setOnClickListener(this);
        captionTab = (ImageButton) findViewById(R.id.captionTabGlobal);
        captionTab.setImageResource(R.drawable.caption_selected);
        frameTab = (ImageButton) findViewById(R.id.frameTabGlobal);
        frameTab.setOnClickListener(this);
        saveTab = (ImageButton) findViewById(R.id.saveTabGlobal);
        saveTab.setEnabled(false);

        headerBackButton.setImageResource(R.drawable.header_close);
        // The next header button is hidden; moving forward happens through the frame tab instead.
        headerNextButton.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        analyticsScreenView("Caption Editor");
        // Cleared so the frame tab works again after coming back from the frame activity.
        loadingActivity = false;
        PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);
        if (imageBitmap == null) {
            Log.v("SelectorActivity", "Loading Source Bitmap with Filter");
            imageBitmap = pokeSingleton.getBitmapCroppedWithFilter();
        }
        if (imageBitmap != null) {
            Log.d("FilterActivity", "Source Bitmap Loaded");
            editImageView.setImageBitmap(imageBitmap);
            animationCaptionTextStart();
        } else {
            Log.e("FilterActivity", "Source Bitmap failed to load");
            // Without a filtered bitmap there is nothing to caption, so the user is sent back to
            // main.
            popToMain(false);
        }
    }

    @Override
    public void onPause() {
        // superclass method
        super.onPause();
        hideKeyboard(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Drops the image reference so the bitmap is reloaded from the singleton on the next
        // resume.
        editImageView.setImageDrawable(null);
        imageBitmap = null;

        hideKeyboard(this);
        if (softKeyboard != null) {
            softKeyboard.unRegisterSoftKeyboardCallback();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onStop unregistered the keyboard callback, so the keyboard is followed again here
        findViewById(R.id.captionRootView).getViewTreeObserver().addOnGlobalLayoutListener(softKeyboard);
    }

    @Override
    public void onDestroy() {
        if (softKeyboard != null) {
            softKeyboard.unRegisterSoftKeyboardCallback();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filterTabGlobal:
                analyticsEvent("Caption-Editor", "Clicked", "To-Filters");
                // Finishing this activity returns to the one below it on the stack.
                finish();
                break;
            case R.id.frameTabGlobal:
                // isCaptionFinished opens the keyboard itself on the first unfilled blank, so the
                // tap either moves on or starts editing.
                if (isCaptionFinished()) {
                    if (loadingActivity) {
                        logV("Blocking click on already loading activity");
                        break;
                    }
                    loadingActivity = true;
                    analyticsEvent("Caption-Editor", "Clicked", "To-Frames");
                    analyticsEvent("Caption-Editor", "Selected", captionStrings[selectedCaptionIndex]);
                    PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);
                    // Captures the image together with its caption text as one bitmap in the
                    // singleton for the frame step to use.
                    pokeSingleton.setBitmapCaption(pokeSingleton.createBitmapFromView(captionContainerView));
                    Intent segueToFrameIntent = new Intent(getApplicationContext(), FrameActivity.class);
                    startActivity(segueToFrameIntent);
                }
                break;
            case R.id.captionTextView:
                // Click On Caption to add fill the Next blank
                if (keyboardIsShown && selectedBlank == 1) {
                    keyboardDone();
                    break;
                }
                // Picks the blank to edit from the shown text: for "________ meets _________",
                // replacing the second marker leaves the first, so blank 1; for "cat meets
                // _________", no first marker remains, so blank 2; with no second marker it is
                // blank 1.
                String theCaption = captionTextView.getText().toString();
                if (theCaption.contains(kBlankTwo)) {
                    if (theCaption.replace(kBlankTwo, "{1}").contains(kBlankOne)) {
                        selectedBlank = 1;
                    } else {
                        selectedBlank = 2;
                    }
                } else {
                    selectedBlank = 1;
                }
                showKeyboard(this);
                break;
            case R.id.xButton:
                // Cancel
                keyboardCancel();
                break;
            case R.id.doneButton:
                // Done Button
                keyboardDone();
                break;
            case R.id.leftButton:
                // Header Back
                analyticsEvent("Caption-Editor", "Clicked", "To-Home");
                hideKeyboard(this);
                popToMain(true);
                break;
            case R.id.centerButton:
                // Header Main
                analyticsEvent("Caption-Editor", "Clicked", "To-Home");
                hideKeyboard(this);
                popToMain();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes the keyboard; when the keyboard is hidden it does nothing, so back does
        // not leave this screen.
        if (keyboardIsShown) {
            keyboardCancel();
        }
    }

    private String swapPlaceholdersInString(String string) {
        // Used only for the selector cells; the caption view is built from the raw templates.
        return string.replace("{0}", kBlankOne).replace("{1}", kBlankTwo);
    }

    // DATA -----------------------------------------------------
    public void setSelectedCaptionIndex(int selectedIndex) {
        // An empty template array makes this a no-op; an index past the end falls back to 0. Each
        // selection restarts at blank 1, redraws the caption and replays the typing animation.
        if (captionStrings.length > 0) {
            if (selectedIndex < captionStrings.length) {
                selectedCaptionIndex = selectedIndex;
            } else {
                selectedCaptionIndex = 0;
            }
            ImageViewAdapter adapter = (ImageViewAdapter) captionsRecyclerView.getAdapter();
            adapter.setSelectedCell(selectedIndex);
            selectedBlank = 1;
            updateCaptionText();
            animationCaptionTextStart();
        }
    }

    private boolean animatingText = false;
    /**
     * animationLetter is the count of characters shown on the next frame; animationSpeed is the
     * delay between frames.
     */
    private int animationLetter,
            animationSpeed = 40; // milliseconds;
    /**
     * Last caption built by updateCaptionText; the typing animation reveals it from this field.
     */
    private SpannableStringBuilder captionText;
    // Apply the text changes from editText to CaptionView
    public void updateCaptionText() {
        Log.v("CaptionActivity", "updateCaptionText");
        // if there is a {0} in the caption
        SpannableStringBuilder spanString = new SpannableStringBuilder(captionStrings[selectedCaptionIndex]);
        if (spanString.toString().indexOf("{0}") >= 0) {
            String replacer;
            if (keyboardIsShown && selectedBlank == 1) {
                if (captionEditText.getText().toString().length() > 0) {
                    replacer = captionEditText.getText().toString();
                } else {
                    replacer = kBlankOne.toString();
                }
            } else {
                if (userStrings[0].length() == 0) {
                    replacer = kBlankOne.toString();
                } else {
                    replacer = userStrings[0];
                }
            }
            // {0} is replaced first; since its replacement changes the length, the offset of {1}
            // is searched again afterwards.
            int startLoc = spanString.toString().indexOf("{0}");
            spanString.replace(startLoc, startLoc + "{0}".length(), replacer);
            // Handle Color of the text entry
            int fgColor;
            if (keyboardIsShown) {
                fgColor = getResources().getColor(R.color.colorPrimary);
            } else {
                fgColor = Color.BLACK;
            }
            // Only the blank being edited gets a light translucent black background (alpha 25 of
            // 255).
            int bgColor = keyboardIsShown && selectedBlank == 1 ? Color.argb(25, 0, 0, 0) : Color.TRANSPARENT;
            // The spans cover exactly the inserted text, from startLoc for replacer.length()
            // characters.
            spanString.setSpan(new BackgroundColorSpan(bgColor), startLoc, startLoc + replacer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(fgColor),
                    startLoc, startLoc + replacer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (spanString.toString().indexOf("{1}") >= 0) {
            String replacer;
            if (keyboardIsShown && selectedBlank == 2) {
                if (captionEditText.getText().toString().length() > 0) {
                    replacer = captionEditText.getText().toString();
                } else {
                    replacer = kBlankTwo.toString();
                }
            } else {
                if (userStrings[1].length() == 0) {
                    replacer = kBlankTwo.toString();
                } else {
                    replacer = userStrings[1];
                }
            }
            int startLoc = spanString.toString().indexOf("{1}");
            spanString.replace(startLoc, startLoc + "{1}".length(), replacer);
            // Handle Color of the text entry
            int fgColor;
            if (keyboardIsShown) {
                fgColor = getResources().getColor(R.color.colorPrimary);
            } else {
                fgColor = Color.BLACK;
            }
            int bgColor = keyboardIsShown && selectedBlank == 2 ? Color.argb(25, 0, 0, 0) : Color.TRANSPARENT;
            spanString.setSpan(new BackgroundColorSpan(bgColor), startLoc, startLoc + replacer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(fgColor),
                    startLoc, startLoc + replacer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Set Final Spannable Text
        captionText = spanString;
        captionTextView.setText(captionText, TextView.BufferType.SPANNABLE);

        // Input length limit and text size depend on the caption
        int maxLength = 15;
        float textSize = 16;
        float textLineSpacing = 1.5F;
        if (captionStrings[selectedCaptionIndex].contains("{1}")) {
            maxLength = 10;
        }
        if (captionText.length() >= 29 || captionStrings[selectedCaptionIndex].contains("{1}")) {
            textSize = 14;
        }
        if (captionText.length() >= 42) {
            textSize = 13;
        }

        captionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        captionTextView.setLineSpacing(0, textLineSpacing);

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        // The length filter is reapplied on every redraw because the limit depends on the current
        // template.
        captionEditText = (CustomEditText) findViewById(R.id.captionEditText);
        if (captionEditText != null) {
            captionEditText.setFilters(filterArray);
            captionEditText.setCaptionActivity(this);
        }
    }

    /**
     * Each frame shows the first animationLetter characters and then counts up; for a 3-character
     * caption it shows 0, 1, 2 and 3 characters over four frames and then stops.
     */
    private Runnable animationTyping = new Runnable() {

        @Override
        public void run() {
            // Once cancelled, a frame that was already queued does nothing.
            if (animatingText) {
                captionTextView.setText(captionText.subSequence(0, animationLetter++));
                if (animationLetter <= captionText.length()) {
                    animationHandler.postDelayed(animationTyping, animationSpeed);
                } else {
                    Log.v("CaptionActivity", "Animating text complete!");
                    animatingText = false;
                }
            }
        }
    };

    public void animationCaptionTextStart() {
        // Restarting cancels any animation in progress so two chains of frames never run at once.
        if (animatingText) {
            animationCaptionTextCancel();
        }
        Log.v("CaptionActivity", "animationCaptionTextStart");
        animationLetter = 0;
        animatingText = true;
        // The view starts empty; the full caption appears only on the last frame.
        captionTextView.setText("");
        animationHandler.removeCallbacks(animationTyping);
        animationHandler.postDelayed(animationTyping, animationSpeed);
    }

    public void animationCaptionTextCancel() {
        Log.v("CaptionActivity", "animationCaptionTextCancel");
        animatingText = false;
        animationHandler.removeCallbacks(animationTyping);
    }

    // Software Keyboard Handling -----------------------------------------------------------------
    public void showKeyboard(Activity activity) {
        Log.i("CaptionActivity", "showKeyboard");
        captionInputBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        if (selectedBlank == 1) {
            captionEditText.setText(userStrings[0]);
        } else if (selectedBlank == 2) {
            captionEditText.setText(userStrings[1]);
        } else {
            captionEditText.setText("");
        }
        captionEditText.setSelection(captionEditText.getText().toString().length());
        captionEditText.requestFocus();
        // toggleSoftInput toggles, so it is only called while the keyboard is hidden to avoid
        // closing an open one.
        if (!keyboardIsShown) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public void hideKeyboard(Activity activity) {
        Log.i("CaptionActivity", "hideKeyboard");
        // The flag is cleared before redrawing so the caption loses its highlight and editing
        // colors.
        if (keyboardIsShown) {
            keyboardIsShown = false;   // extra just in case
            updateCaptionText();   // Elliminate the Highlight
        }
        if (captionInputBar != null) {
            captionInputBar.setVisibility(View.INVISIBLE);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        }

        // The hide call needs the edit box's window token, so captionEditText must already be set.
        InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(captionEditText.getWindowToken(), 0);
        }
    }

    /**
     * Non-empty input is sent for checking and the keyboard stays open until the reply arrives; an
     * empty submit clears the stored entry of the selected blank and closes the keyboard.
     */
    public void keyboardDone() {
        String userInput = captionEditText.getText().toString();
        if (userInput.length() > 0) {
            checkTextWithCleanSpeak(userInput);    // result is handled in onPostExecute
        } else {
            if (selectedBlank == 1 && userStrings[0].length() > 0) {
                // The User had entered a text, but wants to clear it first
                userStrings[0] = "";
            } else if (selectedBlank == 2 && userStrings[1].length() > 0) {
                // The User had entered a text, but wants to clear it first
                userStrings[1] = "";
            }
            hideKeyboard(this);
        }
    }

    public void keyboardCancel() {
        hideKeyboard(this);
    }

    public void checkTextWithCleanSpeak(String text) {
        if (text.length() > 0) {
            new CleanSpeakAPICall().execute(text);
        }
    }

    /**
     * Stores the text the service returned rather than what was typed. After blank 1, a template
     * with {1} moves straight on to blank 2; otherwise selectedBlank becomes 0, the keyboard
     * closes and the finished caption is typed out again.
     */
    private void cleanSpeakSuccess(String userInput) {
        Log.v("CaptionActivity ", "CleanSpeak Success! " + userInput);
        if (selectedBlank == 1) {
            userStrings[0] = userInput;
            if (captionStrings[selectedCaptionIndex].contains("{1}")) {
                // This caption has a 2nd Fill in the blank
                selectedBlank = 2;
                showKeyboard(this);
                updateCaptionText();
            } else {
                selectedBlank = 0;
                hideKeyboard(this);
                // Start animation of completed caption
                animationCaptionTextStart();
            }
        } else if (selectedBlank == 2) {
            userStrings[1] = userInput;
            selectedBlank = 0;
            hideKeyboard(this);
            // Start animation of completed caption
            animationCaptionTextStart();
        } else {
            logE("CaptionAct cleanSpeakSuccess() Error: selectedBlank=" + selectedBlank);
        }
    }

    /**
     * Clears the stored entry for the selected blank and shows the profanity alert; the keyboard
     * stays open, and OK empties the edit box and redraws.
     */
    private void cleanSpeakFailure() {
        Log.e("CaptionActivity ", "CleanSpeak Failure! ");
        // Clear the user's text which bombed profanity test
        if (selectedBlank == 1) {
            userStrings[0] = "";
        } else if (selectedBlank == 2) {
            userStrings[1] = "";
        }
        new AlertDialog.Builder(CaptionActivity.this)
                .setTitle(getString(R.string.ProfanityAlertTitle))
                .setMessage(getString(R.string.ProfanityAlertBody))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        captionEditText.setText("");
                        updateCaptionText();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * A null message falls back to the generic internet error text; otherwise the given text, such
     * as a parse error message, is shown.
     */
    protected void showAlertForInternetError(String message){
        String alertMessage = message;
        if (message == null) {
            alertMessage = getString(R.string.InternetAlertBody);
        }
        new AlertDialog.Builder(CaptionActivity.this)
                .setTitle(R.string.InternetAlertTitle)
                .setMessage(alertMessage)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Checks the blanks in order and opens the keyboard on the first one that is unfilled; it also
     * returns false while the typing animation runs, so the caption is captured only once it is
     * fully drawn.
     */
    public boolean isCaptionFinished() {
        boolean accept = false;
        if (captionStrings[selectedCaptionIndex].contains("{0}") && userStrings[0].length() == 0) {
            selectedBlank = 1;
            showKeyboard(this);
        } else if (captionStrings[selectedCaptionIndex].contains("{1}") && userStrings[1].length() == 0) {
            selectedBlank = 2;
            showKeyboard(this);
        } else if (animatingText) {
            // Do Nothing
        } else {
            accept = true;
        }
        return accept;
    }

    /**
     * Takes the entry text as its one parameter and hands the raw response body, or null on any
     * error, to onPostExecute on the UI thread.
     */
    public class CleanSpeakAPICall extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * This method is called after onPreExecute, This call is
         * made from a different thread and should be used to make
         * long-running calls to web services
         */
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            String checkText = params[0];

            try {
                URL url = new URL(cleanSpeakURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Authentication", "YOUR_CLEANSPEAK_API_KEY");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Content-Encoding", "utf8");
                urlConnection.setRequestProperty("Accept", "application/json");
                // Only the read timeout is set, at 45 seconds.
                urlConnection.setReadTimeout(45000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // The JSON body is built by hand; JSONObject.quote escapes the user's text, so
                // quotes or backslashes in it cannot break the document. It asks for high-severity
                // list matches only and turns the email, phone number and URL checks off.
                String bodyData = "{" +
                        "\"content\" : " + JSONObject.quote(checkText) + ", " +
                        "\"blacklist\" : " +
                        "{\"minimumSeverity\":\"high\"}," +
                        " \"emails\" : {\"disabled\":true}," +
                        " \"phoneNumbers\" : {\"disabled\":true}," +
                        " \"urls\" : {\"disabled\":true}" +
                        "}";

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(bodyData.getBytes("UTF-8"));
                wr.flush();
                wr.close();

                // Read Response from the input stream
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String inputLine;
                StringBuffer response = new StringBuffer();
                // Lines are joined with a carriage return, which the JSON parser reads as
                // whitespace.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                    response.append("\r");
                }
                in.close();

                return response.toString();

            } catch (Exception ex) {
                // Something went wrong with the network call
                Log.e("CaptionAct: ", "CleanSpeakApiCall Exception: " + ex.getMessage());
                ex.printStackTrace();
                // Any failure, including a non-success HTTP status, surfaces as null here and as
                // the internet alert in onPostExecute.
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A "matches" key means the text was flagged; a "replacement" key carries the accepted
            // text; a reply with neither changes nothing and leaves the keyboard open.
            logD("JSON: " + result);
            // Output Checkpoints:
            //  CaptionActivity is the OnClickListener for the done button
            //  When done is pressed, checkTextWithCleanSpeak() is called for non-empty input
            //  When done is pressed, a valid input is not required, in the case that the blank is blank
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("matches")) {
                        // getJSONArray throws if "matches" is not an array, which ends in the
                        // catch and shows the error alert instead of the profanity alert.
                        json.getJSONArray("matches");
                        cleanSpeakFailure();
                    } else if (json.has("replacement")) {
                        String replacement = json.getString("replacement");
                        cleanSpeakSuccess(replacement);
                    }
                } catch (Exception ex) {
                    showAlertForInternetError(ex.getMessage());
                }
            } else {
                logE("Network Error: JSON NULL");
                showAlertForInternetError(null);
            }
        }
    }

}
