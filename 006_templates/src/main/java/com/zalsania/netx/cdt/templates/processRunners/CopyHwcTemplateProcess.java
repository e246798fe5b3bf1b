/*
 * Copies a chosen hwc template file into the project's HWC/<parentdir>/ folder, keeping its file
 * name. When asked, it also rewrites the hwc reference in WFP/wfp.xml. It then refreshes the
 * project so the workspace sees the files written to disk. Arguments are matched by name, and any
 * unknown name fails the whole process before anything is copied.
 */
package com.zalsania.netx.cdt.templates.processRunners;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CopyHwcTemplateProcess extends ProcessRunner {

	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor)
			throws ProcessFailureException {
		String projectName = null;
		String hwConfigTemplate = null;
		String hwConfigParentDir = null;
		// Stays false when the argument is absent, so by default the wfp.xml file is left
		// untouched.
		boolean updateWfpFile = false;
		
		for (ProcessArgument processArgument : args) {
			switch (processArgument.getName()) {
				case "projectName":
					projectName = processArgument.getSimpleValue();
					break;
				case "hwconfig.selectedHwc.file.location":
					hwConfigTemplate = processArgument.getSimpleValue();
					break;
				case "hwconfig.parentdir":
					hwConfigParentDir = processArgument.getSimpleValue();
					break;
				case "updateWfpFile":
					updateWfpFile = Boolean.parseBoolean(processArgument.getSimpleValue());
					break;
				default:
					throw new ProcessFailureException("Unexpected process argument with name: " + processArgument.getName());
			}
		}
		
		IProject projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		File sourceHwcFile = new File(hwConfigTemplate);
		// For example, template /t/board.xml with parent dir "netX90" gives
		// <project>/HWC/netX90/board.xml.
		File targetHwcFile = new File(projectHandle.getLocation().toFile(), "HWC/" + hwConfigParentDir + "/" + sourceHwcFile.getName());
				
		try {
			FileUtils.copyFile(sourceHwcFile, targetHwcFile);
			
			if(updateWfpFile) {
				File wfpTemplate = new File(projectHandle.getLocation().toFile(), "WFP/wfp.xml");
				
				// Keeps the base name and forces the "hwc" extension, e.g. board.xml becomes
				// board.hwc; with the target folder this gives "netX90/board.hwc".
				String hwConfigBinaryName = FilenameUtils.removeExtension(sourceHwcFile.getName())+ FilenameUtils.EXTENSION_SEPARATOR_STR+"hwc";
				String replacementPath = targetHwcFile.getParentFile().getName()+ "/" + hwConfigBinaryName;
				
				updatePathInWfp(wfpTemplate.toPath(), replacementPath);
			}
			
			// The files were written with java.io, outside the workspace API, so this refresh is
			// needed before the workspace can see them.
			projectHandle.refreshLocal(IResource.DEPTH_INFINITE, monitor.slice(50));
		} catch (IOException e) {
			// Copy and wfp.xml write failures both arrive here and are reported with the source
			// and target paths.
			throw new ProcessFailureException(
					String.format("Failed to copy hwc template from: '%s' to '%s'", sourceHwcFile, targetHwcFile), e);
		} catch (CoreException e) {
			throw new ProcessFailureException("Failed to refresh workspace", e);
		}
	}

	private void updatePathInWfp(Path wfpPath, String replacementPath) throws IOException {
		Charset charset = StandardCharsets.UTF_8;
		
		String wfpContent = new String(Files.readAllBytes(wfpPath), charset);
		// replaceFirst treats the search text as a regex, and only its first match is replaced; if
		// nothing matches, the file is written back unchanged.
		wfpContent = wfpContent.replaceFirst("netx90/hardware_config_idpm.hwc", replacementPath);
		Files.write(wfpPath, wfpContent.getBytes(charset));
	}
}
