package com.lorberex.android.core.bindable;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one row view of a BindableReyclerViewAdapter.
 */
public class BindableRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Only stores the row view; this holder binds nothing itself.
     */
    public BindableRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
