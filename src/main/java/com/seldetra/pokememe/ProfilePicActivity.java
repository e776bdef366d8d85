/*
 * Lets the user pick a localized caption to overlay on the cropped image, then saves the result
 * and opens the save/share screen. onCreate builds one selector cell per string from a
 * language-specific array and shows them in a vertical list. Tapping a cell calls back into
 * setProfilePicText, which restyles the caption view shown over the image. onResume pulls the
 * cropped bitmap from PokeSingleton, and onStop drops it. The save tab renders the caption view
 * into a bitmap, hands it to the singleton, then stores the final image both in the media store
 * and in a file that SaveShareActivity reads.
 */
package com.seldetra.pokememe;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldetra.pokememe.horz_view.ImageViewAdapter;

/**
 * Activity that allows users to select a localized profile pic text overlay.
 * <p/>
 * Saves the resulting photo to the device and moves on to the save/share screen.
 * <p/>
 */


public class ProfilePicActivity extends PokeActivity {

    public static final String IMG_NAME = "profile_pic";

    private Uri originalImageUri = null;

    String loadAltered = null;

    private ProfilePicSelector[] ppCells;
    private String[] ppStrings;
    private RecyclerView profilePicRecyclerView;
    private TextView profilePicTextView;
    /**
     * Cached between onResume calls; onStop clears it so the next resume fetches it again from the
     * singleton.
     */
    private Bitmap imageBitmap = null;

    /**
     * Guards the save tab against repeated taps; set on the first tap and cleared only in
     * onResume.
     */
    boolean loadingActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_pic_activity);

        editImageView = (ImageView) findViewById(R.id.editProfilePicImageView);
        ViewGroup.LayoutParams params = editImageView.getLayoutParams();
        if( params != null ){
            try {
                // Width and height both take the screen width, making the preview square. Any
                // exception is logged and the layout is left as inflated.
                params.width = getScreenSize().x;
                params.height = getScreenSize().x;
                editImageView.setLayoutParams(params);
            } catch(Exception ex){
                Log.e(this.getLocalClassName(),"LayoutParams null" + ex.getMessage());
            }
        }

        profilePicTextView = (TextView)findViewById(R.id.profilePicText);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/UniSansHeavyItalic.otf");
        profilePicTextView.setTypeface(myTypeface);

        //--------------- Init the data
        String languageCodeISO = Resources.getSystem().getConfiguration().locale.getLanguage().toLowerCase();

        // English is the fallback, so any language other than the five listed still gets a caption
        // list.
        int arrayCode = R.array.profilepic_en;//default
        switch (languageCodeISO) {
            case "en":
                arrayCode = R.array.profilepic_en;
                break;
            case "es":
                arrayCode = R.array.profilepic_es;
                break;
            case "fr":
                arrayCode = R.array.profilepic_fr;
                break;
            case "de":
                arrayCode = R.array.profilepic_de;
                break;
            case "it":
                arrayCode = R.array.profilepic_it;
                break;
            default:
                logE("CaptionActivity unknown ISO code encountered (" + languageCodeISO + ")");
                break;
        }

        logE("ProfilePicAct Loading Array for: " + languageCodeISO.toUpperCase());

        // The order of this array sets the cell order and each cell's index. Index 0 is the "no
        // overlay" cell in ProfilePicSelector.
        ppStrings = this.getResources().getStringArray(arrayCode);
        if( ppStrings != null ) {
            // If the array is empty, no cells are built and ppCells stays null when it is handed
            // to the adapter below.
            if( ppStrings.length > 0 ) {
                ppCells = new ProfilePicSelector[ppStrings.length];// TODO: MOVE THIS TO A SINGLETON
                for (int i = 0; i < ppStrings.length; i++) {
                    ppCells[i] = new ProfilePicSelector(ppStrings[i],this);
                }
            }//length
        }//ppstrings array null

        profilePicRecyclerView = (RecyclerView)findViewById(R.id.captionSelectRecyclerView);
        profilePicRecyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        profilePicRecyclerView.setLayoutManager(llm);

        ImageViewAdapter adapter = new ImageViewAdapter(ppCells,R.layout.profile_pic_selector);
        profilePicRecyclerView.setAdapter(adapter);
        //--------------- Ends Init the data


        bottomBar = findViewById(R.id.cropProfileBottomBar);
        bottomBar.setVisibility(View.VISIBLE);

        cropTab = (ImageButton)findViewById(R.id.profileCropTabGlobal);
        cropTab.setEnabled(true);
        cropTab.setOnClickListener(this);

        profileCaptionTab = (ImageButton)findViewById(R.id.profileCaptionTabGlobal);
        profileCaptionTab.setEnabled(true);
        // Marked selected to show the current step, but it gets no click listener.
        profileCaptionTab.setSelected(true);

        saveTab = (ImageButton)findViewById(R.id.profileSaveTabGlobal);
        saveTab.setEnabled(true);
        saveTab.setOnClickListener(this);

        //configure header
        headerBackButton.setImageResource(R.drawable.header_back);//back button
        // Hidden because this screen moves forward through the save tab, not the header.
        headerNextButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume(){
        super.onResume();

        analyticsScreenView("ProfilePic");

        // Re-enables the save tab after returning from the share screen.
        loadingActivity = false;
        PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);

        if( imageBitmap == null ){
            imageBitmap = pokeSingleton.getBitmapCroppedWithPokeOverlay();
        }

        // With no cropped bitmap there is nothing to caption, so the user is sent back to the main
        // screen.
        if( imageBitmap != null ){
            Log.d("ProfilePic", "Source Bitmap Loaded");
            editImageView.setImageBitmap(imageBitmap);
        } else {
            Log.e("ProfilePic", "Source Bitmap failed to load");
            popToMain(false);
        }

    }


    @Override
    public void onStop(){
        super.onStop();
        editImageView.setImageDrawable(null);//def needs this for memoryMgmnt
        // Drops the reference so the bitmap is not held while stopped; onResume reloads it.
        imageBitmap = null;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Going back to crop just finishes this activity.
            case R.id.profileCropTabGlobal:
                analyticsEvent("Profile-Editor","Clicked","To-Crop");
                finish();
                break;
            case R.id.profileSaveTabGlobal:
            {
                if( loadingActivity ){
                    logV("Blocking click on already loading activity");
                    break;
                }
                loadingActivity = true;

                // Logs an empty string if no cell has been tapped yet.
                analyticsEvent("Profile-Editor","Selected",selectedProfileText);
                analyticsEvent("Profile-Editor","Clicked","To-Share");

                PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);

                //get the view text into bitmap format
                Bitmap top_text_tag = pokeSingleton.createBitmapFromView(profilePicTextView);
                // The caption bitmap is stored in the singleton before the final bitmap is
                // requested on the next step.
                pokeSingleton.setBitmapCaption(top_text_tag);

                Bitmap resultBitmap = pokeSingleton.getBitmapFinal_ProfilePic();

                //store full bitmap to device
                logV("Saving profile picture photo \"" + getString(R.string.DevicePhotoSave_Title) + "\" to device.");
                // insertImage returns the new content URI as a string, or null if the store
                // refused it; the result is only logged.
                String devicePhotoSaveResult = MediaStore.Images.Media.insertImage(getContentResolver(), resultBitmap, getString(R.string.DevicePhotoSave_Title), getString(R.string.DevicePhotoSave_Description));
                logV(" Complete: " + devicePhotoSaveResult);
                // The toast is shown whatever the insert returned.
                showSavedToast();

                //store to file for the share screen
                pokeSingleton.storeBitmapToFile(SaveShareActivity.IMG_NAME,resultBitmap,true);

                //segue to the save/share activity
                Intent segueToSaveIntent = new Intent(getApplicationContext(),SaveShareActivity.class);
                // SaveShareActivity loads the file stored under its IMG_NAME in its own onResume,
                // so the file must be written before this call.
                startActivity(segueToSaveIntent);
                break;
            }
            // The header back button behaves like the crop tab.
            case R.id.leftButton:
                analyticsEvent("Profile-Editor","Clicked","To-Crop");
                finish();//back a step
                break;
            case R.id.centerButton:
                analyticsEvent("Profile-Editor","Clicked","To-Home");
                popToMain();
                break;
        }
    }

    //hack, redesign later
    //stores this caption locally so that analytics are best
    String selectedProfileText = "";
    //called from list view item selection
    public void setProfilePicText(String proPicText,int index ){
        //set text
        selectedProfileText = proPicText;
        // Long captions get a smaller font: a 21-character caption is drawn at 38sp, while one of
        // exactly 20 characters stays at 42sp.
        if( proPicText.length() > 20 ){
            profilePicTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,38f);//reduce size
        } else {
            profilePicTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,42f);//set standard
        }
        //superscript the trademark sign and keep line breaks
        profilePicTextView.setText(Html.fromHtml( proPicText.replace("\u2122","<sup><small>\u2122</small></sup>").replace("\n", "<br>") ));

        // Gives one quick 1.1x pulse over 100 ms, without repeating, to both the image and the
        // caption.
        animateViewToScaleWithDurationAndRepeats(editImageView,1.1f,100,false);
        animateViewToScaleWithDurationAndRepeats(profilePicTextView,1.1f,100,false);

        ImageViewAdapter adapter = (ImageViewAdapter)profilePicRecyclerView.getAdapter();
        // Sends the tapped index to the adapter so the list's selection follows the chosen
        // caption.
        adapter.setSelectedCell(index);
    }
}
