/*
 * Builds the list of DSF service start-up steps for a GDB launch. The inherited steps always come
 * first. Four more steps are added only when live expressions are enabled: they create and
 * initialize a message filter, a second backend, a second command control and a live-data service.
 * A tab-configured launch takes the setting from its own attribute. Any other launch reads it from
 * the stored debug settings of the netX target named by its project and target attributes. The
 * added steps run after the base steps, in the order they are appended.
 */
package com.zalsania.netx.cdt.debug.core.launch.services;

import com.zalsania.netx.cdt.core.NetXCorePlugin;
import com.zalsania.netx.cdt.core.projects.INetXProjectManager;
import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.NetXDebugCore;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.IGdbLiveDataService;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.IGdbMessageFilterService;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.ISecondGdbBackend;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.ISecondGdbCommandControl;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettingsPrefStore;
import com.zalsania.netx.cdt.debug.core.settings.LaunchDebugSettings;
import com.zalsania.netx.cdt.shared.utils.core.resources.ProjectsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.launching.ServicesLaunchSequence;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Services Launch Sequence which does the usual setup of the DSF services plus adds zalsania-specific setup for the debug client.
 * 
 *
 */
public class ZalsaniaDsfServicesLaunchSequence extends ServicesLaunchSequence {

	/**
	 * Kept as the concrete GdbLaunch because the added steps need its service factory, session and
	 * launch configuration.
	 */
	private final GdbLaunch fLaunch;

	public ZalsaniaDsfServicesLaunchSequence(DsfSession session, GdbLaunch launch, IProgressMonitor pm) {
		super(session, launch, pm);
		fLaunch = launch;
	}

	@Override
	public Step[] getSteps() {
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size and
		// addLiveDataSteps appends to it.
		List<Step> steps = new ArrayList<>(Arrays.asList(super.getSteps()));

		// A launch configured by the debug UI's tabs holds the setting as a launch attribute.
		Boolean tabLiveExpressions = getTabLiveExpressions();
		// For a tab configuration its own attribute decides, whether true or false. Null means no
		// tab setting, so the target's stored settings decide instead.
		if(tabLiveExpressions != null) {
			return tabLiveExpressions ? addLiveDataSteps(steps) : steps.toArray(new Step[steps.size()]);
		}

		INetXTarget target = getTarget();
		
		// Without a resolvable netX target only the inherited steps run.
		if(target == null) {
			return steps.toArray(new Step[steps.size()]);
		}
		
		DebugSettingsPrefStore prefs = new DebugSettingsPrefStore(target);
		DebugSettings settings = prefs.load();
		
		if(!settings.getEnableLiveExpressions()) {
			return steps.toArray(new Step[steps.size()]);
		}
		return addLiveDataSteps(steps);
	}

	/** The live expressions attribute of a launch configured by the tabs, null for other launches. */
	private Boolean getTabLiveExpressions() {
		// A failed read of the configuration is treated like a non-tab launch. An absent attribute
		// counts as false.
		try {
			ILaunchConfiguration config = fLaunch.getLaunchConfiguration();
			return LaunchDebugSettings.isTabConfiguration(config)
					? config.getAttribute(LaunchDebugSettings.ATTR_ENABLE_LIVE_EXPRESSIONS, false) : null;
		} catch (CoreException e) {
			return null;
		}
	}

	/**
	 * Appends to the list it is given and returns that list as an array. Each step asks the
	 * launch's service factory for one service bound to the session. If the factory returns null,
	 * the step just completes its monitor, so the sequence goes on without that service. Otherwise
	 * initialize is handed the step's monitor, and the next step waits for it.
	 */
	private Step[] addLiveDataSteps(List<Step> steps) {
		steps.add(new Step() {

			@Override
			public void execute(RequestMonitor rm) {

				IGdbMessageFilterService service = fLaunch.getServiceFactory()
						.createService(IGdbMessageFilterService.class, fLaunch.getSession());

				if(service != null) {
					service.initialize(rm);
				} else {
					rm.done();
				}

			}
		});

		steps.add(new Step() {

			@Override
			public void execute(RequestMonitor rm) {
				// Unlike the message filter, the backend, the command control and the live-data
				// service are also created with the launch configuration.
				ISecondGdbBackend service = fLaunch.getServiceFactory()
						.createService(ISecondGdbBackend.class, fLaunch.getSession(), fLaunch.getLaunchConfiguration());

				if(service != null) {
					service.initialize(rm);
				} else {
					rm.done();
				}

			}
		});
		
		steps.add(new Step() {
			
			@Override
			public void execute(RequestMonitor rm) {
				
				ISecondGdbCommandControl service = fLaunch.getServiceFactory()
						.createService(ISecondGdbCommandControl.class, fLaunch.getSession(), fLaunch.getLaunchConfiguration());
				
				if(service != null) {
					service.initialize(rm);
				} else {
					rm.done();
				}
				
			}
		});

		steps.add(new Step() {

			@Override
			public void execute(RequestMonitor rm) {
				IGdbLiveDataService service = fLaunch.getServiceFactory()
						.createService(IGdbLiveDataService.class, fLaunch.getSession(), fLaunch.getLaunchConfiguration());

				if(service != null) {
					service.initialize(rm);
				} else {
					rm.done();
				}

			}
		});
		
		return steps.toArray(new Step[steps.size()]);
	}

	private INetXTarget getTarget() {
		ILog logger = NetXDebugCore.getDefault().getLog();
		
		try {
			ILaunchConfiguration launchConfiguration = fLaunch.getLaunchConfiguration();
			
			// Only a CoreException is caught here. It is logged, and null is returned, so getSteps
			// falls back to the inherited steps.
			String projectName = launchConfiguration.getAttribute("com.zalsania.netx.cdt.debug.core.project", "");
			String targetName = launchConfiguration.getAttribute("com.zalsania.netx.cdt.debug.core.target", "");
			
			
			INetXProjectManager projectManager = NetXCorePlugin.getDefault().getProjectManager();
			IProject project = ProjectsUtil.getProject(projectName);
			
			return projectManager.getProject(project).getTargetByName(targetName);
		} catch (CoreException e) {
			logger.log(new Status(Status.ERROR, "com.zalsania.netx.cdt.debug.core", "Failed to get netX Target", e));
		}
		
		return null;
	}
}
