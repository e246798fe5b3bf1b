/*
 * Builds netX project views on demand from a project's preference node. getProject wraps the
 * project and its node in a record that caches nothing, so every call to getTargetByName,
 * getTargets or getBuildDescription reads the preferences as they are at that moment.
 * Comma-separated values are parsed by list(). Settings of a target or build task are read from
 * keys prefixed with its name, such as "target.app." or "buildTask.nai.". A target exists only if
 * its name appears in the "targets" list.
 */
package com.zalsania.netx.cdt.core.projects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

import com.zalsania.netx.cdt.core.INetXCore;
import com.zalsania.netx.cdt.core.model.ToolchainId;
import com.zalsania.netx.cdt.core.model.build.BuildDescription;
import com.zalsania.netx.cdt.core.model.build.BuildTask;
import com.zalsania.netx.cdt.core.model.build.HBootImageBuildTask;
import com.zalsania.netx.cdt.core.model.build.NetX90AppImageBuildTask;
import com.zalsania.netx.tools.jlink.TargetChipType;

/**
 * Reads a netX project's description from its project preferences (node com.zalsania.netx.cdt.core,
 * file .settings/com.zalsania.netx.cdt.core.prefs), each time it is asked:
 *
 * <pre>
 * targets=app,com
 * target.app.toolchain=gccarmemb             (INetXTools toolchain id)
 * target.app.chipType=netx90                 (TargetChipType value)
 * target.app.debugExecutable=build/app.elf   (project relative)
 * buildTasks=nai
 * buildTask.nai.type=netx90app               (netx90app or hboot)
 * buildTask.nai.dependencies=app
 * buildTask.nai.output=build/app.nai
 * </pre>
 */
public class NetXProjectManager implements INetXProjectManager {

	@Override
	public INetXProject getProject(IProject project) {
		return new NetXProject(project, new ProjectScope(project).getNode(INetXCore.PLUGIN_ID));
	}

	/**
	 * Splits on commas, trims each part and drops empty ones, so " app, ,com " gives [app, com]
	 * and "" gives an empty list.
	 */
	private static List<String> list(String value) {
		return Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList(); //$NON-NLS-1$
	}

	private record NetXProject(IProject project, IEclipsePreferences prefs) implements INetXProject {

		@Override
		public IProject getUnderlyingProject() {
			return project;
		}

		@Override
		public INetXTarget getTargetByName(String name) {
			// A name missing from "targets" gives null, even if target.<name>.* keys exist.
			if (!list(prefs.get("targets", "")).contains(name)) { //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
			String key = "target." + name + "."; //$NON-NLS-1$ //$NON-NLS-2$
			String chipType = prefs.get(key + "chipType", null); //$NON-NLS-1$
			// A missing chipType gives a null chip type; a missing or unknown toolchain reads as
			// "" and ToolchainId.fromValue returns null for it.
			TargetSettings settings = new TargetSettings(chipType == null ? null : TargetChipType.fromValue(chipType),
					ToolchainId.fromValue(prefs.get(key + "toolchain", ""))); //$NON-NLS-1$ //$NON-NLS-2$
			String executable = prefs.get(key + "debugExecutable", null); //$NON-NLS-1$
			// The debug executable path is project relative and is turned into an IFile handle;
			// the file need not exist.
			return new NetXTarget(name, this, settings, executable == null ? null : project.getFile(executable));
		}

		@Override
		public List<INetXTarget> getTargets() {
			// Each listed name is looked up through getTargetByName, which reads the "targets"
			// list again.
			return list(prefs.get("targets", "")).stream().map(this::getTargetByName).toList(); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public BuildDescription getBuildDescription() {
			List<BuildTask> tasks = new ArrayList<>();
			for (String name : list(prefs.get("buildTasks", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
				String key = "buildTask." + name + "."; //$NON-NLS-1$ //$NON-NLS-2$
				List<String> dependencies = list(prefs.get(key + "dependencies", "")); //$NON-NLS-1$ //$NON-NLS-2$
				String output = prefs.get(key + "output", ""); //$NON-NLS-1$ //$NON-NLS-2$
				String type = prefs.get(key + "type", ""); //$NON-NLS-1$ //$NON-NLS-2$
				// The type key selects the task class; a missing or unknown type gives a plain
				// BuildTask, which getBuildTasksByType returns for neither subclass.
				if (HBootImageBuildTask.TYPE.equals(type)) {
					tasks.add(new HBootImageBuildTask(name, dependencies, output));
				} else if (NetX90AppImageBuildTask.TYPE.equals(type)) {
					tasks.add(new NetX90AppImageBuildTask(name, dependencies, output));
				} else {
					tasks.add(new BuildTask(name, dependencies, output));
				}
			}
			return new BuildDescription(tasks);
		}

		@Override
		public IFile getOutputFile(BuildTask task) {
			return project.getFile(task.getOutput());
		}
	}

	/**
	 * Immutable snapshot of one target; the toolchain id is taken from its settings.
	 */
	private record NetXTarget(String name, INetXProject project, TargetSettings settings, IResource executable)
			implements INetXTarget {

		@Override
		public String getName() {
			return name;
		}

		@Override
		public INetXProject getProject() {
			return project;
		}

		@Override
		public ToolchainId getToolchainId() {
			return settings.getToolchainId();
		}

		@Override
		public IResource getDebugExecutable() {
			return executable;
		}

		@Override
		public TargetSettings getDefaultSettings() {
			return settings;
		}
	}
}
