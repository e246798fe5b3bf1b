package com.zalsania.netx.cdt.templates.wizards;

import com.zalsania.netx.cdt.templates.TemplatesPlugin;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.cdt.core.parser.util.ArrayUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.tools.templates.freemarker.FMGenerator;
import org.eclipse.tools.templates.freemarker.SourceRoot;
import org.eclipse.tools.templates.freemarker.TemplateManifest;
import org.osgi.framework.Bundle;

/**
 * Base project generator class providing some common functionality intended to be used by extending classes.
 *
 */
public abstract class BaseProjectGenerator extends FMGenerator {

	protected final ILog logger = TemplatesPlugin.getDefault().getLog();
	
	protected String projectName;
	protected URI locationURI;
	protected IProject project;
	protected FileFilter fileFilter;
	
	/**
	 * Creates a new instance
	 * 
	 * @param manifestPath path to freemarker template manifest file
	 */
	protected BaseProjectGenerator(String manifestPath) {
		super(manifestPath);
	}
	
	/**
	 * Sets the name of target project to be created by this generator 
	 * 
	 * @param projectName the project name
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	/**
	 * Sets the target project location URI by this generator 
	 * 
	 * @param locationURI the project location URI
	 */
	public void setLocationURI(URI locationURI) {
		this.locationURI = locationURI;
	}
	
	/**
	 * Returns the project created by this generator upon completion of {@link #generate} method
	 * 
	 * @return project created during generation or null
	 */
	public IProject getProject() {
		return project;
	}
	
	/**
	 * Files filter to be used during copy of existing files and directories
	 * 
	 * @param fileFilter the file filter
	 */
	public void setFilesFilter(FileFilter fileFilter) {
		this.fileFilter = fileFilter;
	}
	
	
	/**
	 * Deletes the project with the configured name from the workspace and resets the project reference.
	 */
	protected void cleanUpProject() {
		try {
			ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).delete(true, true, null);
		} catch (CoreException e) {
			logger.log(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.templates", "Failed to delete project '" + projectName + "'", e));
		}
		// Reset even when deletion fails, so getProject returns null after any cleanup.
		project = null;
	}
	
	@Override
	protected Bundle getSourceBundle() {
		return TemplatesPlugin.getDefault().getBundle();
	}
	
	@Override 
	protected void populateModel(Map<String, Object> model) {
		super.populateModel(model);
		// Added after the superclass entries, so this value wins over any "projectName" it may
		// have set.
		model.put("projectName", projectName);
	}
	
	
	/**
	 * Handles the src roots from a manifest file. It copies each source root directory into the project directory.
	 * Note that project must be created before.
	 * 
	 * @param monitor the progress monitor
	 */
	protected void handleSourceFoldersFromManifest(IProgressMonitor monitor) {
		
		TemplateManifest manifest = getManifest();
		// With no manifest or no source roots the monitor is closed at once and nothing is copied.
		if(manifest == null) {
			monitor.done();
			return;
		}
		
		List<SourceRoot> srcRoots = manifest.getSrcRoots();
		if(srcRoots == null || srcRoots.isEmpty()) {
			monitor.done();
			return;
		}
		
		monitor.beginTask("Coping template directories...", srcRoots.size());
		monitor.setTaskName("Coping template directories...");
		
		for (SourceRoot srcRoot : srcRoots) {
			
			// Cancelling stops before the next root; roots already copied stay in the project.
			if (monitor.isCanceled()) {
				break;
			}
			
			String srcRootDir = srcRoot.getDir();
			if (srcRootDir == null || srcRootDir.isEmpty()) {
				continue;
			}
			
			// find returns null for a directory absent from the bundle; that root is then not
			// copied and the loop moves on.
			URL srcDirUrl = FileLocator.find(getSourceBundle(), new Path(srcRootDir));
			if (srcDirUrl == null) {
				continue;
			}
			try {
				URL resolvedSrcDirUrl = FileLocator.resolve(srcDirUrl);
				URL resolveProjectUrl = FileLocator.resolve(project.getLocationURI().toURL());

				File projectRootDir = new File(resolveProjectUrl.toURI());
				File srcDir = new File(resolvedSrcDirUrl.toURI());
				// copyDirectoryToDirectory puts the root directory itself inside the project, e.g.
				// "src" becomes <project>/src.
				FileUtils.copyDirectoryToDirectory(srcDir, projectRootDir);

			} catch (IOException ex) {
				logger.log(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.templates",
						"Could not copy source template directories to project directory.", ex));
			} catch (URISyntaxException ex) {
				logger.log(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.templates", "Could not resolve path.", ex));
			}

			monitor.worked(1);
		}
		
		monitor.setTaskName("");
		monitor.done();
	}	
	
	
	/**
	 * Returns the filesystem location of the created project. The project must be already created.
	 * 
	 * @return the project root dir file object
	 */
	protected File getProjectRootDir() {		
		return project.getLocation().toFile();
	}
	
	
	/**
	 * Copies existing files (files, directories, etc..) from an existing location <code>fromPath</code> into the project
	 * location. The project must be already created.
	 * 
	 * @param fromPath filesystem path where the file is located
	 * @param monitor progress monitor
	 */
	protected void copyExistingFiles(String fromPath, IProgressMonitor monitor) {
		
		File projectRootDir = getProjectRootDir();

		File existingLocation = new File(fromPath);
		// listFiles returns null if fromPath is not a readable directory, and the length used
		// below then throws.
		File[] acceptedFiles = existingLocation.listFiles((file) -> {
			String fName = FilenameUtils.getBaseName(file.getName());
			return !fName.isEmpty();	// only accept name with a base name, e.g. skipping '.git' directory
		});
		
		if (fileFilter != null) {
			// The same filter is applied again to the contents of each copied directory below.
			acceptedFiles = (File[]) ArrayUtil.filter(acceptedFiles, (f)-> fileFilter.accept((File) f));
		}	
		
		monitor.beginTask("Copying source files...", acceptedFiles.length);
		monitor.setTaskName("Copying source files...");		
		
		try {
			int iFileNumber = 0;
			for (File file : acceptedFiles) {

				if (monitor.isCanceled()) {
					break;
				}
				monitor.setTaskName(String.format("Copying source files (%d/%d)...", ++iFileNumber, acceptedFiles.length));

				File dstDir = new File(projectRootDir, file.getName());
				
				if (file.isDirectory()) {
					// The final true keeps each file's modification date.
					FileUtils.copyDirectory(file, dstDir, fileFilter, true);
				} else {
					FileUtils.copyToDirectory(file, projectRootDir);
				}					
				
				monitor.worked(1);
			}
		} catch (IOException ex) {
			logger.log(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.templates",
					"Could not copy source files to project location.", ex));
		} finally {
			monitor.setTaskName("");
			monitor.done();
		}
	}	
}
