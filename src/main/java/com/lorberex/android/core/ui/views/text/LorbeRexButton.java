package com.lorberex.android.core.ui.views.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button whose three constructors pass their arguments straight to Button's, so it behaves as a
 * Button and can be inflated from layouts.
 */
public class LorbeRexButton extends Button {

    public LorbeRexButton(Context context) {
        super(context);
    }

    public LorbeRexButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LorbeRexButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
