/* Stand-in for CDT (org.eclipse.cdt.managedbuilder.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.newui.AbstractCPropertyTab;

/** A property tab on managed build settings. */
public abstract class AbstractCBuildPropertyTab extends AbstractCPropertyTab {

    /** The managed build information of the described resource. */
    public IResourceInfo getResCfg(ICResourceDescription cfgd) {
        IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(cfgd.getConfiguration());
        return cfg == null ? null : cfg.getResourceInfo(cfgd.getPath(), false);
    }

    protected boolean isIndexerAffected() {
        return false;
    }
}
