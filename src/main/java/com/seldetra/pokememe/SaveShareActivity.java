package com.seldetra.pokememe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Activity handles sharing to twitter, facebook, instagram, or using system default picker
 * <p/>
 * defines behaviors and onClickListener events for these buttons
 * tags animations here
 * <p/>
 * does NOT currently allow for good twitter functionality.
 */


public class SaveShareActivity extends PokeActivity {

    /**
     * This is the base name of the shared image. ProfilePicActivity writes it and this screen
     * loads it, with ".jpg" appended when building file paths.
     */
    public static final String IMG_NAME = "save_share";

    //App key and secret for Twitter
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    /**
     * These are the package names of the target apps. launchIntentForAppPackage treats a missing
     * launch intent for any of them as "not installed".
     */
    private static final String TWITTER_PACKAGE_ID = "com.twitter.android";
    private static final String INSTAGRAM_PACKAGE_ID = "com.instagram.android";
    private static final String FACEBOOK_PACKAGE_ID = "com.facebook.katana";

    private CallbackManager fbCallbackManager;
    private ShareDialog fbShareDialog;


    private Uri originalImageUri = null;

    private ImageButton firstButton, secondButton, thirdButton, fourthButton;//Main 4 share buttons

    private TextView saveSharePrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_share_activity);

        Intent launchIntent = getIntent();

        editImageView = (ImageView) findViewById(R.id.saveImageView);
        //configure image view
        try {
            ViewGroup.LayoutParams params = editImageView.getLayoutParams();
            if( params != null ) {
                params.width = getScreenSize().x;//force square
                params.height = getScreenSize().x;//force square
                editImageView.setLayoutParams(params);
            }
        } catch(Exception ex){
            Log.e(this.getLocalClassName(),"LayoutParams null" + ex.getMessage());
        }
        if( launchIntent.hasExtra("image_ratio") ) {//resize differently
            //confirm the height is taking up the full space, then modify the width to reflect ratio
            float ratio = launchIntent.getFloatExtra("image_ratio", 1f);
            ViewGroup.LayoutParams params = editImageView.getLayoutParams();
            if( params != null ) {
                // With an image_ratio extra, the width is recomputed from the square height as
                // height / ratio, rounded to nearest. For example, height 1080 and ratio 1.5 give
                // 720.5, which becomes 720.
                params.width = (int) (params.height / ratio + 0.5f);//+.5 for rounding
                editImageView.setLayoutParams(params);
            }
        }

        //configure originalUri based on the saved share image file
        originalImageUri = Uri.fromFile(imagePath(SaveShareActivity.IMG_NAME +".jpg"));

        //pulse the next button checkmark
        headerNextButton.setImageResource(R.drawable.header_check);
        // onResume calls this again with 1.4x and 1000 ms.
        animateViewToScaleWithDurationAndRepeats(headerNextButton,1.2f,750,true);

        firstButton = (ImageButton) findViewById(R.id.firstButton);
        secondButton = (ImageButton) findViewById(R.id.secondButton);
        thirdButton = (ImageButton) findViewById(R.id.thirdButton);
        fourthButton= (ImageButton) findViewById(R.id.fourthButton);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);

        saveSharePrompt = (TextView)findViewById(R.id.saveSharePrompt);
        // Only the exact text "#Pokemon20" inside the localized prompt is bolded. A translation
        // that spells it differently shows it plain.
        saveSharePrompt.setText(Html.fromHtml(getString(R.string.SharingPrompt).replace("#Pokemon20","<strong>#Pokemon20</strong>")));

        //configure header
        headerBackButton.setImageResource(R.drawable.header_back);//back button
        headerNextButton.setBackgroundResource(R.color.clear);
    }

    @Override
    public void onResume(){
        super.onResume();

        analyticsScreenView("Share");

        animateViewToScaleWithDurationAndRepeats(headerNextButton,1.4f,1000,true);

        PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);

        // This is reloaded on every resume because onStop clears the image view.
        Bitmap b =  pokeSingleton.loadBitmapFromFile(IMG_NAME);//retrieve the saved share image

        if( b != null ) {
            Log.d("SaveShareActivity", "Source Bitmap Loaded");
            editImageView.setImageBitmap(b);
        } else {
            Log.e("SaveShareActivity", "Source Bitmap failed to load");
            //pop to main activity
            popToMain(false);
        }
    }


    @Override
    public void onStop(){
        super.onStop();
        editImageView.setImageDrawable(null);//def needs this for memoryMgmnt
    }

    //OnClickListener for save action bar widgets
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                analyticsEvent("ShareScreen","Clicked","Back");
                finish();//back a step
                break;
            case R.id.centerButton:
                analyticsEvent("ShareScreen","Clicked","To-Home");
                popToMain();
                break;
            case R.id.rightButton://checkmark-confirm state
            {
                analyticsEvent("ShareScreen", "Clicked", "Check");
                //alert the user this will pop all the way back down, and ask if they want to save photo first.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog offers three choices. Keep sharing only dismisses it, save opens the
                // system share chooser, and start over returns to the main screen without the
                // confirmation flag.
                builder.setTitle(R.string.ExitAlertTitle);
                builder.setIcon(android.R.drawable.ic_dialog_alert);

                builder.setMessage(R.string.ExitAlertBody);
                builder.setPositiveButton(R.string.ExitAlertKeepSharing, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.setNeutralButton(R.string.ExitAlertSave, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        shareToSystemPicker();
                    }

                });
                builder.setNegativeButton(R.string.ExitAlertStartOver, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        popToMain(false);

                    }
                });

                builder.show();
                break;
            }
            case R.id.firstButton:
                analyticsEvent("ShareScreen","Share","Twitter");
                shareToTwitter();
                break;
            case R.id.secondButton://facebook
               analyticsEvent("ShareScreen","Share","Facebook");
               shareToFacebook();
                break;
            case R.id.thirdButton://instagram
                analyticsEvent("ShareScreen","Share","Instagram");
                shareToInstagram();
                break;
            case R.id.fourthButton://other options
                analyticsEvent("ShareScreen","Share","Other-Options");
                shareToSystemPicker();
                break;
        }
    }

    //automatically open up and share to twitter with text.
    private void shareToTwitter(){
        launchIntentForAppPackage(TWITTER_PACKAGE_ID);
    }
    private void shareToFacebook(){
        launchIntentForAppPackage(FACEBOOK_PACKAGE_ID);
    }
    private void shareToInstagram(){
        launchIntentForAppPackage(INSTAGRAM_PACKAGE_ID);
    }

    //share using system picker, include all intents.
    private void shareToSystemPicker(){

        // Unlike launchIntentForAppPackage, this shares the file URI built in onCreate rather than
        // a new media store entry.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, originalImageUri);
        // A null title leaves the chooser with its default heading.
        startActivity(Intent.createChooser(shareIntent,null));
    }

    //share to a specific package ID, with preloaded Uri resource and posting text
    private void launchIntentForAppPackage(String appPackageID){

        // The launch intent is used only to check that the app is installed. A separate
        // ACTION_SEND intent targeted at the package is what gets sent.
        Intent intent = getPackageManager().getLaunchIntentForPackage(appPackageID);
        if (intent != null) {

            //build the share intent
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage(appPackageID);

            try {
                File f = imagePath(IMG_NAME + ".jpg");//get from filesystem
                // Every share inserts another copy of the file into the media store and attaches
                // the returned content URI. On FileNotFoundException, or when the media store
                // refuses the copy, an alert is shown and the intent still goes out without
                // EXTRA_STREAM.
                String insertedImage = MediaStore.Images.Media.insertImage(getContentResolver(),Uri.fromFile(f).getPath(),"I am Happy","Share happy !");
                if (insertedImage != null) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(insertedImage) );
                } else {
                    showAlertForErrorType(appPackageID,"insertImage = null");
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showAlertForErrorType(appPackageID,e.getMessage());//if something goes wrong, alert.
            }

            shareIntent.setType("image/jpeg");
            // The hashtag goes along as text. Apps that read only the stream ignore it.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#Pokemon20");

            startActivity(shareIntent);

        } else {
            showAlertForErrorType(appPackageID,"Intent = Null (Instagram not installed?)");
        }//intent == null
    }

    //display various messages for errors
    private void showAlertForErrorType(String errorType,String debugInfo)
    {
        debugInfo = " " + debugInfo;

        String alertTitle = "";
        String alertBody = "";

        // The package ID picks the message by substring, e.g. "com.twitter.android" contains
        // "twitter". An ID that matches none of them leaves the title and body empty.
        if( errorType.toLowerCase().contains("twitter") ){
            alertTitle = getString(R.string.TwitterAlertTitle);
            alertBody = getString(R.string.TwitterAlertBody);
        } else if( errorType.toLowerCase().contains("facebook") ){
            alertTitle = getString(R.string.FacebookAlertTitle);
            alertBody = getString(R.string.FacebookAlertBody);
        } else if( errorType.toLowerCase().contains("instagram")){
            alertTitle = getString(R.string.InstagramAlertTitle);
            alertBody = getString(R.string.InstagramAlertBody);
        }

        new AlertDialog.Builder(this)
                .setTitle(alertTitle)
                .setMessage(alertBody)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }//showAlertForErrorType


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //add support to receive from callback
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }//onActivityResult

}
