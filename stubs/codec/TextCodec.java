// Stand-in for the string-hiding codec the hidden Config settings go through. It decodes nothing:
// it hands back what it is given, so the hidden settings stay hidden.
package codec;

public class TextCodec {
    public static String decode(String encoded, String charset) {
        return encoded;
    }
}
