/*
 * Lets the user place a source bitmap inside a square frame as wide as the screen, then captures
 * what the frame shows. The placement is held in imageX, imageY, imageScale, imageRotation and
 * imageFlipped. Gestures and the rotate, flip and undo buttons change these fields,
 * refreshImageTransforms or animateImageTransforms show them as a held view animation, and the
 * flip goes through the image matrix. onResume fetches the bitmap from PokeSingleton, and the
 * first window focus sets up the transforms once the view is measured. The forward tab renders the
 * frame into the singleton through cropImage, then opens the next screen chosen by outputType.
 */
package com.seldetra.pokememe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

public class CropActivity extends PokeActivity implements RotationGestureDetector.OnRotationGestureListener {
    // Statics
    public static final String IMG_NAME = "crop";
    // Members
    private ImageButton rotateButton;
    private ImageButton flipButton;
    private ImageButton undoButton;
    private ImageView ghostrider;
    private View cropBorder;
    private View bottomBar;
    private View bottomBarProfilePic;
    /**
     * Captured in initImageView. Only the bitmap size feeds the initial scale; the view size is
     * only logged.
     */
    private float imageViewWidth;
    private float imageViewHeight;
    private float bitmapWidth;
    private float bitmapHeight;
    /**
     * Initial is the scale that undo returns to; setScale clamps every gesture result between min
     * and max.
     */
    private float imageScaleInitial;
    private float imageScaleMin;
    private float imageScaleMax;
    /**
     * Starts true so that the setUndoButtonEnabled(false, false) call in initImageView counts as a
     * change and dims the button.
     */
    private boolean undoButtonEnabled = true;
    private String outputType = "";
    /**
     * Copy of the ImageView's matrix taken on first use. Each flip rebuilds from this copy, so
     * repeated flips never compound.
     */
    private float[] imageMatrix = null;
    private ScaleGestureDetector mScaleDetector;
    private RotationGestureDetector rotationDetector;
    private GestureDetector gestureDetector;
    /**
     * Blocks a second forward tap while the next activity is starting; it is cleared again in
     * onResume.
     */
    boolean loadingActivity = false;
    /**
     * One-shot flag so that initImageView runs only on the first window focus.
     */
    boolean initialLoad = true;
    private Bitmap imageBitmap = null;

    /**
     * Finger count as tracked by onTouchEvent, never above two. onScroll acts only at one finger
     * and onScale only at two.
     */
    private int numPointersActive = 0;

    private boolean imageFlipped = false;
    private float imageX = 0.0f;
    private float imageY = 0.0f;
    /**
     * Inverse of the zoom shown: the view is drawn at 1/imageScale, so a smaller value gives a
     * larger image. It stays -1 until initImageView sets it.
     */
    private float imageScale = -1.0f;
    private float imageRotation = 0.0f;
    /**
     * Angle reported by the rotation detector at the previous event of the current two-finger
     * gesture. It is reset to zero when a second finger lands.
     */
    private float imageRotationChange = 0.0f;

    // Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(this.getClass().getSimpleName(), "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crop_activity);

        // get outputType to determine how to display toolbar
        Intent intent = getIntent();
        // With no extra, or with a value other than caption or profilepic, neither toolbar branch
        // below runs and no tab is set up.
        if (intent.hasExtra("outputType")) {
            outputType = intent.getStringExtra("outputType");
        }
        logV("onCreate OutputType=" + outputType);

        // Setup UI
        editImageView = (ImageView) findViewById(R.id.editImageView);

        // image view width n height
        ViewGroup.LayoutParams params = editImageView.getLayoutParams();
        if (params != null) {
            try {
                // Both sides use the screen width, which makes the editing area a square as wide
                // as the screen. cropImage later sizes its bitmap from this view.
                params.width = this.getScreenSize().x;
                params.height = this.getScreenSize().x;
                editImageView.setLayoutParams(params);
            } catch (Exception e) {
                logE("LayoutParams null" + e.getMessage());
            }
        }

        // crop border guide
        cropBorder = findViewById(R.id.cropBorder);
        ViewGroup.LayoutParams borderParams = cropBorder.getLayoutParams();
        borderParams.width = this.getScreenSize().x;
        borderParams.height = this.getScreenSize().x;
        cropBorder.setLayoutParams(borderParams);

        rotateButton = (ImageButton) findViewById(R.id.rotateButton);
        flipButton = (ImageButton) findViewById(R.id.flipButton);
        undoButton = (ImageButton) findViewById(R.id.undoButton);

        // bottom bars
        bottomBar = findViewById(R.id.cropBottomBar);
        bottomBarProfilePic = findViewById(R.id.cropProfileBottomBar);

        rotateButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);

        ghostrider = (ImageView) findViewById(R.id.ghostrider);

        // show default bottom bar
        if (outputType.equals("caption")) {

            // crop ghostrider visibility
            ghostrider.setVisibility(View.VISIBLE);

            // bottom bar
            bottomBar.setVisibility(View.VISIBLE);
            bottomBarProfilePic.setVisibility(View.GONE);

            // In the caption flow the filter tab is the only clickable way forward; the caption,
            // frame and save tabs stay disabled on this screen.
            cropTab = (ImageButton) findViewById(R.id.cropTabGlobal);
            cropTab.setEnabled(true);
            cropTab.setSelected(true);
            filterTab = (ImageButton) findViewById(R.id.filterTabGlobal);
            filterTab.setEnabled(true);
            filterTab.setOnClickListener(this);
            captionTab = (ImageButton) findViewById(R.id.captionTabGlobal);
            captionTab.setEnabled(false);
            frameTab = (ImageButton) findViewById(R.id.frameTabGlobal);
            frameTab.setEnabled(false);
            saveTab = (ImageButton) findViewById(R.id.saveTabGlobal);
            saveTab.setEnabled(false);

            headerBackButton.setImageResource(R.drawable.header_close);
            headerNextButton.setVisibility(View.INVISIBLE);
        } else if (outputType.equals("profilepic")) {

            // crop ghostrider visibility
            ghostrider.setVisibility(View.GONE);

            // bottom bar
            bottomBar.setVisibility(View.GONE);
            bottomBarProfilePic.setVisibility(View.VISIBLE);

            // The profile flow swaps in the profile bottom bar. Its caption tab is the way forward
            // and is handled in onClick together with the filter tab.
            cropTab = (ImageButton) findViewById(R.id.profileCropTabGlobal);
            cropTab.setEnabled(true);
            cropTab.setSelected(true);
            profileCaptionTab = (ImageButton) findViewById(R.id.profileCaptionTabGlobal);
            profileCaptionTab.setEnabled(true);
            profileCaptionTab.setOnClickListener(this);
            saveTab = (ImageButton) findViewById(R.id.profileSaveTabGlobal);
            saveTab.setEnabled(false);

            headerBackButton.setImageResource(R.drawable.header_back);
            headerNextButton.setVisibility(View.INVISIBLE);
        }

        // Builds the gesture detectors that onTouchEvent feeds.
        this.registerForTouchEvents();

    }

    @Override
    public void onResume() {
        Log.d(this.getClass().getSimpleName(), "onResume");
        super.onResume();

        // Track the screen and reset flags
        if (outputType.equals("caption")) {
            analyticsScreenView("Crop-Meme");
        } else if (outputType.equals("profilepic")) {
            analyticsScreenView("Crop-Profile");
        }
        // Cleared on every resume so the forward tab works again after the user comes back from
        // the next screen.
        loadingActivity = false;

        // Load bitmap from the singleton
        PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);

        // onStop drops the bitmap, so a stop followed by a resume fetches it again from the
        // singleton, while a pause alone keeps it.
        if (imageBitmap == null) {
            imageBitmap = pokeSingleton.getBitmapFromSourceImageURI();
        }
        if (imageBitmap != null) {
            Log.d(getClass().getSimpleName(), "Source Bitmap Loaded");
            editImageView.setImageBitmap(imageBitmap);
        } else {
            Log.e(getClass().getSimpleName(), "Source Bitmap failed to load");
            // Without a source bitmap there is nothing to crop, so the screen is left.
            popToMain(false);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(this.getClass().getSimpleName(), "onWindowFocusChanged(hasFocus = " + hasFocus + ")");
        // View sizes are zero until the first layout, and the first window focus comes after it,
        // so initImageView reads real sizes here. initialLoad keeps later focus changes from
        // resetting the user's edits.
        if (hasFocus && initialLoad) {
            // Stop the intialLoad data getting loaded again
            initialLoad = false;

            initImageView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        imageBitmap = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filterTabGlobal:
            case R.id.profileCaptionTabGlobal:
                // If an activity is already loading do nothing, so repeated clicks
                // don't start it again.
                if (loadingActivity) {
                    logV("Blocking click on already loading activity");
                    break;
                } else {
                    loadingActivity = true;
                }
                // The crop is rendered and stored before the next activity starts, so the
                // singleton already holds it when that screen opens.
                cropImage();
                if (outputType.equalsIgnoreCase("caption")) {
                    analyticsEvent("CropScreen", "Clicked", "To-Filters");

                    // Start the filter activity
                    Intent segueToFilterIntent = new Intent(getApplicationContext(), FilterActivity.class);
                    segueToFilterIntent.putExtra("outputType", outputType);
                    startActivity(segueToFilterIntent);
                } else {
                    analyticsEvent("CropScreen", "Clicked", "To-Profile-Editor");

                    // Start the profile pic activity
                    Intent segueToProfilePicIntent = new Intent(getApplicationContext(), ProfilePicActivity.class);
                    segueToProfilePicIntent.putExtra("outputType", outputType);
                    startActivity(segueToProfilePicIntent);
                }
                break;

            case R.id.rotateButton:
                analyticsEvent("CropScreen", "Clicked", "Rotate-90");
                // Rotation accumulates without wrapping: four taps give 90, 180, 270 and 360
                // rather than returning to 0.
                animateImageTransforms(imageX, imageY, imageScale, imageRotation + 90);
                setUndoButtonEnabled(true, true);
                break;

            case R.id.flipButton:
                analyticsEvent("CropScreen", "Clicked", "Flip");
                // The flip takes effect at once through the image matrix, without animation, and
                // leaves position, scale and rotation unchanged.
                imageFlipped = !imageFlipped;
                updateImageMatrix();
                refreshImageTransforms();
                setUndoButtonEnabled(true, true);
                break;

            case R.id.undoButton:
                analyticsEvent("CropScreen", "Clicked", "Undo");
                // Undo clears the flip at once, then animates back to the centre, the initial
                // scale and no rotation. There is a single level: it returns to the initial state,
                // not to the previous step.
                imageFlipped = false;
                updateImageMatrix();
                animateImageTransforms(0, 0, imageScaleInitial, 0);
                setUndoButtonEnabled(false, true);
                break;

            case R.id.leftButton:
                analyticsEvent("CropScreen", "Clicked", "To-Home");
                // The caption flow shows a close icon here and returns to main; the profile flow
                // shows a back arrow and only finishes this screen.
                if (outputType.equalsIgnoreCase("caption")) {
                    popToMain(true);
                } else {
                    finish();
                }
                break;

            case R.id.centerButton:
                analyticsEvent("CropScreen", "Clicked", "To-Home");
                popToMain();
                break;
        }
    }

    // Internal Methods
    protected void initImageView() {
        // Resets position, rotation and flip; the bitmap must already be loaded and the view laid
        // out.
        Log.d(getClass().getSimpleName(), "initImageView");

        //Reset flags
        imageFlipped = false;
        imageRotation = 0.0f;
        imageX = 0.0f;
        imageY = 0.0f;

        bitmapWidth = imageBitmap.getWidth();
        bitmapHeight = imageBitmap.getHeight();
        imageViewWidth = editImageView.getWidth();
        imageViewHeight = editImageView.getHeight();

        Log.d(getClass().getSimpleName(), " Bitmap Size: (" + bitmapWidth + " x " + bitmapHeight + ")");
        Log.d(getClass().getSimpleName(), " ImageView Size: (" + imageViewWidth + " x " + imageViewHeight + ")");
        // The scale is the short side over the long side. For example, an 800x600 bitmap gives
        // 0.75 and is drawn at 1/0.75, about 1.33 times. If the view fits the long side across the
        // square, this makes the short side span it too.
        if (bitmapWidth >= bitmapHeight) {
            imageScale = bitmapHeight / bitmapWidth;
        } else {
            imageScale = bitmapWidth / bitmapHeight;
        }
        imageScaleInitial = imageScale;
        // The max of 4 times the initial value lets the user zoom out to a quarter of the starting
        // size. The min of 0.1 allows up to 10 times magnification.
        imageScaleMax = imageScale * 4.0f;
        imageScaleMin = 0.1f;

        // Disable undo button
        setUndoButtonEnabled(false, false);

        // Load the matrix
        updateImageMatrix();

        // Refresh and transforms (mainly the scale)
        refreshImageTransforms();
    }

    private void setUndoButtonEnabled(boolean enabled, boolean animate) {
        Log.d(getClass().getSimpleName(), "setUndoButtonEnabled(" + enabled + ", " + animate + ")");
        // Acts only on a change of state, so repeated calls during a drag start no new animation.
        // fillAfter keeps the final alpha of 0.3 or 1.0, and a duration of 0 applies it instantly.
        if (enabled && !undoButtonEnabled) {
            undoButtonEnabled = enabled;
            Log.d(getClass().getSimpleName(), " undoButton enable");
            AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
            anim.setDuration(animate ? 300 : 0);
            anim.setFillAfter(true);
            undoButton.startAnimation(anim);
        } else if (!enabled && undoButtonEnabled) {
            undoButtonEnabled = enabled;
            Log.d(getClass().getSimpleName(), " undoButton disable");
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.3f);
            anim.setDuration(animate ? 300 : 0);
            anim.setFillAfter(true);
            undoButton.startAnimation(anim);
        }
    }

    // Assumes imageMatrix was loaded before scale/rotation/translation were ever touched
    protected void updateImageMatrix() {
        Log.d(this.getClass().getSimpleName(), "updateImage");
        // Get the default matrix if we don't have one yet
        if (imageMatrix == null) {
            imageMatrix = new float[9];
            editImageView.getImageMatrix().getValues(imageMatrix);
        }

        // Create the new matrix
        Matrix matrix = new Matrix();
        // Rebuilt from the cached original on each call, so only imageFlipped decides the mirror.
        // Scaling x by -1 about the view centre mirrors the image left to right. setImageMatrix
        // only takes effect with the MATRIX scale type.
        matrix.setValues(imageMatrix);

        // Flip the matrix
        matrix.postScale(imageFlipped ? -1 : 1, 1, editImageView.getWidth() / 2, editImageView.getHeight() / 2);

        // Apply the matrix
        editImageView.setScaleType(ImageView.ScaleType.MATRIX);
        editImageView.setImageMatrix(matrix);
    }

    protected void refreshImageTransforms() {
        Log.d(this.getClass().getSimpleName(), "refreshImageTransforms Position:(" + imageX + " x " + imageY + ") Scale:" + imageScale + " Rotation:" + imageRotation);

        // Get center
        float centerX = editImageView.getWidth() / 2;
        // getWidth() / 2 is integer division, so an odd width puts the pivot half a pixel left of
        // true centre.
        float centerY = editImageView.getHeight() / 2;

        // Setup Translate
        TranslateAnimation translateAnimation = new TranslateAnimation(imageX, imageX, imageY, imageY);

        // Setup Scale
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f / imageScale, 1.0f / imageScale, 1.0f / imageScale, 1.0f / imageScale, centerX, centerY);

        // Setup Rotation
        RotateAnimation rotateAnimation = new RotateAnimation(imageRotation, imageRotation, centerX, centerY);

        // Add to animation set
        AnimationSet animations = new AnimationSet(true);
        animations.addAnimation(translateAnimation);
        animations.addAnimation(scaleAnimation);
        animations.addAnimation(rotateAnimation);
        // Each animation has equal start and end values and the set lasts 0 ms with fillAfter, so
        // the view jumps to the stored state and is held there. This is how gesture changes appear
        // without delay.
        animations.setDuration(0);
        animations.setFillAfter(true);
        editImageView.startAnimation(animations);
    }

    protected void animateImageTransforms(float newImageX, float newImageY, float newImageScale, float newImageRotation) {
        Log.d(this.getClass().getSimpleName(), "animateImageTransforms Position:(" + newImageX + " x " + newImageY + ") Scale:" + newImageScale + " Rotation:" + newImageRotation);

        // Get center
        float centerX = editImageView.getWidth() / 2;
        float centerY = editImageView.getHeight() / 2;

        // Setup Translate
        TranslateAnimation translateAnimation = new TranslateAnimation(imageX, newImageX, imageY, newImageY);
        // Each field is read as the start value before it is overwritten with the target. The
        // fields therefore hold the end state as soon as the 300 ms animation begins, and a
        // gesture during it continues from the target.
        imageX = newImageX;
        imageY = newImageY;

        // Setup Scale
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f / imageScale, 1.0f / newImageScale, 1.0f / imageScale, 1.0f / newImageScale, centerX, centerY);
        imageScale = newImageScale;

        // Setup Rotation
        RotateAnimation rotateAnimation = new RotateAnimation(imageRotation, newImageRotation, centerX, centerY);
        imageRotation = newImageRotation;

        // Add to animation set
        AnimationSet animations = new AnimationSet(true);
        animations.addAnimation(translateAnimation);
        animations.addAnimation(scaleAnimation);
        animations.addAnimation(rotateAnimation);
        animations.setDuration(300);
        animations.setFillAfter(true);
        editImageView.startAnimation(animations);
    }

    protected void cropImage() {
        // RGB_565 stores no alpha, so the background drawn first fills whatever the transformed
        // image leaves uncovered.
        PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);

        // Create a new bitmap
        Bitmap b = Bitmap.createBitmap(editImageView.getWidth(), editImageView.getHeight(), Bitmap.Config.RGB_565);
        // Create canvas for the bitmap
        Canvas canvas = new Canvas(b);
        // Draw the background onto the bitmap
        View bg = findViewById(R.id.cropBackground);
        // View.draw does not apply the view's own running animation, because its parent does that.
        // The same scale, rotation and translation are therefore replayed on the canvas to capture
        // what the user sees. The flip lives in the image matrix, which draw does use. Translating
        // last means imageX and imageY are in the scaled, rotated frame.
        bg.draw(canvas);

        // Apply scale
        canvas.scale(1.0f / imageScale, 1.0f / imageScale, editImageView.getWidth() / 2, editImageView.getHeight() / 2);

        // Apply rotation
        canvas.rotate(imageRotation, editImageView.getWidth() / 2, editImageView.getHeight() / 2);

        // Apply translation
        canvas.translate(imageX, imageY);

        // Draw the view into the bitmap
        editImageView.draw(canvas);

        // Save the bitmap back in the singleton
        pokeSingleton.setBitmapCropped(b);
    }

    // Touch Events
    public void registerForTouchEvents() {
        // Captured so the anonymous listeners can forward to this activity's onScroll and onScale.
        final CropActivity activity = this;

        // Zero the number of pointers active
        numPointersActive = 0;

        // Create event detectors
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dist_x, float dist_y) {
                return activity.onScroll(e1, e2, dist_x, dist_y);
            }
        });

        mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return activity.onScale(detector);
            }
        });

        // This activity is the rotation listener and receives OnRotation callbacks.
        rotationDetector = new RotationGestureDetector(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        // The count is updated before the detectors see the event, so their callbacks are gated on
        // the state that includes it. A third finger leaves the count at 2, and lifting any one of
        // several fingers sets it to 1.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d(getClass().getSimpleName(), "Action was DOWN");
                numPointersActive = 1;
                break;

            case MotionEvent.ACTION_UP:
                Log.d(getClass().getSimpleName(), "Action was UP");
                numPointersActive = 0;
                break;

            case MotionEvent.ACTION_CANCEL:
                Log.d(getClass().getSimpleName(), "Action was CANCEL");
                numPointersActive = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d(getClass().getSimpleName(), "Action was POINTER DOWN");
                numPointersActive = 2;
                imageRotationChange = 0.0f;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                Log.d(getClass().getSimpleName(), "Action was POINTER UP");
                numPointersActive = 1;
                break;
        }

        mScaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // The rotation detector gets every event; OnRotation itself is not gated by the finger
        // count.
        rotationDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dist_x, float dist_y) {
        // Pans only with one finger, so a pinch does not also drag the image.
        if (numPointersActive == 1) {
            Log.d(getClass().getSimpleName(), "Translate Changing: (" + dist_x + " x " + dist_y + ") Rotation: " + imageRotation);

            // Rotate the scroll distance into the image's rotated frame
            double a = imageRotation % 360.0f;
            // Brings the angle into a single turn before the trigonometry.
            if (a > 180.0) {
                a = a - 360.0f;
            }
            a = Math.toRadians(a);
            // Rotates the finger movement by minus imageRotation into the frame that cropImage
            // translates in. For example, at 90 degrees a delta of (10, 0) becomes (0, -10).
            double actual_dist_x = (dist_x * Math.cos(a)) + (dist_y * Math.sin(a));
            double actual_dist_y = (dist_y * Math.cos(a)) - (dist_x * Math.sin(a));

            // GestureDetector reports distance as the previous position minus the current one, so
            // the factor -1 makes the image follow the finger. The factor imageScale cancels the
            // 1/imageScale drawing scale: at 0.5, a 20 px move shifts imageX by 10, which is drawn
            // as 20 px.
            float newImageX = imageX + (-1.0f * imageScale * (float) actual_dist_x);
            float newImageY = imageY + (-1.0f * imageScale * (float) actual_dist_y);
            setTranslate(newImageX, newImageY);
        }

        return true;
    }

    public void setTranslate(float newImageX, float newImageY) {
        Log.d(this.getClass().getSimpleName(), "setTranslate(" + newImageX + ", " + newImageY + ")");
        imageX = newImageX;
        imageY = newImageY;
        refreshImageTransforms();

        // Enable Undo Button
        setUndoButtonEnabled(true, true);
    }

    protected boolean onScale(ScaleGestureDetector detector) {
        if ((numPointersActive == 2) && (detector != null)) {
            // Spreading the fingers gives a factor above 1, which shrinks imageScale and enlarges
            // the image. For example, 0.75 / 1.25 = 0.6, drawn at about 1.67 times.
            float newScale = imageScale * (1.0f / detector.getScaleFactor());
            setScale(newScale);
        }
        return true;
    }

    public void setScale(float newImageScale) {
        Log.d(this.getClass().getSimpleName(), "setScale(" + newImageScale + ")");
        imageScale = newImageScale;
        // Clamped so a pinch cannot zoom past the limits set in initImageView.
        if (imageScale < imageScaleMin) {
            imageScale = imageScaleMin;
        } else if (imageScale > imageScaleMax) {
            imageScale = imageScaleMax;
        }
        refreshImageTransforms();

        // Enable Undo Button
        setUndoButtonEnabled(true, true);
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
        float angle = rotationDetector.getAngle();

        // Apply the change in angle since the last rotation event
        Log.d(this.getClass().getSimpleName(), "Rotation Change: " + (imageRotationChange - angle));
        // Applies only the change since the previous event. If the last angle was 10 and this one
        // is 15, rotation drops by 5.
        float newImageRotation = this.imageRotation + imageRotationChange - angle;
        imageRotationChange = angle;
        setRotation(newImageRotation);
    }

    public void setRotation(float newImageRotation) {
        Log.d(this.getClass().getSimpleName(), "setRotation(" + newImageRotation + ")");
        // Not wrapped into one turn, matching the rotate button's accumulating values.
        imageRotation = newImageRotation;
        refreshImageTransforms();

        // Enable Undo Button
        setUndoButtonEnabled(true, true);
    }
}
