package bean;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FeedItem;

/**
 * One page of a level's answer videos.
 */
public class AnswerListResponse {
    private List<VideoItem> items;

    /** Each video as a grid cell of AnswerAdapter's answer type (1). */
    public List<FeedItem> getItems() {
        List<FeedItem> rows = new ArrayList<FeedItem>();
        if (items != null) {
            for (VideoItem video : items) {
                FeedItem<VideoItem> item = new FeedItem<VideoItem>();
                item.setItemType(1);
                item.setEntity(video);
                rows.add(item);
            }
        }
        return rows;
    }
}
