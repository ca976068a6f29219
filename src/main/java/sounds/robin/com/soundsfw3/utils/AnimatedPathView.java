/*
 * Draws the first part of a path in a 3 dp anti-aliased stroke of the primary color. Each setter
 * stores its value and invalidates, so an animation drives the view by calling setPercentage
 * repeatedly.
 */
package sounds.robin.com.soundsfw3.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.lorberex.android.core.ui.ViewUtils;

import sounds.robin.com.soundsfw3.R;

/**
 * Draws the share of its path that the percentage gives, from the path's start: 0 draws nothing,
 * 1 the whole path.
 */
public class AnimatedPathView extends View {

    private Paint mPaint;
    private Path mPath;
    /**
     * Reused on every draw and reset first, so no Path is allocated per frame.
     */
    private Path mSegment = new Path();
    private float mPercentage;

    public AnimatedPathView(Context context) {
        super(context);
        init();
    }

    public AnimatedPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ViewUtils.convertDpToPixel(3, getContext()));
        mPaint.setColor(getResources().getColor(R.color.primary));
    }

    public void setPath(Path path) {
        mPath = path;
        invalidate();
    }

    public void setPercentage(float percentage) {
        mPercentage = percentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A missing path, or a percentage of zero or less, leaves the view empty.
        if (mPath == null || mPercentage <= 0) {
            return;
        }
        // With forceClosed false, an open path's length does not include a closing segment.
        PathMeasure measure = new PathMeasure(mPath, false);
        mSegment.reset();
        // Values above 1 are capped at the whole path. Example: for a length of 200 and a
        // percentage of 0.25 the segment runs from 0 to 50. Passing true for startWithMoveTo makes
        // it start with a moveTo.
        measure.getSegment(0, measure.getLength() * Math.min(mPercentage, 1f), mSegment, true);
        canvas.drawPath(mSegment, mPaint);
    }
}
