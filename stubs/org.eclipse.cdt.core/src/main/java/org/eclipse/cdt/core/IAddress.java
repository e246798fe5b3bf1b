/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core;

import java.math.BigInteger;

public interface IAddress extends Comparable<Object> {
    BigInteger getValue();
}
