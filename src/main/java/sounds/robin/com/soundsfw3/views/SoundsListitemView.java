/*
 * Shows one sound as a list row: a titled button framed by a path that an animated view draws as
 * progress. After inflation the child views are injected, and a one-time layout callback builds
 * the frame path once the row has a size. Size changes rebuild the path. setPercentage moves the
 * progress only when its sound matches the one given to bind, so a recycled row ignores updates
 * for another sound.
 */
package sounds.robin.com.soundsfw3.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorberex.android.core.bindable.IBindableListItemView;
import com.lorberex.android.core.ui.ViewUtils;
import com.lorberex.android.core.ui.views.text.LorbeRexButton;

import org.jetbrains.annotations.NotNull;

import sounds.robin.com.soundsfw3.R;
import sounds.robin.com.soundsfw3.model.Sound;
import sounds.robin.com.soundsfw3.utils.AnimatedPathView;

public class SoundsListitemView extends FrameLayout implements IBindableListItemView<Sound> {

    private Sound mModel;
    @InjectView(R.id.progress)
    AnimatedPathView mProgress;

    private Path mPath;

    @InjectView(R.id.txt_name)
    LorbeRexButton mTxtName;

    /**
     * Inset units in pixels, from 4dp and 3dp in init, and the path multiplies each by 2.5.
     */
    private int paddingTop, paddingSide;

    public SoundsListitemView(Context context) {
        super(context);
    }

    public SoundsListitemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SoundsListitemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SoundsListitemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {

        // The cast drops fractions, so at a density of 1.5, 4dp becomes 6px and 3dp becomes 4px.
        paddingTop = (int) ViewUtils.convertDpToPixel(4, this.getContext());
        paddingSide = (int) ViewUtils.convertDpToPixel(3, this.getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.inject(this);

        registerMeasure();
    }


    private void registerMeasure() {

        // The listener removes itself on its first call, so this builds the path once after the
        // first layout, when measured sizes are known.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Older API levels only have the deprecated name for the removal method.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                setPath();
            }
        });

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);


        setPath();
    }

    @Override
    public void bind(@NotNull Sound model, int position) {

        mModel = model;
        mTxtName.setText(model.getTitle());
    }

    public void setPercentage(Float percentage, Sound sound) {

        // mModel is null until bind runs, so updates before binding are dropped.
        if (null != mModel && mModel.equals(sound)) {

            mProgress.setPercentage(percentage);
        }

    }

    public void clearProgres() {
        mProgress.setPercentage(0f);
    }


    private void setPath() {

        Path path = new Path();
        // Traces a closed rectangle clockwise from the top-left corner, inset by 2.5 times each
        // padding. For example, with 4px side and 6px top padding on a 200x100 row, the corners
        // are (10,15), (190,15), (190,85) and (10,85).
        path.moveTo(paddingSide*2.5f, paddingTop *2.5f);
        path.lineTo(getMeasuredWidth() - (paddingSide*2.5f), paddingTop *2.5f);
        path.lineTo(getMeasuredWidth() - (paddingSide*2.5f), getMeasuredHeight() - (paddingTop *2.5f));
        path.lineTo(paddingSide*2.5f, getMeasuredHeight() - (paddingTop *2.5f));
        path.lineTo(paddingSide*2.5f, paddingTop *2.5f);

        mProgress.setPath(path);

    }

}
