/*
 * Runs the app's home screen: it plays a sprite-sheet intro on the logo, then lets the user pick
 * caption or profile mode and a camera or gallery source, and hands the chosen image to
 * CropActivity. Intro frames come from a Timer thread that only posts indexes to AnimationHandler,
 * which decodes each frame on the UI thread and, once past the last frame, cancels the timer and
 * slides the buttons and footer into place. Picking runs through selectImage, the runtime
 * permission callbacks and onActivityResult. The request code carries both the source and the mode
 * through those steps. temporaryFileDestination is set before launch and read back when the camera
 * returns no intent.
 */
package com.seldetra.pokememe;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the click listener for all five buttons and picks the branch by view id, so
 * a new button needs both a listener call in onCreate and a case in onClick.
 */
public class SelectorActivity extends BaseActivity implements View.OnClickListener {

    private ImageView logoImageView;
    private ImageButton captionBigButton, profileBigButton;
    private Button captionButton, profileButton, privacyButton;
    private TextView legalTextView;

    private View selectorMainView;
    private View selectorButtonView;
    private View selectorFooterView;

    //CONSTANTS
    private final static int WRITE_EXTERNAL_CODE = 947;
    /**
     * The four request codes must stay distinct. The permission callback uses them to tell camera
     * from gallery, and onActivityResult treats only 1000 and 100 as caption mode, so every other
     * code ends up as profile mode.
     */
    private final static int CAMERA_PICK_PROFILE = 10;
    private final static int CAMERA_PICK_CAPTION = 1000;
    private final static int GALLERY_PICK_PROFILE = 1;
    private final static int GALLERY_PICK_CAPTION = 100;

    private static final int IMAGE_SAMPLE_SIZE = 1080;

    /**
     * Always points at crop.jpg inside imagePath(). It is rebuilt on every dialog tap and after
     * recreation, and it is only read when the camera returns no intent.
     */
    private Uri temporaryFileDestination;

    /**
     * The tick period comes from integer division, 1000 / 30 = 33 ms. With 73 frames plus the 600
     * ms start delay, the intro runs about 600 + 74 * 33 ≈ 3042 ms before the closing animation
     * starts.
     */
    private final static int ANIMATION_FPS = 30;
    private final static int ANIMATION_INITIAL_DELAY = 600; // millis
    /**
     * The sprite sheet stacks this many equal frames vertically, so the frame height is the sheet
     * height divided by this count.
     */
    private final static int ANIMATION_FRAME_COUNT = 73;
    /**
     * Non-null only while the intro ticks. stopIntroAnimation and the handler use null as the
     * "already finished" marker, so the closing animation starts only once.
     */
    private Timer _animationTimer;
    private AnimationHandler _animationHandler;
    private BitmapRegionDecoder _animationBitmapRegionDecoder;
    private int _animationFrameHeight, _animationFrameWidth;
    /**
     * Written by the Timer thread and read only there; the UI thread gets each value through the
     * message instead.
     */
    private int _animationFrameIndex;
    /**
     * Lets onResume start the intro only on the first resume after onCreate, so returning from the
     * camera or gallery does not replay it.
     */
    private boolean _animationHasRun;

    /** Method to calculate a suitable inSampleSize value for loading Bitmaps
     *
     * @param (BitmapFactory.Options) options, holding the decoded outWidth and outHeight
     * @param (int) reqWidth
     * @param (int) reqHeight
     * @return (int) inSampleSize value as power of two
     * */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw image height and width
        final int height = options.outHeight;
        final int width = options.outWidth;
        // 1 means full size. The value only changes when the image is larger than the request in
        // at least one dimension.
        int inSampleSize = 1;

        // The loop keeps doubling while half the image, divided by the current factor, is still
        // larger than the request in both dimensions. The decoded image therefore never drops
        // below the requested size.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // Example with a 4000x3000 image and a 1080x1080 request: the halves are 2000 and
                // 1500. Both exceed 1080, so the factor becomes 2. Then 1500/2 = 750 fails the
                // check, so the result is 2 and the image decodes at 2000x1500.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selector_activity);

        // link elements from layout
        captionBigButton = (ImageButton)findViewById(R.id.captionBigButton);
        captionButton = (Button)findViewById(R.id.captionButton);
        // The big image button and the text button share one onClick case per mode, so tapping
        // either starts the same flow and animates both.
        captionBigButton.setOnClickListener(this);
        captionButton.setOnClickListener(this);

        profileBigButton = (ImageButton)findViewById(R.id.profileBigButton);
        profileButton = (Button)findViewById(R.id.profileButton);
        profileBigButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);

        privacyButton = (Button)findViewById(R.id.privacyButton);
        privacyButton.setOnClickListener(this);

        legalTextView = (TextView)findViewById (R.id.legalTextView);
        legalTextView.setText(R.string.LegalText);

        selectorMainView = findViewById(R.id.selectorMainView);
        selectorButtonView = findViewById(R.id.selectorButtonView);
        selectorFooterView = findViewById(R.id.selectorFooterView);
        logoImageView = (ImageView)findViewById(R.id.logoImageView);

        // Resetting the flag and building the decoder here means the decoder and handler exist
        // before onResume starts the timer that uses them.
        _animationHasRun = false;
        setupIntroAnimation();
        // A screen recreated while the camera was open keeps the folder the camera writes to,
        // and its destination, which is always the same file.
        if (savedInstanceState == null) {
            cleanImagePath();
        } else {
            temporaryFileDestination = getOutputDestinationUri();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including a return from the camera, gallery or legal screen.
        analyticsScreenView("Home");

        // longer button labels get a smaller text size
        if(captionButton.getText().length() <= 12 && profileButton.getText().length() <= 12){
            // Both mode labels switch size together: 14sp only when both are at most 12
            // characters, otherwise both drop to 12sp, so the pair always matches.
            captionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            profileButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        } else {
            captionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            profileButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        }

        // The privacy label uses a separate 20-character threshold: 21 characters or more drops it
        // to 10sp.
        if(privacyButton.getText().length() > 20) {
            privacyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        } else {
            privacyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        if (!_animationHasRun)
        {
            _animationHasRun = true;
            playIntroAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the guard so a new instance of this screen plays the intro again.
        _animationHasRun = false;
        // Stops the intro's ticks if the screen goes during the intro
        if (_animationTimer != null) {
            _animationTimer.cancel();
        }
    }

    private void setupIntroAnimation()
    {
        // The asset file name comes from a string resource, so each locale can point at its own
        // sprite sheet.
        String animationArtworkFilename = getString(R.string.IntroAnimationSpriteSheet);
        logV("Setting up intro animation using: " + animationArtworkFilename);

        // The no-argument Handler binds to the looper of the creating thread. Because this runs in
        // onCreate, frame decoding and view changes happen on the UI thread.
        _animationHandler = new AnimationHandler();

        InputStream is;
        try
        {
            is = getAssets().open(animationArtworkFilename);

            logV("Animation region decoder creating");
            // With isShareable false the decoder keeps its own copy of the data, which is why the
            // stream can be closed on the next line.
            _animationBitmapRegionDecoder = BitmapRegionDecoder.newInstance(is, false);
            is.close();
            logV(" Complete.");

            logV("  Animation is (" + _animationBitmapRegionDecoder.getWidth() + " x " + _animationBitmapRegionDecoder.getHeight() + ")");

            _animationFrameWidth = _animationBitmapRegionDecoder.getWidth();
            // Integer division drops any remainder. For example, a sheet 36500 px tall gives 36500
            // / 73 = 500 px per frame.
            _animationFrameHeight = _animationBitmapRegionDecoder.getHeight() / ANIMATION_FRAME_COUNT;

            logV("  Frame is (" + _animationFrameWidth + " x " + _animationFrameHeight + ")");
        }
        catch (IOException e)
        {
            // If the asset cannot be opened, the decoder and frame sizes stay at their defaults
            // and the timer is still started later by onResume.
            e.printStackTrace();
        }
    }

    private void playIntroAnimation()
    {
        int frameDurationMillis = 1000 / ANIMATION_FPS;
        logV("Starting intro animation");
        logV(" FPS: " + ANIMATION_FPS + " (Frame duration millis = " + frameDurationMillis + ")");
        logV(" After delay: " + ANIMATION_INITIAL_DELAY);

        // Views are placed at absolute positions: logo at 400, buttons and footer at 100, both
        // fully transparent. playIntroCompleteAnimation subtracts these same 400 and 100 from the
        // current y, so the two sets of numbers have to change together.
        logoImageView.setY(400);
        selectorButtonView.setAlpha(0);
        selectorButtonView.setY(100);
        selectorFooterView.setAlpha(0);
        selectorFooterView.setY(100);

        // The first tick fires after 600 ms and sends -1. Frame 0 is sent by the second tick at
        // about 633 ms.
        _animationFrameIndex = -1;
        _animationTimer = new Timer();
        // This schedule overload repeats with a fixed delay between runs, so a slow tick pushes
        // later frames back instead of bunching them up.
        _animationTimer.schedule(new TickClass(), ANIMATION_INITIAL_DELAY, frameDurationMillis);
    }

    private void stopIntroAnimation()
    {
        // Cancelling and nulling before starting the closing animation means any tick messages
        // still queued for indexes 73 and up find a null timer and are ignored.
        if (_animationTimer != null)
        {
            _animationTimer.cancel();
            _animationTimer = null;
            playIntroCompleteAnimation();
        }
    }

    private void playIntroCompleteAnimation()
    {
        logV("playIntroCompleteAnimation");

        // Each slide starts from the view's y at the moment it is built, which is just after the
        // last frame. Running it twice would move the views up twice.
        Animator logoAnimation_SlideUp = ObjectAnimator.ofFloat(logoImageView, "y", logoImageView.getY(), logoImageView.getY()-400);
        Animator buttonsAnimation_FadeIn = ObjectAnimator.ofFloat(selectorButtonView, "alpha", 0,1);
        Animator buttonsAnimation_SlideUp = ObjectAnimator.ofFloat(selectorButtonView, "y", selectorButtonView.getY(), selectorButtonView.getY()-100);
        Animator footerAnimation_FadeIn = ObjectAnimator.ofFloat(selectorFooterView, "alpha", 0,1);
        Animator footerAnimation_SlideUp = ObjectAnimator.ofFloat(selectorFooterView, "y", selectorFooterView.getY(), selectorFooterView.getY()-100);

        // The logo waits 200 ms and then moves for 700 ms.
        AnimatorSet logoAnimation = new AnimatorSet().setDuration(700);
        logoAnimation.setStartDelay(200);
        logoAnimation.playTogether(logoAnimation_SlideUp);

        AnimatorSet buttonsAnimation = new AnimatorSet().setDuration(500);
        buttonsAnimation.playTogether(buttonsAnimation_FadeIn, buttonsAnimation_SlideUp);

        AnimatorSet footerAnimation = new AnimatorSet().setDuration(500);
        footerAnimation.setStartDelay(200);
        footerAnimation.playTogether(footerAnimation_FadeIn, footerAnimation_SlideUp);

        AnimatorSet allAnimatorSet = new AnimatorSet();
        // The buttons start when the logo set ends at about 900 ms and finish at 1400 ms. The
        // footer starts with them but has its own 200 ms delay, so it runs from 1100 to 1600 ms.
        allAnimatorSet.play(logoAnimation).before(buttonsAnimation);
        allAnimatorSet.play(buttonsAnimation).with(footerAnimation);
        allAnimatorSet.start();
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId())
        {
            case R.id.captionBigButton:
            case R.id.captionButton:
                analyticsEvent("Home", "Clicked", "To-Caption");
                Log.v("Selector ","Caption Tapped");
                // Both views of the tapped pair pulse to 1.1x scale over 90 ms. The 100 ms delay
                // below lets the pulse finish before the dialog covers the screen.
                animateViewToScaleWithDurationAndRepeats(captionButton, 1.1f, 90, false);
                animateViewToScaleWithDurationAndRepeats(captionBigButton, 1.1f, 90, false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                            // selectImage compares this string with "caption"; any other value
                            // selects profile mode.
                            selectImage("caption");
                    }
                }, 100);
                break;
            case R.id.profileBigButton:
            case R.id.profileButton:
                analyticsEvent("Home", "Clicked", "To-Profile");
                Log.v("Selector ","ProfilePic Tapped");
                animateViewToScaleWithDurationAndRepeats(profileButton, 1.1f, 90, false);
                animateViewToScaleWithDurationAndRepeats(profileBigButton, 1.1f, 90, false);
                Handler ppHandler = new Handler();
                ppHandler.postDelayed(new Runnable() {
                    public void run() {
                        // Any value other than "caption" routes through the profile request codes
                        // 10 and 1.
                        selectImage("profilepic");

                    }
                }, 100);
                break;
            case R.id.privacyButton:
                analyticsEvent("Home", "Clicked", "To-Privacy");
                Log.v("Selector ","Privacy Tapped");
                // Only the privacy button leaves this screen directly; the other two go through
                // the source dialog first.
                Intent segueToLegalIntent = new Intent(getApplicationContext(), LegalActivity.class);
                startActivity(segueToLegalIntent);
                break;
            default:
                break;
        }
    }

    //Select Image source from or via
    // 1.Camera
    // 2.Gallery
    // 3.Cancel
    private void selectImage(final String outputType) {

        // Tapped items are matched later by comparing their text with these same resources, so the
        // labels must stay distinct.
        final CharSequence[] items = {
                getString(R.string.TakePhoto),
                getString(R.string.PhotoLibrary),
                getString(R.string.Cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ImageSource));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Rebuilt on every tap, Cancel included, so the field always matches the current
                // image folder before a launch.
                temporaryFileDestination = getOutputDestinationUri();

                if (temporaryFileDestination == null) {
                    logE("SelectorAct: selectImage temporaryFileDestination == null");

                } else if (items[item].equals(getString(R.string.TakePhoto))) {

                    //request codes update based on mode where caption = 1000 and profilepic = 10
                    int requestType;
                    // Only the exact string "caption" selects code 1000; everything else uses 10.
                    if (outputType.equals("caption")) {
                        requestType = CAMERA_PICK_CAPTION;
                    } else {
                        requestType = CAMERA_PICK_PROFILE;
                    }
                    // On API 23 and later, a missing grant sends at most one request per tap: the
                    // camera first, otherwise read and write storage together. The result resumes
                    // in onRequestPermissionsResult. Below 23, grants are given at install, so the
                    // camera launches directly.
                    if((!checkCameraPermission(requestType) || !checkGalleryPermissionREAD(requestType)) && Build.VERSION.SDK_INT >= 23) {
                        if (!checkCameraPermission(requestType)) {
                            ActivityCompat.requestPermissions(SelectorActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    requestType);
                        } else if (!checkGalleryPermissionREAD(requestType)) {
                            ActivityCompat.requestPermissions(SelectorActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    requestType);
                        } else if (!checkGalleryPermissionWRITE(requestType)) {
                            ActivityCompat.requestPermissions(SelectorActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    requestType);
                        }
                    } else {
                        launchCameraIntentWithDestinationUriAndRequestCode(temporaryFileDestination, requestType);
                    }
                } else if (items[item].equals(getString(R.string.PhotoLibrary))) {

                    //request codes update based on mode where caption = 100 and profilepic = 1
                    int requestType;
                    if (outputType.equals("caption")) {
                        requestType = GALLERY_PICK_CAPTION;
                    } else {
                        requestType = GALLERY_PICK_PROFILE;
                    }
                    // The gallery needs both read and write, matching the pair that
                    // checkGalleryPermissionREAD tests.
                    if(!checkGalleryPermissionREAD(requestType) && Build.VERSION.SDK_INT >= 23) {
                        ActivityCompat.requestPermissions(SelectorActivity.this,
                                new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                requestType);
                    } else {
                        launchGalleryIntentWithDestinationUriAndRequestCode(temporaryFileDestination, requestType);
                    }
                } else if (items[item].equals(getString(R.string.Cancel))) {
                    // No intent is started, so onActivityResult is not called for a cancel here.
                    dialog.dismiss();
                }
                logV("Builder OnClick");
            }
        });
        builder.show();
    }

    private void launchCameraIntentWithDestinationUriAndRequestCode(Uri fileDestination, int requestCode) {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The output target is attached only on API 21 and later, and only when the
            // manufacturer name contains neither "samsung" nor "sony". Without it, the camera
            // returns its own result and onActivityResult falls back to the newest media row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Build.MANUFACTURER.toLowerCase().contains("samsung") && !Build.MANUFACTURER.toLowerCase().contains("sony")) {
                Log.v("SelectorActivity", "SDK 21+ AND NOT SAMSUNG AND NOT SONY");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileDestination);
            } else {
                Log.v("SelectorActivity", "SDK 21+ OR SAMSUNG OR SONYs");
            }
            // setFlags replaces any flags already on the intent rather than adding to them.
            cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The custom "imageUri" extra carries the destination regardless of the branch above.
            cameraIntent.putExtra("imageUri", fileDestination);
            startActivityForResult(cameraIntent, requestCode);
        } catch (Exception except) {
            // Any failure here, such as no app able to handle the capture intent, ends in the
            // no-camera alert instead of a crash.
            logE("SelectorAct: launchCamera exception:" + except.getMessage());
            showAlertWithTitleAndBody(R.string.NoCameraAlertTitle, R.string.NoCameraAlertBody, "");
        }
    }

    private void launchGalleryIntentWithDestinationUriAndRequestCode(Uri fileDestination, int requestCode) {
        try {
            Intent galleryIntent;
            // Below API 19, a GET_CONTENT picker with an output extra is used; from 19 on, a PICK
            // on the shared external images collection is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // For API < 19
                galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileDestination);
            } else {
                galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            galleryIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            galleryIntent.setType("image/*"); //limited to images
            galleryIntent.putExtra("imageUri", fileDestination);
            // The chooser wraps the picker, but the result still comes back to onActivityResult
            // under the same request code.
            startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.ImageSource)), requestCode);
        } catch (Exception except) {
            logE("SelectorAct: launchGallery exception:" + except.getMessage());
            showAlertWithTitleAndBody(R.string.PhotoPermissionAlertTitle, R.string.PhotoPermissionAlertBody, "");
        }
    }


    private boolean checkCameraPermission(int requestCode) {

        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        return (cameraPermission == PackageManager.PERMISSION_GRANTED);

    }

    /**
     * Returns true only when both read and write storage are granted.
     */
    private boolean checkGalleryPermissionREAD(int requestCode) {

        int galleryReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int galleryWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return (galleryReadPermission == PackageManager.PERMISSION_GRANTED && galleryWritePermission == PackageManager.PERMISSION_GRANTED);

    }

    private boolean checkGalleryPermissionWRITE(int requestCode) {

        int galleryWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return (galleryWritePermission == PackageManager.PERMISSION_GRANTED);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(getLocalClassName(), "PERMISH: " + permissions.toString());
        switch (requestCode) {

            case GALLERY_PICK_PROFILE:
            case GALLERY_PICK_CAPTION:
                // Only the first entry is checked. Gallery requests list READ first, so this tests
                // the read grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The destination is rebuilt rather than taken from the field, but it resolves
                    // to the same crop.jpg file.
                    launchGalleryIntentWithDestinationUriAndRequestCode(getOutputDestinationUri(), requestCode);
                } else {
                    showAlertWithTitleAndBody(R.string.PhotoPermissionAlertTitle, R.string.PhotoPermissionAlertBody, "");
                }

                break;

            case CAMERA_PICK_PROFILE:
            case CAMERA_PICK_CAPTION:

                // grantResults[0] is the first permission of whichever request produced this
                // callback: the camera after a camera request, or read storage after the follow-up
                // storage request.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions.length > 0) {

                    //Camera permission granted, launch camera once storage permission is granted too
                    if (checkGalleryPermissionREAD(requestCode)) {
                        launchCameraIntentWithDestinationUriAndRequestCode(getOutputDestinationUri(), requestCode);

                    } else {
                        //request permission
                        ActivityCompat.requestPermissions(SelectorActivity.this,
                                new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                requestCode);
                    }

                } else {

                    // True after an earlier denial without "don't ask again". In that case the
                    // dialog below can ask again; otherwise only the plain alert is shown.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                        //Show user a dialog explaining why permission is required

                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.PhotoPermissionAlertTitle))
                                .setMessage(getString(R.string.PhotoPermissionAlertBody))
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Re-requests only the camera, under the same code, so the
                                        // answer comes back through this same case.
                                        if (!checkCameraPermission(requestCode)) {
                                            ActivityCompat.requestPermissions(SelectorActivity.this,
                                                    new String[]{Manifest.permission.CAMERA},
                                                    requestCode);
                                        }

                                    }
                                })
                                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // do nothing

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        //describe why they need to enable permissions
                        showAlertWithTitleAndBody(R.string.PhotoPermissionAlertTitle, R.string.PhotoPermissionAlertBody, "");

                    }


                }

                break;

            case WRITE_EXTERNAL_CODE:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showAlertWithTitleAndBody(R.string.PhotoPermissionAlertTitle, R.string.PhotoPermissionAlertBody, "");
                }
                break;
        }
    }

    private Uri getOutputDestinationUri() {

        // Starts as the folder URI and is replaced by the crop.jpg URI unless building the file
        // throws.
        Uri fileDestination = Uri.fromFile(imagePath());

        try {
            // The same file name is reused on every pick, so each new camera capture overwrites
            // the previous one.
            File tmpFile = new File(imagePath(), "crop.jpg");
            // These calls only take effect when crop.jpg already exists, and their boolean results
            // are ignored.
            tmpFile.setWritable(true, false);
            tmpFile.setReadable(true, false);
            fileDestination = Uri.fromFile(tmpFile);

        } catch (Exception e) {
            Log.e(getLocalClassName(), "File Dir Error: " + e.getMessage());

            e.printStackTrace();
        }

        return fileDestination;
    }

    // Handle selector image result by loading image path and calling new intent
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Log.v("SelectorActivity","onActivityResult("+requestCode+", "+resultCode+", "+imageReturnedIntent+")");

        Uri selectedImageURI = null;

        // Every result code other than RESULT_CANCELED continues, including results where the
        // picker returned no data.
        if (resultCode != RESULT_CANCELED) {

            if (imageReturnedIntent!= null) {
                // Gallery pickers return the chosen item as the intent's data URI.
                selectedImageURI = imageReturnedIntent.getData();
                if (selectedImageURI != null) {

                    logV(" IMAGE RESULT: " + selectedImageURI + " INTENT:" + imageReturnedIntent.toString());

                } else {
                    //no data returned, fall back to the crop file
                    selectedImageURI = Uri.fromFile(imagePath("crop.jpg"));
                    logE(" IMAGE URI ERROR");
                }


            } else if ( imageReturnedIntent == null){
                Log.v("SelectorActivity","temporaryFileDestination = "+temporaryFileDestination);
                File checkFile = new File(temporaryFileDestination.getPath());
                // A camera that honoured the output extra leaves the photo in crop.jpg, so its
                // existence decides between that file and the media query below.
                if (checkFile.exists()){
                    //Photo from camera has been saved directly to the temp file
                    Log.v("SelectorActivity","Temp file exists. Camera saved directly to file.");
                    selectedImageURI = temporaryFileDestination;
                } else {

                    //--------------------- Local scope variables
                    String strAbsolutePath = "";

                    /* query the latest image */
                    String[] sa_PROJECTION = {
                            MediaStore.Images.ImageColumns._ID,
                            MediaStore.Images.ImageColumns.DATA
                    };
                    // Sorting by _ID descending puts the most recently added image first; it is
                    // taken to be the photo the camera just saved.
                    String s_QUERY_ORDER = MediaStore.Images.ImageColumns._ID + " DESC";
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            sa_PROJECTION,
                            null, null,
                            s_QUERY_ORDER);
                    try {     //moveToFirst to take latest image
                        // On an empty result moveToFirst returns false and getString throws. A
                        // null cursor throws here too. Either way the catch leaves strAbsolutePath
                        // empty, and the null case also throws again at close, which is caught
                        // there.
                        cursor.moveToFirst();
                        strAbsolutePath = cursor.getString
                                (cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    } catch (Exception e) {
                        logE("Selector onActivityResult Cursor.moveToFirst(): " + e.getMessage());
                    } finally {
                        try {
                            //close the cursor
                            cursor.close();
                        } catch (Exception e) {
                            logE("Selector onActivityResult cursor.close(): " + e.getMessage());
                        }
                    }
                    // This URI is not checked here; the singleton's validity check below decides
                    // whether it is used.
                    selectedImageURI = Uri.fromFile(new File(strAbsolutePath));
                    logE("CURSOR URI: " + selectedImageURI);
                    logE("");
                }
            } else {
                Log.e(getLocalClassName(), " IMAGE SELECT ERROR "+requestCode+" "+resultCode);
            }

   /* Send the user on selected image to new intent their choosing */
            PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);
            // The URI is handed over through the shared singleton rather than the intent;
            // CropActivity receives only the mode.
            pokeSingleton.sourceImageURI = selectedImageURI;

            // If the URI does not give a usable bitmap, nothing happens and the user stays on this
            // screen without a message.
            if (pokeSingleton.isBitmapSourceImageURIValid() ) {


                Intent segueToNextIntent = new Intent(getApplicationContext(), CropActivity.class);

                //send output type derived from the request code
                if (requestCode == CAMERA_PICK_CAPTION || requestCode == GALLERY_PICK_CAPTION) {
                    segueToNextIntent.putExtra("outputType", "caption"); //"caption" or "profilepic"
                } else {
                    segueToNextIntent.putExtra("outputType", "profilepic"); //"caption" or "profilepic"
                }
                startActivity(segueToNextIntent);

            }
        } else { //resultCode = RESULT_CANCELED
            // A cancelled camera or picker clears the image folder, which also removes any partly
            // written crop.jpg.
            cleanImagePath();
        }
    }

    public int getScreenSizeSmallestDimension() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Returns the shorter side in pixels; for example, a 1080x1920 display gives 1080.
        return (size.x < size.y) ? size.x : size.y;
    }

    private SpannableString formatStyles(String contentValue,String findString,int textStyle)
    {
        // contentValue must contain the ™ placeholder, since only its first position is used as
        // the span start. Example: "Go ™ now" with "home" becomes "Go home now", styled from index
        // 3 to 7.
        int startIndex = contentValue.indexOf("\u2122");
            // Every placeholder is replaced, but only the first one gets the style.
            contentValue = contentValue.replace("\u2122",findString);
            SpannableString spannableString = new SpannableString(contentValue);
            spannableString.setSpan(new TextAppearanceSpan(this, textStyle), startIndex, startIndex + findString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    //Method to show Alerts
    private void showAlertWithTitleAndBody(int alertTitle, int alertBody, String extraMsg) {
        String alertTitleStr = getResources().getString(alertTitle);

        String alertBodyStr = getResources().getString(alertBody);
        // extraMsg is appended with no separator and must not be null; an empty string adds
        // nothing.
        if(!extraMsg.isEmpty()) {
            alertBodyStr += extraMsg;
        }
        new AlertDialog.Builder(this)
                .setTitle(alertTitleStr )
                .setMessage(alertBodyStr)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The single OK button just closes the dialog; nothing else is triggered.
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * One instance per intro run, scheduled by playIntroAnimation.
     */
    private class TickClass extends TimerTask
    {
        public void run()
        {
            // This runs on the Timer thread, so it only posts to the handler and never touches
            // views. The handler reads the index sent as msg.what, not the shared field, which is
            // bumped right after sending. Starting at -1 is harmless because negative indexes
            // draw nothing.
            _animationHandler.sendEmptyMessage(_animationFrameIndex);
            // Incremented only on the Timer thread, which is the only place this field is written
            // while ticks run.
            _animationFrameIndex++;
        }
    }

    /**
     * Created on the UI thread in setupIntroAnimation, so handleMessage runs there and may touch
     * views.
     */
    private class AnimationHandler extends Handler
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // The first message at index 73 or above stops the timer. Any later ones see a null
            // timer and fall through both branches.
            if (msg.what >= ANIMATION_FRAME_COUNT && _animationTimer != null) // all frames shown
            {
                logV("Animation complete");

                stopIntroAnimation();
            }
            else if (msg.what >= 0 && msg.what < ANIMATION_FRAME_COUNT)
            {
                // Frame n occupies rows n*h to (n+1)*h of the sheet; with h = 500, frame 2 spans
                // rows 1000 to 1500.
                Rect myRect = new Rect(0, _animationFrameHeight * msg.what, _animationFrameWidth, _animationFrameHeight * (msg.what + 1));
                if (msg.what == ANIMATION_FRAME_COUNT-1)
                {
                    // The last frame's bottom edge is pulled in by one pixel; with h = 500 it ends
                    // at row 36499 instead of 36500.
                    myRect.bottom--;
                }

                BitmapFactory.Options opts = new BitmapFactory.Options();

                // Frames wider than 1000 px are decoded at half size, so a 1200 px wide frame
                // becomes 600 px.
                if (_animationFrameWidth > 1000)
                {
                    opts.inSampleSize = 2;
                }

                Bitmap bitmap = _animationBitmapRegionDecoder.decodeRegion(myRect, opts);

                // If a frame fails to decode, the previous frame stays on screen and the timer
                // keeps going.
                if (bitmap != null)
                {
                    logoImageView.setImageBitmap(bitmap);
                }
                else
                {
                    logV(" Bitmap not decoded for Rect(" + myRect.left + "," + myRect.top + "," + myRect.right + "," + myRect.bottom + ")");

                }
            }
        }
    }

}
