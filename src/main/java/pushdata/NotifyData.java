package pushdata;

/**
 * The "notify" entry of a push message (Gson bean). MyJobService parses it but reads none of its
 * fields, so none are declared.
 */
public class NotifyData {
}
