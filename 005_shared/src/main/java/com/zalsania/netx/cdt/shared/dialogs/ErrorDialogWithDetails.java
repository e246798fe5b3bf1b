/*
 * Shows an error message with the error icon, an OK button and, when details text was given, a
 * button that shows or hides a read-only, scrollable text area holding those details. The
 * constructors merge an optional reason into the message and keep the title and details in fields.
 * The static openError helpers build the dialog, open it and return its result code. Each press of
 * the details button either creates the text area below the dialog contents or disposes it,
 * relabels the button, and then resizes the shell to fit. A flag records whether the area
 * currently exists.
 */
package com.zalsania.netx.cdt.shared.dialogs;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class ErrorDialogWithDetails extends IconAndMessageDialog {
	/**
	 * The title is applied in configureShell. A null details value means no details button is
	 * created at all.
	 */
	private String title, details;

	private StyledText detailsArea;
	/**
	 * True only while detailsArea is a live widget. toggleDetailsArea reads it to choose between
	 * creating and disposing the area.
	 */
	private boolean detailsAreaCreated = false;

	private Button dropDownButton;
	/**
	 * Index 0 is the label while details are hidden and index 1 while they are shown.
	 * createDetailsButton reads index 0 once, so labels replaced after the button exists only
	 * appear after the next toggle.
	 */
	private String[] dropDownButtonLabels = { IDialogConstants.SHOW_DETAILS_LABEL,
			IDialogConstants.HIDE_DETAILS_LABEL };

	public ErrorDialogWithDetails(Shell shell, String title, String message, String reason, String details) {
		super(shell);

		this.title = title;
		// With a reason, the message and reason are combined through the JFace "Reason" format
		// key. A null reason leaves the message as given.
		this.message = reason == null ? message : JFaceResources.format("Reason", new Object[] { message, reason }); //$NON-NLS-1$
		this.details = details;
	}

	public ErrorDialogWithDetails(Shell shell, String title, String message, Throwable throwable) {
		// The throwable's message becomes the reason and its full stack trace becomes the details.
		this(shell, title, message, throwable.getMessage(), ExceptionUtils.getStackTrace(throwable));
	}

	public static int openError(Shell shell, String title, String message, String reason, String details) {
		return new ErrorDialogWithDetails(shell, title, message, reason, details).open();
	}

	public static int openError(Shell shell, String title, String message, Throwable throwable) {
		return new ErrorDialogWithDetails(shell, title, message, throwable).open();
	}

	public void setDetailsButtonLabel(String showDetailsLabel, String hideDetailsLabel) {
		dropDownButtonLabels = new String[] { showDetailsLabel, hideDetailsLabel };
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		createMessageArea(composite);
		// Two columns hold the error image and the message label that createMessageArea just
		// added; the details area later spans both.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, false).span(2, SWT.DEFAULT).applyTo(composite);
		return composite;
	}

	/**
	 * Called on each opening of the details. It builds a fresh StyledText in the given parent,
	 * fills it from details, sets its layout and marks it as created.
	 */
	protected StyledText createDropDownText(Composite parent) {
		// create the read-only details text
		detailsArea = new StyledText(parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		detailsArea.setAlwaysShowScrollBars(false);
		detailsArea.setEditable(false);

		addContextMenu(detailsArea);

		dialogArea.setMenu(new MenuManager().getMenu());

		if (details != null)
			detailsArea.setText(details);

		// Fills and grabs space in both directions so it takes up extra room when the shell grows.
		// It asks for 150 pixels of height and spans both grid columns.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SWT.DEFAULT, 150).span(2, -1)
				.applyTo(detailsArea);
		detailsAreaCreated = true;

		return detailsArea;
	}

	/**
	 * Adds a right-click menu with one Copy item, which copies the current selection through the
	 * widget's own copy action, since the text cannot be edited.
	 */
	private void addContextMenu(final StyledText widget) {
		Menu menu = new Menu(widget);
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText("Copy");
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				widget.invokeAction(ST.COPY);
			}
		});

		widget.setMenu(menu);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// Without details there is nothing to show, so dropDownButton stays null and DETAILS_ID is
		// never pressed.
		if (details != null)
			createDetailsButton(parent);
	}

	protected void createDetailsButton(Composite parent) {
		dropDownButton = createButton(parent, IDialogConstants.DETAILS_ID, dropDownButtonLabels[0], false);
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int id) {
		// The details button never closes the dialog. Every other id keeps the default behaviour,
		// so OK sets the return code and closes.
		if (id == IDialogConstants.DETAILS_ID)
			toggleDetailsArea();
		else
			super.buttonPressed(id);
	}

	private void toggleDetailsArea() {
		boolean opened = false;
		if (detailsAreaCreated) {
			detailsArea.dispose();
			detailsAreaCreated = false;
			dropDownButton.setText(dropDownButtonLabels[0]);
			opened = false;
		} else {
			// The parent is the dialog's top-level contents, which already holds the dialog area
			// and the button bar, so the new text lands after them.
			detailsArea = createDropDownText((Composite) getContents());
			dropDownButton.setText(dropDownButtonLabels[1]);
			opened = true;

			// force the dialog to layout itself for the new content size
			getContents().getShell().layout();
		}

		updateDialogSize(opened);
	}

	/**
	 * Changes only the height and keeps the width. Example: shell height 200 and preferred height
	 * 360 after opening gives diffY 160, so the shell grows to 360. On closing, preferred 200
	 * against current 360 gives -160, so it shrinks back. A shrink while opening or a growth while
	 * closing is skipped, so a shell the user made larger is not cut down when the details open.
	 */
	private void updateDialogSize(boolean opened) {
		Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// grow the shell when opening the details, shrink it when closing them
		Point windowSize = getShell().getSize();
		int diffY = newSize.y - windowSize.y;
		if ((opened && diffY > 0) || (!opened && diffY < 0))
			getShell().setSize(new Point(windowSize.x, windowSize.y + diffY));
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// A null title leaves the shell text set by the superclass.
		if (title != null)
			shell.setText(title);
	}

	@Override
	protected Image getImage() {
		return getErrorImage();
	}
}
