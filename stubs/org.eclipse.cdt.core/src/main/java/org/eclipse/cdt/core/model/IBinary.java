/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;

/** An executable or library file of a C project. */
public interface IBinary {
    IResource getResource();
}
