package util;

public final class TextUtil {

    /** The two texts as one line. */
    public static String join(String a, String b) {
        return a + b;
    }
}
