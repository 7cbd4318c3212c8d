/*
 * Gson fills items from one comments page. getItems turns them into comment rows in server order,
 * and an absent list gives an empty one.
 */
package bean;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FeedItem;

/**
 * One page of a level's comments.
 */
public class CommentListResponse {
    private List<CommentBean> items;

    public List<FeedItem> getItems() {
        List<FeedItem> rows = new ArrayList<FeedItem>();
        if (items != null) {
            for (CommentBean bean : items) {
                rows.add(CommentBean.toFeedItem(bean));
            }
        }
        return rows;
    }
}
