package com.lorberex.android.core.ui.views.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose three constructors pass their arguments straight to TextView's, so it behaves
 * as a TextView and can be inflated from layouts.
 */
public class LorbeRexTextView extends TextView {

    public LorbeRexTextView(Context context) {
        super(context);
    }

    public LorbeRexTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LorbeRexTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
