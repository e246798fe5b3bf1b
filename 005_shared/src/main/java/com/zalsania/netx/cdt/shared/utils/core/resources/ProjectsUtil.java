package com.zalsania.netx.cdt.shared.utils.core.resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.internal.events.BuildCommand;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class ProjectsUtil {

	private ProjectsUtil() {
	}
	
	public static IProject getProject(String projectName) {
		
		final IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		return workspaceRoot.getProject(projectName);
	}

	/**
	 * Recursively searches for and returns all referenced projects for the given
	 * project.
	 * 
	 * @param project
	 *            Start project.
	 * @return Collection of referenced projects.
	 * 
	 * @throws CoreException
	 */
	public static Set<IProject> getAllReferencedProjects(final IProject project)
			throws CoreException {
		
		// The set both collects the result and stops cycles between projects that reference each
		// other.
		final Set<IProject> referencedProjects = new HashSet<IProject>();
		getReferencedProjectsRecursive(project, referencedProjects);
		return referencedProjects;
	}
	
	/**
	 * Sorts projects so that the order in which they are returned by this method 
	 * is guaranteed to be the same as the order in which the projects are built.
	 * @param projects {@link Collection} of {@link IProject}
	 * @return {@link List} of {@link IProject}. Contains the same projects 
	 * as the incoming collection.
	 */
	public static List<IProject> getBuildOrder(Collection<IProject> projects) {
		
		// If no build order is set, the project order is computed instead.
		final String[] buildOrder = ResourcesPlugin.getWorkspace().getDescription().getBuildOrder();
		// A non-null build order wins; projects it names come first in that order, and the rest
		// follow in their incoming order.
		if (buildOrder != null) {	
			
			// keep the wanted order of the build project first 
			final List<IProject> projectsOrdered = new ArrayList<IProject>(projects.size());

			List<IProject> projectsTmp = new ArrayList<IProject>(projects.size());
			projectsTmp.addAll(projects);

			for (String projectName : buildOrder) {
				// Leaving the loop right after remove avoids a ConcurrentModificationException
				// from the iterator.
				for (IProject proj : projectsTmp) {
					if (proj.getName().equals(projectName)) {
						projectsOrdered.add(proj);
						projectsTmp.remove(proj);
						break;
					}
				}
			}
			// projects that are not in the build order are appended
			projectsOrdered.addAll(projectsTmp);
			
			return projectsOrdered;
		}
		
		// computes the correct referenced order of the projects
		IProject[] projectsArray = projects.toArray(new IProject[projects.size()]);
		// Used when no build order is set; projects come back sorted so referenced projects
		// precede those that use them.
		IProject[] projectsSortedArray = ResourcesPlugin.getWorkspace()
				.computeProjectOrder(projectsArray).projects;
		return new ArrayList<IProject>(Arrays.asList(projectsSortedArray));
	}

	/**
	 * Adds a new {@link ICommand} to a {@link IProject} description.
	 * Does nothing if a Command with the given id already exists.
	 * 
	 * @param project  The {@link IProject} to add the new Commands to.
	 * @param commandId  The id of the Command to add to the project.
	 * 
	 * @throws CoreException When adding failed.
	 */
	public static void addBuilder(IProject project, String commandId) throws CoreException {
		final IProjectDescription pd = project.getDescription();
		// Appending at the current length places the new builder last.
		addBuilder(project, commandId, pd.getBuildSpec().length);
	}
	
	/**
	 * An index outside 0 to the build spec length throws IndexOutOfBoundsException; an existing
	 * builder with the same name makes this a no-op.
	 */
	public static void addBuilder(IProject project, String commandId, int index) throws CoreException {
		final IProjectDescription pd = project.getDescription();
		  List<ICommand> commandsList = new ArrayList<ICommand>(Arrays.asList(pd.getBuildSpec()));
		  for (ICommand command: commandsList) {
			  if (command.getBuilderName().equals(commandId))
			  return;
		  }
		  // This cast needs the description to return the internal BuildCommand type.
		  BuildCommand newPostCmd = (BuildCommand) pd.newCommand();
		  newPostCmd.setBuilderName(commandId);
		  newPostCmd.setConfigurable(true);
		  commandsList.add(index, newPostCmd);
		  pd.setBuildSpec(commandsList.toArray(new ICommand[commandsList.size()]));
		  // Changes to the copied description take effect only once it is written back here.
		  project.setDescription(pd, null);
	  }
	
	  /**
	   * Removes a list of {@link ICommand}s from a {@link IProject} description.
	   * 
	   * @param project  The {@link IProject} to remove the Commands from.
 	 * @param commandIds  The list of Command Ids to remove from the project.
	   * 
	   * @throws CoreException When removing failed.
	   */
	  public static void removeBuilders(IProject project, List<String> commandIds) throws CoreException {
		  final IProjectDescription pd = project.getDescription();
		  List<ICommand> commandsList = new ArrayList<ICommand>(Arrays.asList(pd.getBuildSpec()));
		  // Builder names not in the list are left alone, and an empty list writes back the spec
		  // unchanged.
		  commandsList.removeIf(c -> commandIds.contains(c.getBuilderName()));
		  pd.setBuildSpec( commandsList.toArray(new ICommand[commandsList.size()]));
		  project.setDescription(pd, null);
	  }
	  
	private static void getReferencedProjectsRecursive(final IProject project,
			Set<IProject> referencedProjects) throws CoreException {
		
		for (final IProject refProject : project.getReferencedProjects()) {
			
			// skipping project if it is already included in final result
			// or if project does not exists any more
			if (refProject.exists() && !referencedProjects.contains(refProject)) {
				referencedProjects.add(refProject);
				getReferencedProjectsRecursive(refProject, referencedProjects);
			}
		}
	}

}
