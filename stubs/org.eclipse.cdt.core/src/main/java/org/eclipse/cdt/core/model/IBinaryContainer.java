/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core.model;

/** The binaries of a C project. */
public interface IBinaryContainer {
    IBinary[] getBinaries();
}
