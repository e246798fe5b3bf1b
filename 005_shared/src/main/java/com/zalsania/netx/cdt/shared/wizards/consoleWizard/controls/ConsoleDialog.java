/*
 * Shows the console tab folder in its own non-modal, resizable window by moving the existing
 * CTabFolder widget into the dialog and moving it back when the window is closed. The dialog's
 * size and its offset from the parent shell are kept in the plugin's dialog settings. They are
 * written when the shell is disposed and read back by getInitialSize and getInitialLocation on the
 * next open. While the console is detached, a SashForm two levels above the console part, if there
 * is one, has its weights changed. The close callback runs after the tab folder has been put back.
 */
package com.zalsania.netx.cdt.shared.wizards.consoleWizard.controls;

import com.zalsania.netx.cdt.shared.SharedPlugin;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ConsoleDialog extends Dialog {

	/**
	 * Used on the first open, or whenever the stored bounds are missing or unreadable; scaled for
	 * the display DPI.
	 */
	private static final Point DEFAULT_DIALOG_SIZE = new Point(DPIUtil.scale(800), DPIUtil.scale(400));
	private static final String DIALOG_ORIGIN_X = "DIALOG_ORIGIN_X";
	private static final String DIALOG_ORIGIN_Y = "DIALOG_ORIGIN_Y";
	private static final String DIALOG_WIDTH = "DIALOG_WIDTH";
	private static final String DIALOG_HEIGHT = "DIALOG_HEIGHT";
	/**
	 * Meant for a sash with exactly two children: 950 to 50 gives the first child 95% of the space
	 * and the second 5% while the console is detached.
	 */
	private static final int [] CONSOLE_DETACHED_SASH_WEIGHTS = new int [] {950, 50};

	private final Composite parent;
	private final CTabFolder tabFolder;
	private Runnable onDialogClosing;

	public ConsoleDialog(Composite parent, CTabFolder tabFolder, Runnable onDialogClosing) {
		super(parent.getShell());
		// XOR flips off the application-modal bit of the inherited style so the parent window
		// stays usable; setBlockOnOpen(false) makes open() return at once.
		this.setShellStyle((getShellStyle() ^ SWT.APPLICATION_MODAL) | SWT.RESIZE | SWT.MIN | SWT.MAX);
		this.setBlockOnOpen(false);
		this.parent = parent;
		this.tabFolder = tabFolder;
		this.onDialogClosing = onDialogClosing;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Consoles");
	}

	@Override
	protected Point getInitialSize() {
		IDialogSettings settings = getDialogBoundsSettings();

		// DialogSettings.getInt throws NumberFormatException when the key was never stored, as on
		// the very first open, so that case falls back to the default size.
		try {
			int width = settings.getInt(DIALOG_WIDTH);
			int height = settings.getInt(DIALOG_HEIGHT);
			return new Point(width, height);
		} catch (NumberFormatException e) {
			return DEFAULT_DIALOG_SIZE;
		}
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Point shellLocation = super.getInitialLocation(initialSize);

		IDialogSettings settings = getDialogBoundsSettings();

		try {
			// Get the last saved location relative to the parent shell
			int x = settings.getInt(DIALOG_ORIGIN_X);
			int y = settings.getInt(DIALOG_ORIGIN_Y);
			shellLocation = new Point(x, y);
			// Convert to absolute location
			Point parentLocation = getParentShell().getLocation();
			// Stored offsets are relative to the parent shell: an offset of (50, 30) with the
			// parent at (200, 100) places the dialog at (250, 130); without stored values the
			// inherited location is kept.
			shellLocation.x += parentLocation.x;
			shellLocation.y += parentLocation.y;
		} catch (NumberFormatException e) {
		}

		return shellLocation;
	}

	protected IDialogSettings getDialogBoundsSettings() {
		return SharedPlugin.getDialogSettings(ConsoleDialog.class.getName());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(GridLayoutFactory.fillDefaults().create());
		// Bounds are saved when the shell is disposed, while its location and size can still be
		// read.
		getShell().addDisposeListener(e -> saveDialogBounds());
		tabFolder.setMaximizeVisible(false);
		tabFolder.setParent(container);
		SashForm sashForm = getSashForm();
		if (sashForm != null) {
			sashForm.setWeights(CONSOLE_DETACHED_SASH_WEIGHTS);
		}
		return parent;
	}

	@Override
	protected void handleShellCloseEvent() {
		// The tab folder must be back in the console part before the shell goes away, or it would
		// be disposed along with the dialog's children.
		tabFolder.setMaximizeVisible(true);
		tabFolder.setParent(parent);
		onDialogClosing.run();
		super.handleShellCloseEvent();
	}

	/**
	 * Adds no buttons and removes the bar's vertical margin so the button bar takes almost no
	 * height.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout)parent.getLayout()).marginHeight = 0;
	}

	private void saveDialogBounds() {
		IDialogSettings settings = getDialogBoundsSettings();
		Point shellLocation = getShell().getLocation();
		Point parentLocation = getParentShell().getLocation();
		// Saved as an offset from the parent shell, so on the next open the dialog is placed
		// relative to wherever the parent is then.
		shellLocation.x -= parentLocation.x;
		shellLocation.y -= parentLocation.y;
		Point shellSize = getShell().getSize();

		settings.put(DIALOG_ORIGIN_X, shellLocation.x);
		settings.put(DIALOG_ORIGIN_Y, shellLocation.y);
		settings.put(DIALOG_WIDTH, shellSize.x);
		settings.put(DIALOG_HEIGHT, shellSize.y);
	}

	private SashForm getSashForm() {
		// Looks two levels above the console part; if no SashForm is there, null is returned and
		// no weights are changed.
		Composite parentComposite = parent.getParent().getParent();
		if (! (parentComposite instanceof SashForm)) {
			return null;
		}
		return (SashForm) parentComposite;
	}

}
