package com.lorberex.android.core.bindable;

import org.jetbrains.annotations.NotNull;

/**
 * Binds an item together with its row position.
 */
public interface IBindableListItemView<M> {
    void bind(@NotNull M item, int position);
}
