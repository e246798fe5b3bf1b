/*
 * Imports a project from the older layout in place. On Finish it takes the description validated
 * by ImportV1ProjectPage and backs up and deletes the old metadata files in the project directory.
 * It then moves the mapped preference files to their new names and creates and sets up a WAF
 * project at the same location. Each step returns false after telling the user, which keeps the
 * wizard open, and later steps run only if earlier ones succeed.
 */
package com.zalsania.netx.cdt.templates.wizards.waf;

import com.zalsania.netx.cdt.templates.TemplatesPlugin;
import com.zalsania.netx.cdt.waf4eclipse.cdt.WafProjectCreator;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportV1ProjectWizard extends Wizard implements IImportWizard {
	
	/**
	 * Maps each old preference file name under .settings to the name it is migrated to.
	 */
	private static final Map<String, String> PREFS_MIGRATION_MAP = Map.of(
			"com.zalsania.netx.cdt.hwconfig.prefs", "com.zalsania.netx.tools.hwconfig.prefs");
	
	/**
	 * These paths are relative to the project directory. Each one that exists is copied to a
	 * sibling with .bak appended and then deleted.
	 */
	private static final Set<String> FILES_TO_REMOVE = Set.of(
			".solproject",
			".project",
			".cproject",
			".pydevproject",
			".settings/language.settings.xml",
			".settings/com.zalsania.netx.cdt.core.prefs",
			".settings/com.zalsania.netx.cdt.debug.core.prefs",
			".settings/com.zalsania.netx.cdt.debug.ui.prefs"
			);
	
	private ImportV1ProjectPage mainPage;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// nothing to do
	}

	@Override
	public boolean performFinish() {
		// The description is non-null here because canFinish allows Finish only when the page is
		// complete, and the page sets that only while it holds a description.
		IProjectDescription projectDescription = mainPage.getProjectDescription();
		File projectLocation = new File(projectDescription.getLocationURI());
		
		if (!removeAndBackupOldFiles(projectLocation))
			return false;
		
		if (!convertPreferences(projectLocation))
			return false;
		
		try {
			IProject project = WafProjectCreator.createProject(projectDescription.getLocationURI(), projectDescription.getName());
			project.refreshLocal(IProject.DEPTH_INFINITE, new NullProgressMonitor());
			WafProjectCreator.setupProject(project, new NullProgressMonitor());
			
			// Writing back the inherited default charset stores it explicitly on the project.
			String defaultCharset = project.getDefaultCharset();
			project.setDefaultCharset(defaultCharset, new NullProgressMonitor());
			
			return true;
		} catch (CoreException e) {
			TemplatesPlugin.getDefault().getLog().log(createError("Failed to create a new WAF project", e));
			MessageDialog.openError(getShell(), "Import failed", "Failed to create a new WAF project");
			return false;
		}
	}
	
	@Override
	public boolean canFinish() {
		return mainPage.isPageComplete();
	}
	
	@Override
	public void addPages() {
		mainPage = new ImportV1ProjectPage("WizardNewProjectCreationPage");
		mainPage.setTitle("Import netX Studio CDT V1 Project");
		mainPage.setDescription("Select .solproject file");
		
		addPage(mainPage);
	}
	
	private boolean removeAndBackupOldFiles(File rootDir) {
		for (String toDelete : FILES_TO_REMOVE) {
			File file = new File(rootDir, toDelete);
			// Missing files are skipped, so a project that lacks some of these files still
			// imports.
			if (!file.exists()) continue;
			
			try {
				FileUtils.copyFile(file, new File(rootDir, toDelete + ".bak"));
			} catch (IOException e) {
				String errStr = String.format("Failed to backup '%s' file.", file);
				TemplatesPlugin.getDefault().getLog().log(createError(errStr, e));
				MessageDialog.openError(getShell(), "Import failed", errStr);
				// Files handled before a failure stay deleted, with their backups in place. Set.of
				// has no fixed iteration order, so which files those are can vary.
				return false;
			}
			
			if (!file.delete()) {
				String errStr = String.format("Failed to delete '%s' file.", file);
				MessageDialog.openError(getShell(), "Import failed", errStr);
				return false;
			}
		}
			
		return true;
	}
	
	/**
	 * Moves each mapped preference file to its new name. For the single entry, the old hwconfig
	 * prefs file is copied to the new name and to its own name plus .bak, and then the original is
	 * deleted.
	 */
	private boolean convertPreferences(File rootDir) {
		File settingsFolder = new File(rootDir, ".settings");
		
		for (Map.Entry<String, String> entry : PREFS_MIGRATION_MAP.entrySet()) {
			File from = new File(settingsFolder, entry.getKey());
			File to = new File(settingsFolder, entry.getValue());
			if (!from.exists()) continue;
			
			try {
				// If the target file already exists, this copy overwrites it.
				FileUtils.copyFile(from, to);
				FileUtils.copyFile(from, new File(settingsFolder, entry.getKey() + ".bak"));
			} catch (IOException e) {
				String errStr = String.format("Failed to rename '%s' file.", from);
				TemplatesPlugin.getDefault().getLog().log(createError(errStr, e));
				MessageDialog.openError(getShell(), "Import failed", errStr);
				return false;
			}
			
			if (!from.delete()) {
				String errStr = String.format("Failed to delete '%s' file.", from);
				MessageDialog.openError(getShell(), "Import failed", errStr);
				return false;
			}
		}
			
		return true;
	}
	
	private static IStatus createError(String message, Exception e) {
		return new Status(IStatus.ERROR, "com.zalsania.netx.cdt.templates", message, e);
	}

}
