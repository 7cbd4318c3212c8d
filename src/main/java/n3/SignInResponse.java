package n3;

/**
 * The server's answer to a login: its data carries the player's user id.
 */
public class SignInResponse {
    private int code;
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int userId;

        public int getUserId() {
            return userId;
        }
    }
}
