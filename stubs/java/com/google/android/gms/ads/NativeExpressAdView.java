/*
 * Stand-in for the ads SDK's native express view (not served here): loading logs the request
 * under the tag "NativeExpressAdView" and the view draws a plain grey placeholder marked "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class NativeExpressAdView extends View {

    private static final String TAG = "NativeExpressAdView";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "load " + request);
        // Only logs; the SDK's loadAd requests an ad.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(getHeight() / 3f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.6f, mPaint);
    }
}
