package bean;

/**
 * The server's answer to a posted comment: code 0 is success.
 */
public class CommentPostResult {
    private int code = -1;

    public int getCode() {
        return code;
    }
}
