package app.bootstrap;

/*
 * The strings the code hides stay hidden: decode hands its input back as it is.
 */
public final class StringDecoder {
    public static String decode(String text) {
        return text;
    }
}
