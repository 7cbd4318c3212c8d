package app.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Base Item
 * <p>
 * 列表中各类条目的公共父类
 * </p>
 */
public abstract class BaseItem implements MultiItemEntity {
    /**
     * Base for list items. Both flags start false.
     */
    private boolean loading = false;
    private boolean failed = false;
}
