/*
 * One cell of the filter list. It holds a filter type and its display name, shows a thumbnail of
 * the cropped image with that filter, and reports taps to FilterActivity.selectedFilter with its
 * list position. The thumbnail is fetched lazily from PokeSingleton and dropped in onStop, so
 * configureView or onResume fetches it again.
 */
package com.seldetra.pokememe;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldetra.pokememe.horz_view.ImageViewChild;

public class FilterSelector extends ImageViewChild implements View.OnClickListener {
    ImageView checkmark;
    TextView textView;

    PokeSingleton.PokeFilter type;
    /**
     * Position last bound by configureView; onClick hands it to the activity as the index into its
     * filters array.
     */
    int index;
    Bitmap myBitmap = null;
    ImageButton imgButton = null;
    FilterActivity activity;

    String filterName;

    public FilterSelector(PokeSingleton.PokeFilter filter, int stringResId, FilterActivity filterActivity){
        type = filter;
        activity = filterActivity;
        // get the filter names
        filterName = activity.getResources().getString(stringResId);
    }

    @Override
    public void configureView(View view, int position){

        // Configure its view for use
        imgButton = (ImageButton) view.findViewById(R.id.filter_child_image_view);
        imgButton.setOnClickListener(this);

        loadBitmap();
        // A failure setting the thumbnail is only printed; the cell still gets its label and
        // checkmark.
        try {
            imgButton.setImageBitmap(myBitmap);
        } catch(Exception e){
            e.printStackTrace();
        }

        textView = (TextView) view.findViewById(R.id.filterCellTextView);
        textView.setText(filterName);

        // find the checkmark
        checkmark = (ImageView) view.findViewById(R.id.filter_cell_checkmark);
        // store the index
        index = position;
    }

    @Override
    public void onResume(){
        this.loadBitmap();
    }

    @Override
    public void onStop(){
        if (imgButton != null) {
            imgButton.setImageDrawable(null);
        }
        myBitmap = null;
    }

    @Override
    public void onClick(View v) {
        this.activity.selectedFilter(this.index);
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

    protected void loadBitmap() {
        // Fetches only when no thumbnail is held, so repeated binds reuse one bitmap until onStop
        // clears it.
        if (myBitmap == null) {
            PokeSingleton pokeSingleton = PokeSingleton.getInstance();
            myBitmap = pokeSingleton.getBitmapCroppedThumbWithFilter(type);
        }
    }
}
