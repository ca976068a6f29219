/*
 * Adapts an ArrayList to IQueryable, keeping the list passed in rather than a copy, so reads and
 * appends go directly to it. Ids are the positions themselves.
 */
package com.lorberex.android.core.collections;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ArrayQueryable<M> implements IQueryable<M> {

    @NotNull
    private ArrayList<M> mArrayListItems;

    public ArrayQueryable(@NotNull ArrayList<M> items)
    {
        mArrayListItems = items;
    }

    @Override
    public M getItem(int position) {
        return mArrayListItems.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so an item's id changes when items before it are inserted or
        // removed.
        return i;
    }

    @Override
    public int getCount() {
        return mArrayListItems.size();
    }

    public void add(IQueryable<M> array)
    {
        // Appends every item of the given source at the end, in its order.
        for(int i = 0 ; i < array.getCount(); i++)
        {
            mArrayListItems.add(array.getItem(i));
        }
    }

    @NotNull
    public ArrayList<M> getmArrayListItems() {
        return mArrayListItems;
    }
}
