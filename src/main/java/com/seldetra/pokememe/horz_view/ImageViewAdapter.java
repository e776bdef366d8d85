/*
 * Feeds a fixed array of ImageViewChild items to a RecyclerView, inflating every cell from one
 * layout id and letting each child fill its own cell view. The adapter keeps every holder it
 * creates so onResume can re-run configureView on them, and it tracks at most one selected
 * position. Selection reaches children through setSelected, both when a cell binds and when
 * setSelectedCell is called.
 */
package com.seldetra.pokememe.horz_view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ImageViewAdapter extends RecyclerView.Adapter<ImageViewAdapter.ViewHolder> {

    private ImageViewChild[] children;
    private int inflateId;
    private int selectedCell;
    /**
     * Grows by one for each holder RecyclerView creates and is never pruned; onResume walks it.
     */
    ArrayList<ViewHolder> holderList;


    public ImageViewAdapter(ImageViewChild[] items, int inflate_id) {
        this.children = items;
        this.inflateId = inflate_id;

        this.holderList = new ArrayList<>();


        // -1 means nothing is selected; setSelectedCell maps any out-of-range index back to it.
        this.selectedCell = -1;
    }

    @Override
    public ImageViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = ViewHolder.inflateById(parent, inflateId);

        holderList.add(holder);

        return holder;
    }


    @Override
    public void onBindViewHolder(ImageViewAdapter.ViewHolder holder, final int idx) {
        holder.loadChild(children[idx], idx);

        // Every bind resets the child's selection from selectedCell, so a rebound cell reflects
        // the current selection.
        if(selectedCell == idx){
            children[idx].setSelected(true);
        }else{
            children[idx].setSelected(false);
        }

    }


    @Override
    public int getItemCount() {
        return children.length;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        View base;
        /**
         * These start as -1 and null, so reloadChild needs loadChild to have run first.
         */
        int _idx = -1;
        ImageViewChild _child = null;

        public ViewHolder(View v) {
            super(v);
            base = v;
        }

        public static ViewHolder inflateById(ViewGroup parent, int id) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(id, parent, false));
        }

        public void loadChild(ImageViewChild child, int idx) {
            _idx = idx;
            _child = child;
            reloadChild();
        }

        public void reloadChild() {
            _child.configureView(base, _idx);
        }
    }




    // Resumes all children and re-applies them to every created holder
    public void onResume(){
        for(int i=0; i<children.length; i++) children[i].onResume();
        for(int i=0; i<holderList.size(); i++) holderList.get(i).reloadChild();
    }
    public void onStop(){
        for(int i=0; i<children.length; i++) children[i].onStop();
    }

    public void setSelectedCell(int newValue){
        // Clears every child and calls notifyDataSetChanged before the new index is stored, so
        // setSelectedCell(5) with 3 children leaves nothing selected.
        deselectAllItems();
        if(newValue < 0 || newValue >= children.length) selectedCell = -1;
        else selectedCell = newValue;

        if(selectedCell > - 1 && selectedCell < children.length) children[selectedCell].setSelected(true);
    }

    public void deselectAllItems(){
        selectedCell = -1;
        for(int i=0; i<children.length; i++){
            children[i].setSelected(false);
        }
        notifyDataSetChanged();
    }



}
