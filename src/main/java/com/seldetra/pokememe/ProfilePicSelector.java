package com.seldetra.pokememe;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.seldetra.pokememe.horz_view.ImageViewChild;

/**
 * Every cell in the list menu executes this class
 * Re-usable List cell that builds itself from a passed in string and taps into the parent activity
 * Represents a single cell in the profile pic list menu
 * <p/>
 * Takes in a title string
 * <p/>
 * TODO: cleanup flow, move highlight into onClick, etc. OO design
 */


public class ProfilePicSelector  extends ImageViewChild implements View.OnClickListener {

    /**
     * This is the list position, set in configureView. The value 0 marks the "no overlay" cell.
     */
    int index;

    ProfilePicActivity activity;

    private TextView cellTextView;
    private View topLine, bottomLine;
    String overlayText;

    //constructor with the overlay string
    ProfilePicSelector(String text, ProfilePicActivity act) {
        super();
        overlayText = text;
        activity = act;
    }

    @Override
    public void configureView(View base, int idx){

        // This is set on every bind. onClick relies on it to tell the no-overlay cell apart from
        // the others.
        index = idx;

        cellTextView = (TextView) base.findViewById(R.id.cellTextView);
        cellTextView.setText(Html.fromHtml(overlayText.replace("\u2122", "<small>\u2122</small>")));//shrink the trademark sign
        cellTextView.setOnClickListener(this);

        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/UniSansHeavyItalic.otf");
        cellTextView.setTypeface(myTypeface);

        topLine = base.findViewById(R.id.profilepic_cell_top_line);
        bottomLine = base.findViewById(R.id.profilepic_cell_bottom_line);

    }


    @Override
    public void onClick(View v) {
        //load text into profilePicTextView to display over image

        //first cell means no overlay selected
        if( index == 0 ){
            // Index 0 sends an empty string whatever its own text is, which clears the caption on
            // the image.
            activity.setProfilePicText("",index);
        } else {
            activity.setProfilePicText(overlayText,index);
        }

        //blink highlight on selection
        highlightBackground();
        // The handler is bound to the thread handling the click, so the fade-out runs there 100 ms
        // after the tap.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                removeHighlightBackground();
            }
        }, 100);
    }

    //Actively modify TextView cell objects
    @Override
    public void setSelected(boolean selected){
        // The null checks cover calls that arrive before configureView has bound this cell's
        // views.
        if( selected ) {
            if (cellTextView != null) {
                cellTextView.setTextColor(activity.getResources().getColor(R.color.black));
            }
            if( topLine != null ){
                topLine.setBackgroundColor(activity.getResources().getColor(R.color.selectionBlue));
            }
            if( bottomLine != null ){
                bottomLine.setBackgroundColor(activity.getResources().getColor(R.color.selectionBlue));
            }
        } else {
            if (cellTextView != null) {
                cellTextView.setTextColor(activity.getResources().getColor(R.color.mediumGray));
            }
            if( topLine != null ){
                topLine.setBackgroundColor(activity.getResources().getColor(R.color.mediumGray));
            }
            if( bottomLine != null ){
                bottomLine.setBackgroundColor(activity.getResources().getColor(R.color.mediumGray));
            }
        }
    }

    //immediate, nice fade
    private void highlightBackground(){
        //animated highlight
        int colorFrom = activity.getResources().getColor(R.color.clear);//clear
        int colorTo   = activity.getResources().getColor(R.color.selectionBlue);//selectionBlue

        // ArgbEvaluator interpolates each color channel separately, so the fade passes through
        // blended colors rather than stepping through raw integer values.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(250);//.25 seconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The animated value is a packed ARGB int, boxed as an Integer.
                cellTextView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        colorAnimation.start();
    }

    //cleanly fade out the highlighted cell
    private void removeHighlightBackground(){
        //animated highlight
        int colorFrom = activity.getResources().getColor(R.color.selectionBlue);
        int colorTo   = activity.getResources().getColor(R.color.clear);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(250);//.25 seconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                cellTextView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        colorAnimation.start();
    }

}
