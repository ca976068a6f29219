/*
 * Indexed item source with a count and per-position ids, used as adapter data.
 */
package com.lorberex.android.core.collections;

import org.jetbrains.annotations.Nullable;

public interface IQueryable <M> {

    @Nullable
    M getItem(int position);

    long getItemId(int i);

    int getCount();
}
