/*
 * New-file wizard that creates a hardware configuration XML file, either as an empty configuration
 * for the chosen board or as a copy of a selected template. The template page comes first and the
 * inherited file-location page second, and both share one bean. A listener on the bean's selected
 * template keeps the proposed file name in step. On finish the workspace file is created, its
 * contents are written in a forked runnable, the workspace is refreshed, and the file is revealed
 * and opened in an editor.
 */
package com.zalsania.netx.tools.hwconfig.wizard;

import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;
import com.zalsania.netx.tools.hwconfig.HwConfigPlugin;
import com.zalsania.netx.tools.hwconfig.tool.ChipType;
import com.zalsania.netx.tools.hwconfig.tool.TargetBoard;
import com.zalsania.netx.tools.hwconfig.wizard.templates.HwConfigTemplate;
import com.zalsania.netx.tools.hwconfig.wizard.templates.NetX90ChipType;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

public class NewHwConfigWizard extends BasicNewFileResourceWizard implements INewWizard {

	private static final String DEFAULT_NAME_HWCONFIG_NAME = "hardware_config.xml";
	private static final Logger logger = Logger.getLogger(NewHwConfigWizard.class.getName());
	
	private final NewHwConfigWizardBean bean = new NewHwConfigWizardBean();
	
	private final PropertyChangeListener propertyChangeListener;

	private WizardNewFileCreationPage locationPage;
	/**
	 * This page is created during field initialisation, so it registers its bean listener before
	 * the constructor below adds the wizard's own.
	 */
	private NewHwConfigTemplatePage templatesPage = new NewHwConfigTemplatePage(bean);

	public NewHwConfigWizard() {
		// The listener dereferences locationPage, which only addPages sets. A chosen template
		// proposes its own file name, and clearing the choice restores hardware_config.xml.
		propertyChangeListener = e -> {
			if (e.getPropertyName().equals(NewHwConfigWizardBean.PROPERTY_SELECTED_TEMPLATE)) {
				HwConfigTemplate selectedTemplate = bean.getSelectedTemplate();
				if (selectedTemplate != null) {
					locationPage.setFileName(selectedTemplate.getFile().getName());
				} else {
					locationPage.setFileName(DEFAULT_NAME_HWCONFIG_NAME);
				}
			}
		};
		bean.addPropertyChangeListener(propertyChangeListener);
	}

	@Override
	public void dispose() {
		bean.removePropertyChangeListener(propertyChangeListener);
		super.dispose();
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
		setWindowTitle("New Hardware Configuration");
		setNeedsProgressMonitor(true);
	}

	@Override
	public boolean canFinish() {
		return super.canFinish();
	}

	@Override
	public void addPages() {
		// The template page is added first, so the file creation page that super.addPages appends
		// sits at index 1.
		addPage(templatesPage);
		super.addPages();
		if (getPages().length > 1) {
			IWizardPage newFileCreationPage = getPages()[1];
			if (newFileCreationPage instanceof WizardNewFileCreationPage) {
				this.locationPage = (WizardNewFileCreationPage) newFileCreationPage;
				this.locationPage.setFileExtension("xml");
				this.locationPage.setTitle("Hardware Configuration");
				this.locationPage.setDescription("Select file location");
				this.locationPage.setFileName(DEFAULT_NAME_HWCONFIG_NAME);
			}
		}
		
		// With no workbench selection to derive a folder from, the active project is proposed as
		// the container.
		if (getSelection().isEmpty()) {
			IProject project = UIHelper.getActiveProject();
			if (project != null) {
				locationPage.setContainerFullPath(project.getFullPath());
			}
		}
	}

	@Override
	public boolean performFinish() {
		try {
			// The netX 90 chip type maps to the default board, and any other chip type maps to
			// NRPEB_H90_RE_FXDX.
			final TargetBoard targetBoard = bean.getHwConfigChipType() == NetX90ChipType.NETX90_REV1_NETX90
					? TargetBoard.DEFAULT
					: TargetBoard.NRPEB_H90_RE_FXDX;

			// These values are read on the UI thread because the forked runnable must not touch
			// widgets.
			final HwConfigTemplate sourceTemplate = bean.getSelectedTemplate();
			final IFile destinationFile = locationPage.createNewFile();
			
			// The contents are written with java.io outside the workspace API, so refreshFile must
			// follow. Empty configs always use NETX90_Rev1; only the board differs.
			getContainer().run(true, false, monitor -> {
				if (sourceTemplate == null) {
					createEmptyConfig(ChipType.NETX90_Rev1, targetBoard, destinationFile.getLocation().toFile());
				} else {
					createFromTemplate(sourceTemplate.getFile(), destinationFile.getLocation().toFile());
				}
				refreshFile(destinationFile);
			});

			selectAndReveal(destinationFile, UIHelper.getActiveWorkbenchWindow());
			openEditor(destinationFile, UIHelper.getActiveWorkbenchPage());

			return true;
		} catch (InvocationTargetException ex) {
			HwConfigPlugin.showErrorDialog(getShell(), "An error occurred while creating the hardware configuration", ex);
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * Each helper wraps its failure in InvocationTargetException so that run() rethrows it to
	 * performFinish.
	 */
	private void createEmptyConfig(ChipType chipType, TargetBoard targetBoard, File destinationFile) throws InvocationTargetException {
		try {
			HwConfigPlugin.getDefault().createEmptyHwConfig(chipType, targetBoard, destinationFile);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Failed to create config", ex);
			throw new InvocationTargetException(ex);
		}
	}
	
	private void createFromTemplate(File sourceTemplate, File destinationFile) throws InvocationTargetException {
		try {
			FileUtils.copyFile(sourceTemplate, destinationFile);
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "Failed to copy file", ex);
			throw new InvocationTargetException(ex);
		}
	}

	private void refreshFile(IFile file) throws InvocationTargetException {
		try {
			file.refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (CoreException ex) {
			logger.log(Level.SEVERE, String.format("Failed to refresh %s", file.getFullPath()), ex);
			throw new InvocationTargetException(ex);
		}
	}

	private static void openEditor(IFile file, IWorkbenchPage page) {
		try {
			IDE.openEditor(page, file, true);
		} catch (PartInitException ex) {
			// An editor failure is only logged, so finish still succeeds.
			logger.log(Level.SEVERE, "Failed to open editor", ex);
		}
	}
}
