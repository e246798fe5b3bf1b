/* Stand-in for CDT (org.eclipse.cdt.launch): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.launch.internal;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.ILaunchable;

/** Makes the workspace's resources launchable: Run As and Debug As offer the launch shortcuts that apply to them. */
public class LaunchableAdapterFactory implements IAdapterFactory {
    private static final ILaunchable LAUNCHABLE = new ILaunchable() {
    };

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        return adapterType == ILaunchable.class ? adapterType.cast(LAUNCHABLE) : null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return new Class<?>[] { ILaunchable.class };
    }
}
