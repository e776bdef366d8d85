/*
 * Binds one caption choice to a cell view and reports taps on it to CaptionActivity. configureView
 * wires and styles the cell's button and stores the cell's index. A tap passes that index to the
 * activity and briefly fades the button background to blue and back. setSelected recolours the
 * text and the two divider lines to mark the chosen cell.
 */
package com.seldetra.pokememe;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldetra.pokememe.horz_view.ImageViewChild;

public class CaptionSelector extends ImageViewChild implements View.OnClickListener {

    /**
     * Package-visible and set only by the constructor; no method in this class reads it.
     */
    TextView destinationTextView;
    private Button button;
    private String caption;
    /**
     * Set by configureView, not the constructor, so it stays 0 until the first bind and each later
     * bind overwrites it with the newest index.
     */
    private int index;
    private View topLine;
    private View bottomLine;
    private CaptionActivity captionActivity;

    CaptionSelector(TextView outputTextView, String customCaption, CaptionActivity capAct) {
        destinationTextView = outputTextView;
        caption = customCaption;
        captionActivity = capAct;
    }

    @Override
    public void configureView(View v, int index) {

        button = (Button) v.findViewById(R.id.caption_cell_button);
        button.setOnClickListener(this);
        button.setAllCaps(false); // Disable automatic "Caps Lock"
        // The font is loaded from the assets again on every bind; it is not cached between cells.
        Typeface myTypeface = Typeface.createFromAsset(captionActivity.getAssets(), "fonts/Pokemon GB.ttf");
        button.setTypeface(myTypeface);

        // Set Button
        button.setText(caption);
        this.index = index;

        topLine = v.findViewById(R.id.caption_cell_top_line);
        bottomLine = v.findViewById(R.id.caption_cell_bottom_line);
    }

    @Override
    public void onClick(View v) {
        // The activity receives the index before any animation starts; the colour flash below
        // changes no selection state.
        captionActivity.setSelectedCaptionIndex(this.index);
        highlightBackground();

        // A Handler built with no Looper argument uses the current thread's Looper, and onClick
        // runs on the UI thread, so the fade-out also runs there and may touch the button. It is
        // queued 100 ms after the click, while the 250 ms fade-in is still running.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                removeHighlightBackground();
            }
        }, 100);
    }

    @Override
    public void setSelected(boolean selected) {
        // The button and both lines stay null until configureView has run, so each is checked
        // before use. Selected means black text with selectionBlue lines; unselected turns all
        // three mediumGray.
        if (selected) {
            if (button != null) {
                button.setTextColor(captionActivity.getResources().getColor(R.color.black));
            }
            if (topLine != null) {
                topLine.setBackgroundColor(captionActivity.getResources().getColor(R.color.selectionBlue));
            }
            if (bottomLine != null) {
                bottomLine.setBackgroundColor(captionActivity.getResources().getColor(R.color.selectionBlue));
            }
        } else {
            if (button != null) {
                button.setTextColor(captionActivity.getResources().getColor(R.color.mediumGray));
            }
            if (topLine != null) {
                topLine.setBackgroundColor(captionActivity.getResources().getColor(R.color.mediumGray));
            }
            if (bottomLine != null) {
                bottomLine.setBackgroundColor(captionActivity.getResources().getColor(R.color.mediumGray));
            }
        }
    }

    // Internal Methods
    private void highlightBackground() {
        int colorFrom = captionActivity.getResources().getColor(R.color.clear);
        int colorTo = captionActivity.getResources().getColor(R.color.selectionBlue);
        // ArgbEvaluator blends each channel, alpha included, from the clear colour to
        // selectionBlue over 250 ms. Each frame writes the blended int straight into the button
        // background.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(250); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                button.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    /**
     * Mirrors highlightBackground with the same 250 ms length but the colours swapped, so the
     * button ends on the clear colour.
     */
    private void removeHighlightBackground() {
        int colorFrom = captionActivity.getResources().getColor(R.color.selectionBlue);
        int colorTo = captionActivity.getResources().getColor(R.color.clear);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(250); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                button.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }
}
