/*
 * Callback receiving the clicked row's view and its adapter position.
 */
package com.lorberex.android.core.bindable;

import android.support.annotation.NonNull;
import android.view.View;

public interface BindableItemClickListener {
    void onItemClicked(@NonNull View view, int position);
}
