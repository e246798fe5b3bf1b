/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core.parser.util;

public class StringUtil {
    public static String join(Iterable<?> elements, String separator) {
        StringBuilder b = new StringBuilder();
        for (Object e : elements) {
            if (b.length() > 0) {
                b.append(separator);
            }
            b.append(e);
        }
        return b.toString();
    }
}
