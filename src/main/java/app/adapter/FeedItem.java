/*
 * A Gson-mapped feed row that holds a typed entity, an item type, a span size and an id. The
 * multi-type adapters use the item type to choose the layout and the binder.
 */
package app.adapter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base Feed Item
 */

public class FeedItem<T> extends BaseItem implements Serializable {
    @SerializedName("spanSize")
    private int spanSize = 1;
    @SerializedName("id")
    private int feedId;
    @SerializedName("itemType")
    private int itemType;
    @SerializedName("entity")
    private T entity;

    public FeedItem() {

    }

    @Override
    public int getItemType() {
        // The adapter uses this value to pick the layout. It is 0 unless deserialized or set.
        return itemType;
    }

    public T getEntity() {
        return entity;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
