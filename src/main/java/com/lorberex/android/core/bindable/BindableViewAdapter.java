/*
 * Adapts an IQueryable to a ListView or GridView. Row count and items come from the queryable,
 * with a null queryable counting as zero rows. getView reuses the recycled row or inflates the
 * layout, then lets the row's root view bind itself. A root implementing IBindableView gets the
 * item only; one implementing IBindableListItemView gets the item and its position. Any other root
 * is returned unbound.
 */
package com.lorberex.android.core.bindable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorberex.android.core.collections.IQueryable;

import org.jetbrains.annotations.NotNull;

/**
 * List adapter for GridView and ListView; each row's inflated root view decides how it is bound,
 * as in BindableReyclerViewAdapter.
 */
public class BindableViewAdapter<M> extends BaseAdapter {

    private LayoutInflater mLayoutInflater;

    private IQueryable<M> mData;

    private int mLayoutResourceId;

    public BindableViewAdapter(@NotNull Context context, int layoutResourceId, IQueryable<M> data) {
        // The inflater is taken once here and reused for every row.
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mLayoutResourceId = layoutResourceId;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return this.mData == null ? 0 : mData.getCount();
    }

    @Override
    public M getItem(int position) {
        return mData.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mData.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passing false for attachToRoot lets the ListView or GridView add the row itself while
        // the parent's layout params still apply.
        View view = convertView != null ? convertView
                : mLayoutInflater.inflate(mLayoutResourceId, parent, false);

        // IBindableView is tested first, so a root implementing both interfaces only receives
        // bind(item).
        if (view instanceof IBindableView) {
            ((IBindableView<M>) view).bind(getItem(position));
        } else if (view instanceof IBindableListItemView) {
            ((IBindableListItemView<M>) view).bind(getItem(position), position);
        }
        return view;
    }
}
