/*
 * Wraps an Eclipse launch configuration: reads go straight to it, while every setter and save()
 * cast it to a working copy, so those calls need the wrapped object to be an
 * ILaunchConfigurationWorkingCopy or they throw ClassCastException. The project is found through
 * the configuration's mapped resources, and equality and hashing follow the wrapped configuration.
 */
package com.zalsania.netx.cdt.debug.core.launch.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class BaseLaunchConfig
{

	private final ILaunchConfiguration config;
	
	public BaseLaunchConfig(ILaunchConfiguration config)
	{
		this.config = config;
	}
	
	public ILaunchConfiguration getConfig()
	{
		return config;
	}
	
	public ILaunchConfigurationWorkingCopy getConfigWorkingCopy()
	{
		return (ILaunchConfigurationWorkingCopy)config;
	}
	
	public String getName()
	{
		return getConfig().getName();
	}
	
	public void setName(String name)
	{
		getConfigWorkingCopy().rename(name);
	}
	
	public IProject getProject() throws CoreException
	{
		IResource[] mappedResources = getConfig().getMappedResources();
		// A configuration with no mapped resources may report null, so it is treated as an empty
		// array and the method then returns null.
		if (mappedResources == null)
			mappedResources = new IResource[0];
		
		for (IResource resource: mappedResources)
		{
			// Only the first IProject among the mapped resources is returned; other resource types
			// are skipped.
			if (resource instanceof IProject)
			{
				return (IProject)resource;
			}
		}
		
		return null;
	}
	
	public void setProject(IProject project)
	{
		// Passing null clears the mapped resources instead of mapping an empty array.
		IResource[] mappedResources = (project != null ? new IResource[] { project } : null);
		getConfigWorkingCopy().setMappedResources(mappedResources);
	}
	
	public void setPreferredDebugLaunchDelegate(String delegateId)
	{
		// The preferred delegate is registered only for the mode set containing just "debug", so
		// other launch modes keep their own delegate choice.
		Set<String> debugMode = new HashSet<String>(Arrays.asList(new String[]{ "debug" }));
		getConfigWorkingCopy().setPreferredLaunchDelegate(debugMode, delegateId);
	}

	public void save() throws CoreException
	{
		getConfigWorkingCopy().doSave();
	}
	
	public String toString()
	{
		return config.toString();
	}
	
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		
		if (obj == this)
			return true;
		
		// Exact class match, so a base wrapper and a subclass wrapper around the same
		// configuration are not equal, which keeps equals symmetric.
		if (!obj.getClass().equals(this.getClass()))
			return false;
		
		BaseLaunchConfig other = (BaseLaunchConfig)obj;
		return config.equals(other.config);
	}
	
	public int hashCode()
	{
		return config.hashCode();
	}
}
