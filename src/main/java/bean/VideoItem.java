/*
 * Holds one answer video as Gson reads it from an answers page. The like and unlike counts and
 * states have setters, while videoUrl and selectedState are public fields written directly.
 */
package bean;

/**
 * An answer video of a level. A state of 1 means the player has voted that way.
 */
public class VideoItem {
    private long id;
    private String userName;
    private String userIcon;
    private String previewUrl;
    public String videoUrl;
    private long viewCount;
    private int rating;
    private int likeCount;
    private int unlikeCount;
    /**
     * Following the class rule, a state of 1 means the player voted that way; Gson leaves a state
     * at 0 when the answer omits it.
     */
    private int likeState;
    private int unlikeState;
    public int selectedState;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public long getViewCount() {
        return viewCount;
    }

    public int getRating() {
        return rating;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getUnlikeCount() {
        return unlikeCount;
    }

    public void setUnlikeCount(int unlikeCount) {
        this.unlikeCount = unlikeCount;
    }

    public int getLikeState() {
        return likeState;
    }

    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    public int getUnlikeState() {
        return unlikeState;
    }

    public void setUnlikeState(int unlikeState) {
        this.unlikeState = unlikeState;
    }
}
