/*
 * Resolves the selection or the editor input to a resource, then takes that resource's project's
 * netX targets. It picks a target directly when there is one and through a dialog when there are
 * several. It then looks for a saved configuration of either netX launch type whose project and
 * target attributes match. If none is found, the debug core creates one, which is renamed to a
 * unique "project [target]" name and saved. The saved configuration is launched in debug mode
 * whatever mode the caller passed.
 */
package com.zalsania.netx.cdt.debug.ui.launching;

import com.zalsania.netx.cdt.core.NetXCorePlugin;
import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.NetXDebugCore;
import com.zalsania.netx.cdt.debug.core.launch.INetXLaunchConstants;
import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Debug As &gt; netX Target on a netX project, or a file in it: debugs one of the project's targets (asking which one
 * where there are several) with its netX launch configuration, made by the debug core and saved the first time.
 */
public class NetXTargetLaunchShortcut implements ILaunchShortcut {

	@Override
	public void launch(ISelection selection, String mode) {
		if (selection instanceof IStructuredSelection) {
			// Only the first selected element counts. Adapters.adapt gives null for elements that
			// do not adapt to a resource, and launch(IResource) then does nothing.
			launch(Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class));
		}
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
		launch(Adapters.adapt(editor.getEditorInput(), IResource.class));
	}

	private static void launch(IResource resource) {
		if (resource == null) {
			return;
		}
		IProject project = resource.getProject();
		INetXTarget target = chooseTarget(NetXCorePlugin.getDefault().getProjectManager().getProject(project).getTargets());
		if (target == null) {
			return;
		}
		try {
			ILaunchConfiguration config = findConfig(target);
			if (config == null) {
				// The result of createDebugConfig is cast to a working copy so it can be renamed
				// and saved.
				ILaunchConfigurationWorkingCopy newConfig = (ILaunchConfigurationWorkingCopy) NetXDebugCore.getDefault()
						.createDebugConfig(target);
				// one configuration for each target of the project
				newConfig.rename(DebugPlugin.getDefault().getLaunchManager()
						.generateLaunchConfigurationName(project.getName() + " [" + target.getName() + "]"));
				// doSave returns the stored configuration, and that stored copy, not the working
				// copy, is what gets launched.
				config = newConfig.doSave();
			}
			// The mode argument of both public launch methods is dropped here.
			DebugUITools.launch(config, ILaunchManager.DEBUG_MODE);
		} catch (CoreException e) {
			// Only a CoreException from searching or saving reaches this; the launch is then
			// skipped.
			ErrorDialog.openError(UIHelper.getShell(), "netX Target", "The target's debug configuration could not be saved.",
					e.getStatus());
		}
	}

	/**
	 * An empty list shows a message and gives null. A single target is taken without asking.
	 * Cancelling the dialog also gives null, which ends the launch quietly.
	 */
	private static INetXTarget chooseTarget(List<INetXTarget> targets) {
		if (targets.isEmpty()) {
			MessageDialog.openInformation(UIHelper.getShell(), "netX Target", "The project has no netX targets.");
			return null;
		}
		if (targets.size() == 1) {
			return targets.get(0);
		}
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(UIHelper.getShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((INetXTarget) element).getName();
			}
		});
		dialog.setTitle("netX Target");
		dialog.setMessage("Select the target to debug:");
		dialog.setElements(targets.toArray());
		return dialog.open() == Window.OK ? (INetXTarget) dialog.getFirstResult() : null;
	}

	/** The saved netX configuration of the target, or null. */
	private static ILaunchConfiguration findConfig(INetXTarget target) throws CoreException {
		// The configuration is matched on the names of the underlying project and of the target.
		// The first match in the launch manager's list wins.
		String project = target.getProject().getUnderlyingProject().getName();
		for (ILaunchConfiguration config : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations()) {
			// Configurations of both the GDB-JTAG and the MinGW netX launch types are accepted.
			String type = config.getType().getIdentifier();
			if ((type.equals(INetXLaunchConstants.NETX_LAUNCH_TYPE_GDB_JTAG) || type.equals(INetXLaunchConstants.NETX_LAUNCH_TYPE_MINGW))
					&& project.equals(config.getAttribute(INetXLaunchConstants.ATTR_PROJECT_NAME, ""))
					&& target.getName().equals(config.getAttribute(INetXLaunchConstants.ATTR_TARGET_NAME, ""))) {
				return config;
			}
		}
		return null;
	}
}
