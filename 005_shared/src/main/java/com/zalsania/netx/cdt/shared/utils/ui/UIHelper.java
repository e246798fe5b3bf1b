/*
 * Static shortcuts to the active workbench window and what hangs off it: the page, the shell,
 * shared images and the project the user is working in. The methods that depend on the window
 * return null when there is no active window. getShell is the exception and falls back to the
 * display's active shell.
 */
package com.zalsania.netx.cdt.shared.utils.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Access to the active workbench window, page, shell and project.
 */
public class UIHelper {

	private UIHelper() {
		// disable ctor
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	public static IWorkbenchPage getActiveWorkbenchPage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getActivePage() : null;
	}

	public static Shell getShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		// Falls back to the default display's active shell, which can itself be null when no shell
		// is active.
		return window != null ? window.getShell() : Display.getDefault().getActiveShell();
	}

	/**
	 * The project of the resource selected in the active window, else the project of the file in
	 * the active editor; null when neither exists.
	 */
	public static IProject getActiveProject() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}
		ISelection selection = window.getSelectionService().getSelection();
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			// Only the first element of a multi-selection decides. An element that is not a
			// resource still counts when it adapts to one.
			IResource resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
			if (resource != null) {
				return resource.getProject();
			}
		}
		IWorkbenchPage page = window.getActivePage();
		IEditorPart editor = page != null ? page.getActiveEditor() : null;
		if (editor != null) {
			// Reached when the selection is empty, is not structured, or does not adapt to a
			// resource. The editor input is adapted the same way, and an input without a workspace
			// resource falls through to null.
			IResource resource = Adapters.adapt(editor.getEditorInput(), IResource.class);
			if (resource != null) {
				return resource.getProject();
			}
		}
		return null;
	}

	public static Image getSharedImage(String symbolicName) {
		return PlatformUI.getWorkbench().getSharedImages().getImage(symbolicName);
	}
}
