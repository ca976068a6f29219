/*
 * RecyclerView adapter that inflates the same layout for every row and lets the row's root view
 * fill itself from the item at its position. Items come from an IQueryable, given either at
 * construction or through setCollection. Until one is set, the adapter reports zero rows. Each
 * bind also installs a click handler that forwards the view and position to the optional
 * BindableItemClickListener.
 */
package com.lorberex.android.core.bindable;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorberex.android.core.collections.IQueryable;

import org.jetbrains.annotations.NotNull;

public class BindableReyclerViewAdapter<M>
        extends RecyclerView.Adapter<BindableRecyclerViewHolder>{

    private Context mContext;

    /**
     * Created in init from mContext, which is why both constructors set the context before calling
     * init.
     */
    private LayoutInflater mLayoutInflater;

    private IQueryable<M> mData;

    private int mLayoutResourceId;

    @Nullable
    private BindableItemClickListener clickListener;

    public BindableReyclerViewAdapter(@NotNull Context context, int layoutResourceId)
    {
        this.mContext = context;
        this.mLayoutResourceId = layoutResourceId;

        init();
    }

    public BindableReyclerViewAdapter(@NotNull Context context, int layoutResourceId, IQueryable<M> data )
    {
        this.mContext = context;
        this.mLayoutResourceId = layoutResourceId;
        this.mData = data;

        init();
    }

    private void init()
    {
        mLayoutInflater = LayoutInflater.from(this.mContext);
    }

    public void setCollection(@NotNull IQueryable<M> data)
    {
        this.mData = data;
        // Redraws every row, because nothing is known about which items changed.
        this.notifyDataSetChanged();
    }

    @Override
    public BindableRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = mLayoutInflater.inflate(mLayoutResourceId, parent, false);
        return new BindableRecyclerViewHolder(view);
    }

    public M getItem(int position)
    {
        return mData.getItem(position);
    }

    @Override
    public void onBindViewHolder(BindableRecyclerViewHolder holder, final int position) {

        // IBindableView is checked first, so a view implementing both interfaces receives only
        // bind(item). A view implementing neither is shown without binding. The casts are
        // unchecked, so the view must accept items of type M.
        if(holder.itemView instanceof IBindableView)
        {
            ((IBindableView<M>)holder.itemView).bind(getItem(position));
        }
        else if(holder.itemView instanceof IBindableListItemView)
        {
            ((IBindableListItemView<M>)holder.itemView).bind(getItem(position), position);
        }


        // A new handler replaces the previous one on every bind and reports the position captured
        // at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so a listener set after binding is still
                // used.
                fireclickListener(view, position);
            }
        });
    }

    public void setBindableItemClickListener(@NonNull BindableItemClickListener listener)
    {
        this.clickListener = listener;

        if(this.getItemCount() > 0)
        {
            this.notifyDataSetChanged();
        }
    }

    private void fireclickListener(@NonNull View view, int position)
    {
        if(this.clickListener != null)
        {
            this.clickListener.onItemClicked(view, position);
        }
    }

    @Override
    public int getItemCount() {
        // A missing collection counts as empty, so the adapter can be attached before data
        // arrives.
        return this.mData == null ? 0 : mData.getCount();
    }
}
