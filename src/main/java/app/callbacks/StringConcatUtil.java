/*
 * Appends two strings to the given builder and returns its whole content, including any earlier
 * text.
 */
package app.callbacks;

public abstract class StringConcatUtil {
    public static String concat(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
