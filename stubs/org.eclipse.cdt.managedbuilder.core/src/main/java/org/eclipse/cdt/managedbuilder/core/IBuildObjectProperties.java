/* Stand-in for CDT (org.eclipse.cdt.managedbuilder.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperty;
import org.eclipse.core.runtime.CoreException;

public interface IBuildObjectProperties {
    IBuildProperty getProperty(String id);

    IBuildProperty setProperty(String propertyId, String propertyValue) throws CoreException;
}
