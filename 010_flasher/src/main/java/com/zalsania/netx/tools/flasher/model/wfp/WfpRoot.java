/*
 * Root of the flasher package model tree, with no location and a fixed display name. It owns one
 * WfpConditions node and one WfpTargets node, and each receives this root as its parent. delete()
 * runs the base deletion and then deletes both children. The version and allow-subdirectories
 * setters fire property-change events under the public name constants, so bound views can follow
 * them.
 */
package com.zalsania.netx.tools.flasher.model.wfp;

import com.zalsania.netx.tools.flasher.FlashPlugin;

public class WfpRoot extends BaseWfpItem {

    public static final String VERSION_PROPERTY_NAME = "version";
    public static final String ALLOW_SUB_DIRS_PROPERTY_NAME = "allowSubdirs";

    private final WfpConditions conditions;

    private final WfpTargets targets;

    private String version;

    private boolean allowSubdirs;

    public WfpRoot() {
        super(null, FlashPlugin.getImage("icons/flasher_package.png"));
        setDisplayName("Flasher Package");

        // This root is handed to the children before its own constructor has finished.
        conditions = new WfpConditions(this);
        targets = new WfpTargets(this);
    }

    @Override
    public void delete() {
        super.delete();

        conditions.delete();
        targets.delete();
    }

    public WfpConditions getConditions() {
        return conditions;
    }

    public WfpTargets getTargets() {
        return targets;
    }

    public boolean getAllowSubdirs() {
        return this.allowSubdirs;
    }

    public void setAllowSubdirs(boolean allowSubdirs) {
        // The old value is boxed so it can be passed to firePropertyChange along with the new one.
        Boolean oldValue = this.allowSubdirs;
        this.allowSubdirs = allowSubdirs;
        firePropertyChange(WfpRoot.ALLOW_SUB_DIRS_PROPERTY_NAME, oldValue, allowSubdirs);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        String oldVersion = this.version;
        this.version = version;
        firePropertyChange(WfpRoot.VERSION_PROPERTY_NAME, oldVersion, version);
    }
}
