package pushdata;

/**
 * The "message" entry of a push message (Gson bean): its content is the player's video stats as
 * JSON text, e.g. {"replyCnt":2,"lastReplyLevel":4,"likeCnt":3,"lastLikeLevel":9}.
 */
public class MessageData {
    private String content;

    public String getContent() {
        return content;
    }
}
