/*
 * Calls an IEditorActivationListener back when one editor becomes active, either because its own
 * part is activated or because the window's shell is activated while that editor and the editor
 * area are visible. The constructor registers with the editor window's part service and shell, and
 * dispose removes both listeners again. Shell activation and deactivation also keep a flag
 * readable through workbenchWindowIsActivated.
 */
package com.zalsania.netx.cdt.shared.editors.filetracker;

import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class EditorActivationListener implements IPartListener, ShellListener {

	public interface IEditorActivationListener {
		void handleEditorActivation();
	}

	private IEditorActivationListener editorActivationListener = null;

	private IPartService partService = null;
	private Shell shell = null;
	private IEditorPart editorPart;
	private IWorkbenchPart editorWorkbenchPart = null;
	/**
	 * Starts true, so workbenchWindowIsActivated reports an active window until the first
	 * shellDeactivated.
	 */
	private boolean worbenchWindowIsActivated = true;

	public EditorActivationListener(IEditorPart editor, IEditorActivationListener editorActivationListener) {
		this.editorPart = editor;
		this.editorActivationListener = editorActivationListener;

		// track when the editor part gets activated
		partService = editor.getEditorSite().getWorkbenchWindow().getPartService();
		partService.addPartListener(this);

		// track when the workbench window gets activated
		shell = editor.getEditorSite().getWorkbenchWindow().getShell();
		shell.addShellListener(this);

		// Kept so partActivated can compare each activated part with this editor's own part.
		this.editorWorkbenchPart = editor.getEditorSite().getPart();
	}

	public void dispose() {
		partService.removePartListener(this);
		// The shell kept at construction is the one the listener was added to.
		if (!shell.isDisposed()) {
			// Skipped once the shell is disposed, since SWT widgets throw when used after
			// disposal.
			shell.removeShellListener(this);
		}

		partService = null;
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
		if (part.equals(editorWorkbenchPart)) {
			editorActivationListener.handleEditorActivation();
		}
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart partRef) {
		// Do nothing
	}

	@Override
	public void partClosed(IWorkbenchPart partRef) {
		// Do nothing
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
		// Do nothing
	}

	@Override
	public void partOpened(IWorkbenchPart partRef) {
		// Do nothing
	}

	@Override
	public void shellActivated(ShellEvent e) {
		worbenchWindowIsActivated = true;
		// Both checks ask the active workbench window's active page, so the callback fires only
		// when the editor is visible there and the editor area is shown.
		if (editorPartIsVisible() && editorAreaIsVisible()) {
			editorActivationListener.handleEditorActivation();
		}
	}

	private boolean editorPartIsVisible() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().isPartVisible(editorPart.getEditorSite().getPart());
	}

	private boolean editorAreaIsVisible() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().isEditorAreaVisible();
	}

	@Override
	public void shellClosed(ShellEvent e) {
		// Do nothing
	}

	@Override
	public void shellDeactivated(ShellEvent e) {
		// Only the flag changes; deactivation never triggers the callback.
		worbenchWindowIsActivated = false;
	}

	@Override
	public void shellDeiconified(ShellEvent e) {
		// Do nothing
	}

	@Override
	public void shellIconified(ShellEvent e) {
		// Do nothing
	}

	public boolean workbenchWindowIsActivated() {
		return worbenchWindowIsActivated;
	}
}
