/*
 * Builds the six tabs of a J-Link launch configuration dialog, and creates the same set for every
 * launch mode. One StartupTab instance is both handed to the debugger tab and shown as its own
 * tab, so the two work on a shared object. The order of the array is the order of the tabs in the
 * dialog.
 */
package com.zalsania.netx.cdt.debug.ui.launching;

import com.zalsania.netx.cdt.debug.ui.launching.tabs.JLinkDebuggerTab;
import com.zalsania.netx.cdt.debug.ui.launching.tabs.LaunchTab;
import com.zalsania.netx.cdt.debug.ui.launching.tabs.StartupTab;

import org.eclipse.cdt.launch.ui.CMainTab2;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

/**
 * This class is a tab group for a JLink run/debug configuration.
 *
 */
public class JLinkTabGroup extends AbstractLaunchConfigurationTabGroup {
 
	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog, java.lang.String)
	 */
	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// Created first so the very same instance can be passed to the debugger tab and placed in
		// the array.
		StartupTab startTab = new StartupTab();
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
				new CMainTab2(),
				new JLinkDebuggerTab(startTab),
				startTab,
				new LaunchTab(),
				new SourceLookupTab(),
				new CommonTab(), };
		// Hands the tabs to the base class, which later drives their creation, initialization and
		// disposal.
		setTabs(tabs);
	}
}
