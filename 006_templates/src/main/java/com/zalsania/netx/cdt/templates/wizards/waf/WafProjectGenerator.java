/*
 * Creates a WAF-based project and fills it according to the chosen start mode. generate first
 * creates the project. For the netX 90 template it runs the manifest-driven base generation, adds
 * source folders and copies the hardware configuration file into an HWC folder. For existing code
 * it copies the files from the given path, and an empty project gets neither. Unless the run is
 * cancelled, the project is then set up and refreshed. The setters must be called before generate,
 * since it reads codeLocation and the matching file or path.
 */
package com.zalsania.netx.cdt.templates.wizards.waf;

import com.zalsania.netx.cdt.templates.TemplatesPlugin;
import com.zalsania.netx.cdt.templates.wizards.BaseProjectGenerator;
import com.zalsania.netx.cdt.templates.wizards.waf.WafNewProjectTemplateSelectionPage.ProjectCodeLocation;
import com.zalsania.netx.cdt.waf4eclipse.cdt.WafProjectCreator;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.statushandlers.StatusManager;

@SuppressWarnings("restriction")
public class WafProjectGenerator extends BaseProjectGenerator {
	
	/**
	 * Read only in the new-template case, where the file must exist.
	 */
	private File hwcTemplateFile;
	
	private String fromExistingCode;
	private ProjectCodeLocation codeLocation;

	public WafProjectGenerator(String manifest) {
		super(manifest);
	}
	
	public void setCodeLocation(ProjectCodeLocation codeLocation) {
		this.codeLocation = codeLocation;
	}
	
	public void setFromExistingCode(String fromExistingCode) {
		this.fromExistingCode = fromExistingCode;
	}

	
	public void setHwcTemplateFile(File hwcTemplateFile) {
		this.hwcTemplateFile = hwcTemplateFile;
	}
	
	@Override
	public void generate(Map<String, Object> model, IProgressMonitor monitor) throws CoreException {
		try {
			// The project is created before the branch, so every mode, including an empty project,
			// gets one.
			project = WafProjectCreator.createProject(locationURI, projectName);
			
			// 100 ticks: the new template uses 50 and then 40 for setup, existing code uses 60 and
			// then 40, and an empty project uses only the 40.
			SubMonitor subMonitor = SubMonitor.convert(monitor, "Creating new project...", 100);
			monitor.setTaskName("Creating new project...");
						
			if (codeLocation == ProjectCodeLocation.NEW_NEXT90_TEMPLATE) {
				
				// A missing file fails the assertion, and the catch below logs it, shows it and
				// cleans up the project.
				Assert.isTrue(hwcTemplateFile.exists());
				
				super.generate(model, monitor);
				
				handleSourceFoldersFromManifest(subMonitor.split(50));
				handleHwcTemplates();
				
			} else if(codeLocation == ProjectCodeLocation.EXISTING_WAF_CODE ) {
				Assert.isTrue(fromExistingCode != null && !fromExistingCode.isEmpty());
				
				copyExistingFiles(fromExistingCode, subMonitor.split(60));
			}
			
			// A cancelled run removes the partly built project instead of setting it up.
			if (monitor.isCanceled()) {
				cleanUpProject();
			} else {
				WafProjectCreator.setupProject(project, subMonitor.split(40));
				
				project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			}
			
		} catch (Exception ex) {
			// Any failure, including a failed assertion, is logged and shown in a blocking dialog,
			// and then the project is cleaned up.
			IStatus error = new Status(IStatus.ERROR, "com.zalsania.netx.cdt.templates",
					"Creating template failed.", ex);
			TemplatesPlugin.getDefault().getLog().log(error);
			StatusManager.getManager().handle(error, StatusManager.SHOW | StatusManager.BLOCK);
			cleanUpProject();
		} finally {
			// Runs on every path, so the monitor ends with no task name and is marked done.
			monitor.setTaskName("");
			monitor.done();
		}

	}

	private void handleHwcTemplates() {
		File projectRootDir = getProjectRootDir();
		
		File hwcDir = new File(projectRootDir, "HWC");
		// The mkdir result is not checked, so an existing HWC folder is reused.
		hwcDir.mkdir();
		
		try {
			FileUtils.copyFileToDirectory(hwcTemplateFile, hwcDir);
		} catch (IOException ex) {
			// A failed copy is only logged, so generation continues without the file.
			logger.log(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.templates", "Could not copy HWC template file to project root directory", ex));
		}
	}
	
}
