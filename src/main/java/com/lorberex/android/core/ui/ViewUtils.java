package com.lorberex.android.core.ui;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public class ViewUtils {

    /**
     * Converts density independent pixels to pixels of the context's screen.
     */
    public static float convertDpToPixel(float dp, @NotNull Context context) {
        // For example, 3 dp at a density of 2.0 gives 6 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
