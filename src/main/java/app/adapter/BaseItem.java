package app.adapter;

import entity.MultiItem;

/**
 * Base Item
 * <p>
 * 列表中各类条目的公共父类
 * </p>
 */
public abstract class BaseItem implements MultiItem {
    /**
     * Base for list items. Both flags start false.
     */
    private boolean loading = false;
    private boolean failed = false;
}
