/*
 * Holds string settings read by the tracking setup and file helpers; each is produced once, at
 * class load, by passing an encoded literal through TextCodec with the utf8 charset name.
 */
package app.cash.helpers;

import codec.TextCodec;

public class Config {
    public static final String setting1 = decode("");
    public static final String setting2 = decode("");
    public static final String setting3 = decode("");
    public static final String setting4 = decode("");
    public static final String setting5 = decode("");
    public static final String setting6 = decode("");
    public static final String setting7 = decode("");
    public static final String setting8 = decode("");
    public static final String setting9 = decode("");
    public static final String setting10 = decode("");
    public static final String setting11 = decode("");
    public static final String setting12 = decode("");
    public static final String setting13 = decode("");
    public static final String channel = decode("");

    /**
     * Every field above goes through this method, so changing the charset name changes all of
     * them.
     */
    public static String decode(String encoded) {
        return TextCodec.decode(encoded, "utf8");
    }
}
