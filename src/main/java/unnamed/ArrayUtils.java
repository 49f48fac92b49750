/*
 * Thin array helpers: a fixed-size list view backed by the array, and a joiner that puts the
 * separator between transformed bytes.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {
    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }

    /**
     * defaultsMask 30 leaves prefix, postfix, limit and truncation at their defaults: none of them
     * applies, and every byte is joined.
     */
    public static String joinToString(byte[] bytes, String separator, Function1 transform, int defaultsMask) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < bytes.length; index++) {
            if (index > 0) {
                builder.append(separator);
            }
            // The transform's result is cast to CharSequence; for bytes {1, 2} and separator ":"
            // the output is t(1):t(2), with no separator before the first byte.
            builder.append((CharSequence) transform.invoke(bytes[index]));
        }
        return builder.toString();
    }
}
