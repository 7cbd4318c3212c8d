/*
 * Stand-in for MultiItemEntity of the BaseRecyclerViewAdapterHelper library, v2 (not served):
 * a list item that names its own view type.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
