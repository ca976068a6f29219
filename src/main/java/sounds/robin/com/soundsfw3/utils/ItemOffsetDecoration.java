package sounds.robin.com.soundsfw3.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts half the offset on each side of a cell, so two neighbours are an offset apart; the first
 * row of spanCount cells keeps a full offset above it.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mOffset;
    private int mSpanCount;

    public ItemOffsetDecoration(int offset, int spanCount) {
        this.mOffset = offset;
        this.mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division: an offset of 5 gives 2 per side, so neighbours end up 4 apart.
        int half = mOffset / 2;
        outRect.set(half, half, half, half);
        // Positions below spanCount form the first row. A position of -1 for a detached view also
        // falls here.
        if (parent.getChildAdapterPosition(view) < mSpanCount) {
            outRect.top = mOffset;
        }
    }
}
