/*
 * Holds one comment, filled by Gson from a comments page or built by callers with the setters, and
 * wraps it as a CommentAdapter row.
 */
package bean;

import app.adapter.FeedItem;

/**
 * A comment; a reply carries its content as "#@name|&|text". time is in seconds.
 */
public class CommentBean {
    private Long id;
    private Long userId;
    private String userName;
    private String content;
    private long time;
    private Long toUserId;

    /** Wraps the comment as a list row of CommentAdapter's comment type (6). */
    public static FeedItem<CommentBean> toFeedItem(CommentBean bean) {
        FeedItem<CommentBean> item = new FeedItem<CommentBean>();
        item.setItemType(6);
        item.setEntity(bean);
        // id is boxed and may be absent, and then the row keeps FeedItem's default feed id.
        // intValue keeps only the low 32 bits of larger ids.
        if (bean.id != null) {
            item.setFeedId(bean.id.intValue());
        }
        return item;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * This setter takes a primitive, so a comment built through it never has a null userId.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }
}
