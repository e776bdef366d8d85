/*
 * Final editing screen: it takes the cropped, filtered and captioned image and optionally lays a
 * coloured frame over it. On save it writes the result to the device's media store and to a
 * private file, then opens SaveShareActivity. onResume loads that image plus a square thumbnail
 * shared by every FrameSelector cell, then reapplies the frame id held in
 * PokeSingleton.bitmapFrameID through setSelectedFrame. setSelectedFrame builds imageBitmapResult
 * and resizes the preview to the frame's height-to-width ratio, kept in curRatio and passed on as
 * the "image_ratio" extra. onStop recycles the thumbnail and result and nulls the source, so the
 * next onResume rebuilds all three.
 */
package com.seldetra.pokememe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.seldetra.pokememe.horz_view.ImageViewAdapter;
import com.seldetra.pokememe.horz_view.RecyclerViewDivider;

public class FrameActivity extends PokeActivity {
    public static final String IMG_NAME = "frame";
    /**
     * Cell order: positions from FrameSelector index into this array, and entry 0 (-1, "None") is
     * the fallback in selectAndSetCurrentFrame.
     */
    FrameSelector[] frames;
    String loadAltered = null;
    boolean loadingActivity = false;
    /**
     * Preview height divided by width, where 1.0 is square. It is kept so onResume can reapply it
     * and the save step can hand it to the share screen.
     */
    float curRatio = 1.0f;

    ImageViewAdapter viewAdapter = null;
    String selectedFrameName = "None";

    /**
     * imageBitmap is the unframed source and imageBitmapThumb its version sized by PokeSingleton
     * to FrameSelector.frameImageWidth on both sides. imageBitmapResult is what gets saved: either
     * imageBitmap itself or a new framed bitmap.
     */
    public Bitmap imageBitmap = null;
    public Bitmap imageBitmapThumb = null;
    public Bitmap imageBitmapResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show the main interface contents
        setContentView(R.layout.frame_activity);

        PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);
        // A new instance starts at -1, the id of the "None" entry.
        pokeSingleton.bitmapFrameID = -1;

        // Update the imageview so its draw area is the entire width of the screen
        // and remains square

        editImageView = ((ImageView) findViewById(R.id.editFrameImageView));

        ViewGroup.LayoutParams params = editImageView.getLayoutParams();
        if(params != null) {
            try {
                params.width = getScreenSize().x;
                params.height = getScreenSize().x;
                editImageView.setLayoutParams(params);
            } catch (Exception ex) {
                Log.e(getLocalClassName(), "LayoutParams null" + ex.getMessage());
            }
        }

        cropTab = ((ImageButton) this.findViewById(R.id.cropTabGlobal));
        // Crop and filter can't be reached from here; the caption tab is the way back.
        cropTab.setEnabled(false);

        filterTab = ((ImageButton) this.findViewById(R.id.filterTabGlobal));
        filterTab.setEnabled(false);

        captionTab = ((ImageButton) this.findViewById(R.id.captionTabGlobal));
        captionTab.setOnClickListener(this);

        frameTab = ((ImageButton) this.findViewById(R.id.frameTabGlobal));
        frameTab.setImageResource(R.drawable.frame_selected);

        saveTab = ((ImageButton) this.findViewById(R.id.saveTabGlobal));
        saveTab.setOnClickListener(this);

        // setup the frame selectors (-1 means no frame)
        frames = new FrameSelector[] {
                new FrameSelector(-1, "None", this),
                new FrameSelector(R.drawable.frame_20_black, "Black", this),
                new FrameSelector(R.drawable.frame_20_red, "Red", this),
                new FrameSelector(R.drawable.frame_20_blue, "Blue", this),
                new FrameSelector(R.drawable.frame_20_green, "Green", this),
                new FrameSelector(R.drawable.frame_20_yellow, "Yellow", this),
                new FrameSelector(R.drawable.frame_20_white, "White", this),
        };

        RecyclerView rcv = (RecyclerView)this.findViewById(R.id.framesListView);
        rcv.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rcv.setLayoutManager(llm);
        rcv.addItemDecoration(new RecyclerViewDivider(null));

        // create rv adapter and attach to the id
        viewAdapter = new ImageViewAdapter(frames, R.layout.frame_select);
        rcv.setAdapter(viewAdapter);

        // Setup the close button
        headerBackButton.setImageResource(R.drawable.header_close);
        headerNextButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewAdapter.onResume();
        analyticsScreenView("Frames");

        loadingActivity = false;

        // Load the cropped and filtered image to display
        PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);

        if (imageBitmap == null){
            Log.v("SelectorActivity", "Loading Source Bitmap with Filter");
            imageBitmap = pokeSingleton.getBitmapCroppedWithFilterAndCaption();
            // Source and thumbnail are loaded together, and both are cleared together in onStop.
            imageBitmapThumb = pokeSingleton.createResizedBitmap(imageBitmap, FrameSelector.frameImageWidth, FrameSelector.frameImageWidth);
        }

        if (imageBitmap != null){
            Log.d("FilterActivity", "Source Bitmap Loaded");

            // Both paths of selectAndSetCurrentFrame call setSelectedFrame, so the result is
            // rebuilt on every resume after onStop recycled it.
            selectAndSetCurrentFrame();
            alterImageViewRatio(curRatio);

        } else {
            Log.e("FilterActivity", "Source Bitmap failed to load");
            popToMain(false);
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        editImageView.setImageDrawable(null);
        imageBitmap = null;
        // Recycling frees the pixel memory at once, and nulling the field keeps the recycled
        // bitmap from being used again.
        if (imageBitmapThumb != null) {
            imageBitmapThumb.recycle();
            imageBitmapThumb = null;
        }
        if (imageBitmapResult != null) {
            imageBitmapResult.recycle();
            imageBitmapResult = null;
        }
        viewAdapter.onStop();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.captionTabGlobal:
                // return to caption activity
                analyticsEvent("Frames", "Clicked", "To-Caption");
                this.finish();
                break;
            case R.id.saveTabGlobal:
                // Guards against saving and launching twice; loadingActivity resets in onResume.
                if (loadingActivity) {
                    this.logV("Blocking click on already loading activity");
                } else {
                    loadingActivity = true;

                    // log the interaction
                    analyticsEvent("Frames", "Selected", selectedFrameName);
                    analyticsEvent("Frames", "Clicked", "To-Share");

                    // Save photo to picture library
                    PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);

                    logV("Saving cpation photo \"" + getString(R.string.DevicePhotoSave_Title) + "\" to device.");
                    // insertImage returns the new image's content URI as a string, or null if the
                    // insert failed. The value is only logged and the flow continues either way.
                    String devicePhotoSaveResult = MediaStore.Images.Media.insertImage(getContentResolver(), imageBitmapResult, getString(R.string.DevicePhotoSave_Title), getString(R.string.DevicePhotoSave_Description));
                    logV(" Complete: " + devicePhotoSaveResult);
                    showSavedToast();

                    // Save to private dir
                    pokeSingleton.storeBitmapToFile(SaveShareActivity.IMG_NAME, imageBitmapResult, true);

                    // Continue to the share/save activity
                    Intent segueToSaveIntent = new Intent(getApplicationContext(), SaveShareActivity.class);
                    segueToSaveIntent.putExtra("image_ratio", curRatio);
                    this.startActivity(segueToSaveIntent);
                }

                break;
            case R.id.leftButton:
                analyticsEvent("Frames", "Clicked", "To-Home");
                this.popToMain(true);
                break;
            case R.id.centerButton:
                analyticsEvent("Frames", "Clicked", "To-Home");
                this.popToMain();
                break;
        }
    }

    /**
     * The current height is kept and the width becomes height / ratio, with 0.5 added before the
     * int cast to round. Example: height 1080 and a 1000×1250 frame give ratio 1.25 and width 864.
     * Ratio 1.0 restores the square set in onCreate.
     */
    public void alterImageViewRatio(float ratio) {
        curRatio = ratio;

        // Update the imageview width so it keeps the given ratio relative to its height
        ViewGroup.LayoutParams params = editImageView.getLayoutParams();
        if(params != null) {
            params.width = (int) ((params.height / ratio) + 0.5f);
            editImageView.setLayoutParams(params);
        }
    }

    /**
     * Fades the preview out over 150 ms; it is paired with the fade-in below around each swap of
     * the preview bitmap.
     */
    public void hideEditImageViewAnimated() {
        Animation anim = new AlphaAnimation( 1.0f, 0.0f );
        anim.setDuration(150);
        editImageView.startAnimation(anim);
    }

    public void showEditImageViewAnimated() {
        Animation anim = new AlphaAnimation( 0.0f, 1.0f );
        anim.setDuration(150);
        editImageView.startAnimation(anim);
    }

    /**
     * Finds the cell whose frame id equals the singleton's; if none matches, entry 0 (no frame) is
     * applied.
     */
    public void selectAndSetCurrentFrame(){
        PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);
        for (int i=0; i<frames.length; ++i){
            FrameSelector fs = frames[i];
            if (pokeSingleton.bitmapFrameID == fs.frameImageId){
                setSelectedFrame(i);
                return;
            }
        }
        setSelectedFrame(0);
    }

    /**
     * Called by FrameSelector.onClick with a cell position and by selectAndSetCurrentFrame. Ids of
     * 0 or below, including -1 for "None", take the unframed path.
     */
    public void setSelectedFrame(int index){
        Log.d("FrameActivity", "selectedframe: " + index);
        FrameSelector fs = frames[index];

        // Push down the correct view we're now viewing
        viewAdapter.setSelectedCell(index);

        // Alter our image with the chosen frame
        PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);
        pokeSingleton.bitmapFrameID = fs.frameImageId;

        // store the name for analytics
        selectedFrameName = fs.frameImageName;

        if (pokeSingleton.bitmapFrameID <= 0) {

            // Remove existing frame
            alterImageViewRatio(1.0f);

            hideEditImageViewAnimated();
            // Set the image to use the data from our main image bitmap
            editImageView.setImageBitmap(imageBitmap);
            // With no frame, the result is the source bitmap itself, so saving writes the unframed
            // image.
            imageBitmapResult = imageBitmap;
            showEditImageViewAnimated();
        } else {
            // Add the new frame

            // Get the size of the frame overlay
            BitmapFactory.Options frameSizeOptions = new BitmapFactory.Options();
            // The first pass reads only the frame's pixel dimensions without allocating pixels;
            // these size the canvas and the image area.
            frameSizeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), pokeSingleton.bitmapFrameID, frameSizeOptions);

            // Get the frame overlay as a bitmap
            BitmapFactory.Options alphaOptions = new BitmapFactory.Options();
            // The second pass decodes the pixels as a mutable 16-bit RGB_565 bitmap.
            alphaOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            alphaOptions.inMutable = true;
            Bitmap frameOverlay = BitmapFactory.decodeResource(getResources(), pokeSingleton.bitmapFrameID, alphaOptions);

            // Get a canvas & bitmap (to draw across)
            Bitmap framedBitmap = Bitmap.createBitmap(frameOverlay, 0, 0, frameSizeOptions.outWidth, frameSizeOptions.outHeight, new Matrix(), true);
            Canvas canvas = new Canvas(framedBitmap);

            // Draw the main image onto the canvas, stretched into a square as wide as the frame
            canvas.drawBitmap(imageBitmap, new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight()), new Rect(0, 0, frameSizeOptions.outWidth, frameSizeOptions.outWidth), null);

            // Draw the frame overlay onto the canvas
            canvas.drawBitmap(frameOverlay, new Matrix(), null);

            // Clean the frame overlay from memory
            frameOverlay.recycle();

            // The view takes the frame's ratio, which is also handed on to the share screen
            alterImageViewRatio((float) frameSizeOptions.outHeight / frameSizeOptions.outWidth);

            hideEditImageViewAnimated();
            // set it as our current image
            editImageView.setImageBitmap(framedBitmap);
            imageBitmapResult = framedBitmap;
            showEditImageViewAnimated();
        }
    }
}
