/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

public interface ICProjectDescription {
    IProject getProject();
}
