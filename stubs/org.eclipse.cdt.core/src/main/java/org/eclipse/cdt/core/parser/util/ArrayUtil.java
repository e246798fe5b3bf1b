/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core.parser.util;

import java.util.Arrays;

public class ArrayUtil {
    /** The elements the predicate accepts, in order, in an array of the same component type. */
    public static <T> T[] filter(T[] array, IUnaryPredicate<T> predicate) {
        T[] result = Arrays.copyOf(array, array.length);
        int n = 0;
        for (T t : array) {
            if (predicate.apply(t)) {
                result[n++] = t;
            }
        }
        return Arrays.copyOf(result, n);
    }
}
