/* Stand-in for CDT (org.eclipse.cdt.managedbuilder.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

public interface IConfiguration {
    String getId();

    IToolChain getToolChain();

    IBuildObjectProperties getBuildProperties();

    IResourceInfo getResourceInfo(IPath path, boolean exactPath);
}
