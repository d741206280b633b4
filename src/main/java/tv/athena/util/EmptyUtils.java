/*
 * Emptiness checks where null and zero length both count as empty, for character sequences and
 * object arrays.
 */
package tv.athena.util;

/**
 * Empty checks for strings and arrays.
 */
public final class EmptyUtils {

    private EmptyUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static <T> boolean isNullOrEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
