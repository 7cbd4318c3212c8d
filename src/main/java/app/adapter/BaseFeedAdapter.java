/*
 * Base for multi-type feed adapters. The constructor first stores the context and tag, creates the
 * span map and defaultSpan, and then calls initItemTypes. Subclasses use initItemTypes to register
 * each type's layout and span through addSpanType. getSpanSizeLookup hands the collected spans to
 * a decoration.SpanSizeLookup. A layout that fails to inflate is replaced by item_empty. A header
 * row passes its holder to the optional listener during binding.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belbera.sim.game.cash.R;
import com.belbera.sim.game.cash.util.Utility;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Base Feed Adapter
 */

public abstract class BaseFeedAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseMultiItemQuickAdapter<T, K> {

  protected Context context;
  protected final decoration.SpanSizeLookup.SpanSize emptySpan = null;
  protected decoration.SpanSizeLookup.SpanSize defaultSpan;
  private SparseArray<decoration.SpanSizeLookup.SpanSize> spanSizes;
  private String tag = "";
  private OnItemClickListener listener;

    public BaseFeedAdapter(Context context, String className) {
      // The adapter starts with a null data list, and items are supplied later through the base
      // adapter.
      super(null);
      init(context, className);
  }

    private void init(Context context, String className) {
      this.context = context;
      this.tag = className;
      this.spanSizes = new SparseArray<>();
      // The default span is 10dp converted to pixels for this context.
      defaultSpan = decoration.SpanSizeLookup.of(Utility.dip2px(context, 10.0F));
      // This call must stay last, because subclasses call addSpanType, which writes into spanSizes
      // and may pass defaultSpan.
      initItemTypes();
}

    protected abstract void initItemTypes();

    @Override
    protected android.view.View createItemView(int layoutResId, ViewGroup parent) {
        try {
          // If inflating throws any exception, item_empty is inflated instead, so the broken type
          // shows an empty row rather than crashing the list.
          return layoutInflater.inflate(layoutResId, parent, false);
        } catch (Exception ex) {
          return layoutInflater.inflate(R.layout.item_empty, parent, false);
        }
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
      super.onBindViewHolder(holder, position);
      // The listener is invoked while binding the header row, not on a tap.
      if (holder.getItemViewType() == HEADER_VIEW) {
        dispatchItemClick(holder);
    }
}

    /**
     * 注册条目类型对应的布局，并记录该类型的 SpanSize
     */
    protected void addSpanType(int itemType,
                               int layoutResId,
                               decoration.SpanSizeLookup.SpanSize spanSize) {
      // The layout and the span share the item-type key, and registering a type again replaces its
      // spanSizes entry.
      super.addItemType(itemType, layoutResId);
      spanSizes.put(itemType, spanSize);
}

    protected void dispatchItemClick(K holder) {
      // With no listener set, the call does nothing.
      if (listener != null) {
        listener.onItemClick(holder);
    }
}

    public RecyclerView.ItemDecoration getSpanSizeLookup() {
      // Every call builds a new lookup over the current span map.
      return new decoration.SpanSizeLookup(spanSizes);
    }

    public interface OnItemClickListener<K extends BaseViewHolder> {
      void onItemClick(K holder);
    }
}
