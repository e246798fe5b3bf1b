/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.datamodel;

public interface IDMEvent<V extends IDMContext> {
    V getDMContext();
}
