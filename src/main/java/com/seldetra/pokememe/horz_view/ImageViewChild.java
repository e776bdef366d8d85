/*
 * Base for one cell's content: subclasses must fill the given view, and the other hooks default to
 * no-ops.
 */
package com.seldetra.pokememe.horz_view;

import android.view.View;

public abstract class ImageViewChild{

    public abstract void configureView(View base, int idx);

    public void setSelected(boolean value){
    }



    public void onResume(){}
    public void onStop(){}
}
