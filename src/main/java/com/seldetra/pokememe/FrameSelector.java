/*
 * One cell of the frame list. It shows the activity's shared thumbnail with this entry's frame
 * drawable layered over it and toggles a checkmark on selection. Taps are forwarded to
 * FrameActivity.setSelectedFrame with the cell's list position. It holds no bitmap of its own;
 * binding shows whatever FrameActivity.imageBitmapThumb holds at that moment.
 */
package com.seldetra.pokememe;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.seldetra.pokememe.horz_view.ImageViewChild;

public class FrameSelector extends ImageViewChild implements View.OnClickListener {
    /**
     * FrameActivity uses this as both sides of the square cell thumbnail, 192×192.
     */
    public static final int frameImageWidth = 192;
    public static final int frameImageHeight = 240;

    FrameActivity activity;
    ImageButton userImageButton;
    ImageButton frameButton;
    ImageView checkmark;
    int index;

    /**
     * Drawable resource id of the frame, or -1 for the "None" entry; FrameActivity compares it
     * with PokeSingleton.bitmapFrameID.
     */
    int frameImageId;
    String frameImageName;

    FrameSelector(int imageId, String imageName, FrameActivity frameActivity){
        frameImageId = imageId;
        frameImageName = imageName;
        activity = frameActivity;
    }

    @Override
    public void configureView(View view, int position){
        index = position;

        userImageButton = (ImageButton) view.findViewById(R.id.user_image_button);
        // The photo and frame buttons share this listener, so tapping either one selects the cell.
        userImageButton.setOnClickListener(this);

        try {
            userImageButton.setImageBitmap(activity.imageBitmapThumb);
        } catch(Exception e){
            e.printStackTrace();
        }

        frameButton = (ImageButton) view.findViewById(R.id.frame_image_button);
        frameButton.setOnClickListener(this);
        // -1 marks the "no frame" entry
        if (frameImageId != -1) {
            frameButton.setImageResource(frameImageId);
            frameButton.setVisibility(View.VISIBLE);
        } else {
            frameButton.setVisibility(View.INVISIBLE);
        }

        // find the checkmark
        checkmark = (ImageView) view.findViewById(R.id.frame_cell_checkmark);
    }

    /**
     * Nothing to reload here, because configureView reads the activity's thumbnail each time it
     * binds.
     */
    @Override
    public void onResume() {}

    @Override
    public void onStop() {
        // Only the button is cleared; FrameActivity.onStop recycles the thumbnail itself.
        if (userImageButton != null) {
            userImageButton.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        activity.setSelectedFrame(index);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            if (checkmark != null) {
                checkmark.setVisibility(View.VISIBLE);
            }
        } else {
            if (checkmark != null) {
                checkmark.setVisibility(View.INVISIBLE);
            }
        }
    }
}
