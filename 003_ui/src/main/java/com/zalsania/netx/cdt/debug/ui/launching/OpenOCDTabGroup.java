/*
 * Builds the launch configuration tabs for an OpenOCD debug session, using the same layout as the
 * J-Link group. Only the debugger tab differs between the two groups. It receives the shared
 * StartupTab instance, which also appears as its own tab.
 */
package com.zalsania.netx.cdt.debug.ui.launching;

import com.zalsania.netx.cdt.debug.ui.launching.tabs.LaunchTab;
import com.zalsania.netx.cdt.debug.ui.launching.tabs.OpenOCDDebuggerTab;
import com.zalsania.netx.cdt.debug.ui.launching.tabs.StartupTab;

import org.eclipse.cdt.launch.ui.CMainTab2;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

/**
 * This class is a tab group for an OpenOCD run/debug configuration.
 *
 */
public class OpenOCDTabGroup extends AbstractLaunchConfigurationTabGroup {
 
	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// This single instance is shared by the OpenOCD debugger tab and the tab list, so both see
		// the same startup settings.
		StartupTab startTab = new StartupTab();
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
				new CMainTab2(),
				new OpenOCDDebuggerTab(startTab),
				startTab,
				new LaunchTab(),
				new SourceLookupTab(),
				new CommonTab(), };
		setTabs(tabs);
	}
}
