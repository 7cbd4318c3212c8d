package decoration;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces a list's items by their view type: each type registered with a SpanSize gets that
 * spacing around it, split evenly between the columns of a grid; a type without one (or with a
 * null one) gets none.
 */
public class SpanSizeLookup extends RecyclerView.ItemDecoration {
    private final SparseArray<SpanSize> spanSizes;

    public SpanSizeLookup(SparseArray<SpanSize> spanSizes) {
        this.spanSizes = spanSizes;
    }

    public static SpanSize of(int space) {
        return new SpanSize(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || parent.getAdapter() == null) {
            return;
        }
        SpanSize size = spanSizes.get(parent.getAdapter().getItemViewType(position));
        if (size == null) {
            return;
        }
        int spanCount = 1;
        int spanIndex = 0;
        int spans = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager
                && view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            spans = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize();
        }
        // Edge columns get the whole space outside, and the gaps between columns come out equal.
        outRect.left = size.space - spanIndex * size.space / spanCount;
        outRect.right = (spanIndex + spans) * size.space / spanCount;
        outRect.bottom = size.space;
    }

    /** The spacing, in pixels, of one view type. */
    public static class SpanSize {
        final int space;

        SpanSize(int space) {
            this.space = space;
        }
    }
}
