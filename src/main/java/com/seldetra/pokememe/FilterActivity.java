/*
 * Shows the cropped image under one of a fixed set of filters and lets the user switch filters
 * from a horizontal list of thumbnail cells. onCreate sizes the preview, wires the tabs and builds
 * one FilterSelector per filter behind an ImageViewAdapter. onResume loads the filtered image from
 * PokeSingleton and highlights the matching cell. A cell tap calls selectedFilter, which writes
 * the choice into the singleton's bitmapFilter and shows the image again. onStop drops the bitmap,
 * so the next onResume fetches it anew.
 */
package com.seldetra.pokememe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.seldetra.pokememe.horz_view.ImageViewAdapter;
import com.seldetra.pokememe.horz_view.RecyclerViewDivider;

public class FilterActivity extends PokeActivity {
    public static final String IMG_NAME = "filter";
    /**
     * Array order is the list order: cell positions index into it, and entry 0 (NONE) is the
     * fallback in selectCurrentFilter.
     */
    FilterSelector[] filters;
    String loadAltered = null;
    /**
     * Set when the caption screen is launched, so repeated taps start it only once; onResume
     * clears it again.
     */
    boolean loadingActivity = false;

    ImageViewAdapter viewAdapter = null;
    String selectedFilterName = "";
    private Bitmap imageBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show the main interface contents
        setContentView(R.layout.filter_activity);
        PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);
        // A freshly created screen opens with no filter, whatever the singleton held before.
        pokeSingleton.bitmapFilter = PokeSingleton.PokeFilter.NONE;

        // Update the imageview so its draw area is the entire width of the screen
        // and remains square

        editImageView = ((ImageView) findViewById(R.id.editFilterImageView));

        ViewGroup.LayoutParams params = editImageView.getLayoutParams();
        if(params != null) {
            // If getScreenSize or setLayoutParams throws, the error is only logged and the view
            // keeps its layout size.
            try {
                params.width = getScreenSize().x;
                params.height = getScreenSize().x;
                editImageView.setLayoutParams(params);
            } catch (Exception ex) {
                Log.e(getLocalClassName(), "LayoutParams null" + ex.getMessage());
            }
        }
        cropTab = ((ImageButton) this.findViewById(R.id.cropTabGlobal));
        cropTab.setOnClickListener(this);

        filterTab = ((ImageButton) this.findViewById(R.id.filterTabGlobal));
        filterTab.setImageResource(R.drawable.filters_selected);

        captionTab = ((ImageButton) this.findViewById(R.id.captionTabGlobal));
        captionTab.setOnClickListener(this);

        frameTab = ((ImageButton) this.findViewById(R.id.frameTabGlobal));
        // Frame and save stay disabled on this screen; the caption tab is the way forward.
        frameTab.setEnabled(false);

        saveTab = ((ImageButton) this.findViewById(R.id.saveTabGlobal));
        saveTab.setEnabled(false);

        // setup the filter data focuser
        filters = new FilterSelector[] {
            new FilterSelector(PokeSingleton.PokeFilter.NONE, R.string.NoFilter, this),
            new FilterSelector(PokeSingleton.PokeFilter.PIXELATE, R.string.Pixellate, this),
            new FilterSelector(PokeSingleton.PokeFilter.FILTER_MONO, R.string.Mono, this),
            new FilterSelector(PokeSingleton.PokeFilter.FILTER_TONAL, R.string.Tonal, this),
            new FilterSelector(PokeSingleton.PokeFilter.FILTER_NOIR, R.string.Noir, this),
            new FilterSelector(PokeSingleton.PokeFilter.FILTER_FADE, R.string.Fade, this),
            new FilterSelector(PokeSingleton.PokeFilter.FILTER_CHROME, R.string.Chrome, this),
            new FilterSelector(PokeSingleton.PokeFilter.FILTER_PROCESS, R.string.Process, this),
            new FilterSelector(PokeSingleton.PokeFilter.FILTER_TRANSFER, R.string.Transfer, this),
            new FilterSelector(PokeSingleton.PokeFilter.FILTER_INSTANT, R.string.Instant, this),
        };

        RecyclerView rcv = (RecyclerView)this.findViewById(R.id.filterSelectRecyclerView);
        rcv.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rcv.setLayoutManager(llm);
        rcv.addItemDecoration(new RecyclerViewDivider(null));

        // create rv adapter and attach to the id
        viewAdapter = new ImageViewAdapter(filters, R.layout.filter_select);
        rcv.setAdapter(viewAdapter);

        // Setup the close button
        headerBackButton.setImageResource(R.drawable.header_close);
        headerNextButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        analyticsScreenView("Filters");

        loadingActivity = false;
        viewAdapter.onResume();

        // Load the cropped and filtered image to display
        PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);

        // The bitmap is null only after creation or onStop; other resumes reuse the bitmap already
        // shown.
        if (imageBitmap == null){
            Log.v("SelectorActivity", "Loading Source Bitmap with Filter");
            imageBitmap = pokeSingleton.getBitmapCroppedWithFilter();
        }

        if (imageBitmap != null){
            Log.d("FilterActivity", "Source Bitmap Loaded");
            this.editImageView.setImageBitmap(imageBitmap);

            // The loaded bitmap already reflects the singleton's filter, so when a cell matches,
            // selectCurrentFilter only marks it without fetching again.
            selectCurrentFilter();

        } else {
            Log.e("FilterActivity", "Source Bitmap failed to load");
            // Without a source image there is nothing to filter, so control passes to popToMain.
            popToMain(false);
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // The view is cleared before the reference is dropped. The null imageBitmap then makes
        // onResume reload from the singleton.
        editImageView.setImageDrawable(null);
        imageBitmap = null;
        viewAdapter.onStop();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.cropTabGlobal:
                // return to crop activity
                analyticsEvent("Filters", "Clicked", "To-Crop");
                this.finish();
                break;
            case R.id.captionTabGlobal:
                // The filter name is logged only when leaving for captions, which records the
                // final choice.
                analyticsEvent("Filters", "Selected", selectedFilterName);
                analyticsEvent("Filters", "Clicked", "To-Captions");

                // Move to the caption activity
                if (loadingActivity) {
                    this.logV("Blocking click on already loading activity");
                } else {
                    loadingActivity = true;

                    Intent segueToCaptionIntent = new Intent(getApplicationContext(), CaptionActivity.class);
                    this.startActivity(segueToCaptionIntent);
                }
                break;
            case R.id.leftButton:
                analyticsEvent("Filters", "Clicked", "To-Home");
                this.popToMain(true);
                break;
            case R.id.centerButton:
                analyticsEvent("Filters", "Clicked", "To-Home");
                this.popToMain();
                break;
        }
    }

    public void selectCurrentFilter(){
        PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);
        // A linear scan matches the singleton's filter to a cell, and the first match wins. With
        // no match, selectedFilter(0) both marks and applies the NONE entry and refreshes the
        // preview.
        for (int i=0; i<filters.length; ++i){
            FilterSelector fs = filters[i];
            if (pokeSingleton.bitmapFilter == fs.type){
                viewAdapter.setSelectedCell(i);
                return;
            }
        }
        selectedFilter(0);
    }

    /**
     * Called with a cell position from FilterSelector.onClick and as the fallback above. The index
     * must lie within the filters array or the lookup throws. The choice is stored in the
     * singleton first, and the preview bitmap is then fetched again from it.
     */
    public void selectedFilter(int index){
        Log.d("FilterActivity", "selectedfilter: " + index);
        FilterSelector fs = filters[index];

        // Push down the correct view we're now viewing
        viewAdapter.setSelectedCell(index);

        // Alter our image with the chosen filter
        PokeSingleton pokeSingleton = PokeSingleton.getInstance(this);
        pokeSingleton.bitmapFilter = fs.type;

        // store the name for analytics
        selectedFilterName = fs.filterName;

        imageBitmap = pokeSingleton.getBitmapCroppedWithFilter();
        editImageView.setImageBitmap(imageBitmap);
    }
}
