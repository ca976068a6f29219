package com.lorberex.android.core.bindable;

import org.jetbrains.annotations.NotNull;

/**
 * Binds an item to a view.
 */
public interface IBindableView <M> {
    void bind(@NotNull M item);
}
