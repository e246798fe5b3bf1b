/* Stand-in for CDT (org.eclipse.cdt.managedbuilder.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.managedbuilder.core;

public interface IResourceInfo {
    Object getParent();

    ITool[] getTools();
}
