/*
 * Sets build properties on every configuration of a workspace project. The arguments are read by
 * position: args[0] names the project, and args[1] is a list of key/value pairs. Each pair is
 * applied to all configurations.
 */
package com.zalsania.netx.cdt.templates.processRunners;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.managedbuilder.core.IBuildObjectProperties;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Sets build property values on all configurations of the project named by the first process argument.
 * 
 */
public class SetBuildPropertyValueProcess extends ProcessRunner {

	public SetBuildPropertyValueProcess() {
		// nothing to do for default constructor
	}

	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor)
			throws ProcessFailureException {

		// The arguments have no name checks, so their order must be projectName first, then the
		// pair list.
		String projectName = args[0].getSimpleValue();

		IProject projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		ProcessArgument[][] value = args[1].getComplexArrayValue();
		for (int i = 0; i < value.length; i++) {
			// In each inner array, [0] is the property key and [1] is its value.
			ProcessArgument values[] = value[i];
			String key = values[0].getSimpleValue();
			String val = values[1].getSimpleValue();
			// The configurations are looked up again for each pair, so every pair reaches all of
			// them.
			IConfiguration configs[] = ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject()
					.getConfigurations();
			for (IConfiguration iConfiguration : configs) {
				IBuildObjectProperties iBuildObjectProperties = iConfiguration.getBuildProperties();
				try {
					iBuildObjectProperties.setProperty(key, val);
					System.out.println(String.format("Property %s = %s", key, val));
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
