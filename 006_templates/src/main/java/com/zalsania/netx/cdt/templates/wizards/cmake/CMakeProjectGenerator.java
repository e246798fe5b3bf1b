/*
 * Creates a CMake project from a template manifest. It makes the workspace project, lets the base
 * generator write the template content, optionally copies existing code and runs a caller-supplied
 * task, then configures the project with its toolchain file. Progress comes from one monitor of
 * 100 units. Any failure is logged, shown to the user and followed by removal of the partly made
 * project, instead of being thrown.
 */
package com.zalsania.netx.cdt.templates.wizards.cmake;

import com.zalsania.netx.cdt.cmake4eclipse.dataprovider.CMakeProjectCreator;
import com.zalsania.netx.cdt.templates.TemplatesPlugin;
import com.zalsania.netx.cdt.templates.wizards.BaseProjectGenerator;

import java.util.Map;
import java.util.function.BiConsumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.statushandlers.StatusManager;

public class CMakeProjectGenerator extends BaseProjectGenerator {
	
	private final String toolchain;
	private String fromExistingCode;
	/**
	 * This optional hook receives the new project and a slice of the monitor before CMake setup;
	 * when it is null, the step is skipped.
	 */
	private BiConsumer<IProject, IProgressMonitor> postCreateTask;

	public CMakeProjectGenerator(String manifestPath, String toolchain) {
		super(manifestPath);
		this.toolchain = toolchain;
	}
	
	public void setFromExistingCode(String fromExistingCode) {
		this.fromExistingCode = fromExistingCode;
	}
	
	public void setPostCreateTask(BiConsumer<IProject, IProgressMonitor> postCreateTask) {
		this.postCreateTask = postCreateTask;
	}

	@Override
	public void generate(Map<String, Object> model, IProgressMonitor monitor)
			throws CoreException {
		SubMonitor submonitor;
		try {
			// The units add up to 100 when every step runs: 10 create, 20 source folders, 20
			// existing code, 10 hook, 20 setup, 10 toolchain and 10 refresh. Optional steps that
			// are skipped leave their share unused.
			submonitor = SubMonitor.convert(monitor, "Creating new project...", 100);
			submonitor.setTaskName("Creating new project...");
			project = CMakeProjectCreator.createProject(projectName, locationURI, submonitor.split(10));
			super.generate(model, monitor); // create directories and files
			handleSourceFoldersFromManifest(submonitor.split(20));
			
			if (fromExistingCode != null)
				copyExistingFiles(fromExistingCode, submonitor.split(20));
			
			if (postCreateTask != null)
				postCreateTask.accept(project, submonitor.split(10));
			
			// Cancellation is checked once, at this point. A cancel therefore discards the project
			// before CMake setup instead of configuring it.
			if (monitor.isCanceled()) {
				cleanUpProject();
			} else {
				CMakeProjectCreator.setupProject(project, submonitor.split(20));
				CMakeProjectCreator.setProjectToolchain(project, toolchain, submonitor.split(10));
				project.refreshLocal(IProject.DEPTH_INFINITE, submonitor.split(10));
			}
		} catch (Exception ex) {
			IStatus error = new Status(IStatus.ERROR, "com.zalsania.netx.cdt.templates", "Creating template failed.", ex);
			TemplatesPlugin.getDefault().getLog().log(error);
			StatusManager.getManager().handle(error, StatusManager.SHOW | StatusManager.BLOCK);
			cleanUpProject();
		} finally {
			monitor.setTaskName("");
			monitor.done();
		}
	}

}
