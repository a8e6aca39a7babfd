// Stand-in for StickyHeader's StickyAdapter: an adapter that also makes and binds the sticky header.
package com.shuhart.stickyheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StickyAdapter<SVH extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /** The adapter position of the header of the item's section. */
    public abstract int getHeaderPositionForItem(int itemPosition);

    public abstract void onBindHeaderViewHolder(SVH holder, int headerPosition);

    public abstract SVH onCreateHeaderViewHolder(ViewGroup parent);
}
