package com.zalsania.netx.cdt.waf4eclipse.cdt;

import com.zalsania.netx.cdt.waf4eclipse.WafNature;

import java.io.File;
import java.net.URI;
import java.util.Arrays;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;


/** Creates WAF projects: the Eclipse project with the WAF nature and the hardware configuration builder. */
public final class WafProjectCreator {

	/** Compiles the project's hardware configurations (HWC/) into .hwc files. */
	public static final String HWCONFIG_BUILDER_ID = "com.zalsania.netx.tools.hwconfig.HwConfigBuilder";

	private WafProjectCreator() {
	}

	/**
	 * Creates and opens the project at the location (null or the default location: in the workspace).
	 */
	public static IProject createProject(URI location, String name) throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(name);
		IProjectDescription description = workspace.newProjectDescription(name);
		// A location equal to the workspace default is left unset, so the project lives in the
		// workspace; the URI must be an absolute file: URI, since new File(URI) rejects others.
		if (location != null && !workspace.getRoot().getLocation().append(name).toFile().equals(new File(location))) {
			description.setLocationURI(location);
		}
		// Fails with a CoreException if a project of that name already exists.
		project.create(description, new NullProgressMonitor());
		project.open(new NullProgressMonitor());
		return project;
	}

	/** Adds the WAF nature and the hardware configuration builder. */
	public static void setupProject(IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		// Appended after the existing natures; the check keeps the ID from being added twice when
		// setup runs again.
		if (!description.hasNature(WafNature.NATURE_ID)) {
			String[] natures = description.getNatureIds();
			String[] newNatures = new String[natures.length + 1];
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			newNatures[natures.length] = WafNature.NATURE_ID;
			description.setNatureIds(newNatures);
		}
		ICommand[] builders = description.getBuildSpec();
		// Added last and only if absent, so the other builders keep their order and repeat runs
		// add no duplicate.
		if (Arrays.stream(builders).noneMatch(b -> b.getBuilderName().equals(HWCONFIG_BUILDER_ID))) {
			ICommand hwconfig = description.newCommand();
			hwconfig.setBuilderName(HWCONFIG_BUILDER_ID);
			builders = Arrays.copyOf(builders, builders.length + 1);
			builders[builders.length - 1] = hwconfig;
			description.setBuildSpec(builders);
		}
		// None of the changes above take effect until this call.
		project.setDescription(description, monitor);
	}
}
