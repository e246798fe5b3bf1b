/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

/** The settings of a resource within one build configuration. */
public interface ICResourceDescription {
    ICConfigurationDescription getConfiguration();

    IPath getPath();
}
