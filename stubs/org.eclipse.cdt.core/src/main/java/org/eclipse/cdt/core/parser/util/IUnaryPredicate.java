/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core.parser.util;

@FunctionalInterface
public interface IUnaryPredicate<T> {
    boolean apply(T argument);
}
