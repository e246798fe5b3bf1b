/*
 * Wraps the directory editor in a titled group and adds a check box. Ticking the box loads the
 * preference store's default value and disables the group's controls. The superclass constructor
 * calls createControl, which builds the group and the check box, so defaultButton already exists
 * when the constructors here set its text. Loading a stored or default value ticks the box exactly
 * when that value equals the store's default.
 */
package com.zalsania.netx.cdt.shared.preference;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class NetXDefaultDirectoryFieldEditor extends NetXDirectoryFieldEditor {
	private static final String DEFAULT_BUTTON_TEXT = "Use default location";
	private static final String DIRECTORY_LABEL_TEXT = "";

	private Group group;
	private Button defaultButton;

	public NetXDefaultDirectoryFieldEditor(String name, String groupText, Composite parent) {
		super(name, groupText, parent);
		setDefaultButtonText(DEFAULT_BUTTON_TEXT);
		// The label widget was created with groupText, so blanking it here leaves that text only
		// as the group title.
		setLabelText(DIRECTORY_LABEL_TEXT);
	}

	public NetXDefaultDirectoryFieldEditor(String name, String groupText,
			String defaultButtonText, Composite parent) {
		super(name, groupText, parent);
		setDefaultButtonText(defaultButtonText);
		setLabelText(DIRECTORY_LABEL_TEXT);
	}

	public NetXDefaultDirectoryFieldEditor(String name, String groupText,
			boolean enforceAbsolute, int validationStrategy, Composite parent) {
		super(name, groupText, enforceAbsolute, validationStrategy, parent);
		setDefaultButtonText(DEFAULT_BUTTON_TEXT);
		setLabelText(DIRECTORY_LABEL_TEXT);
	}

	public NetXDefaultDirectoryFieldEditor(String name, String groupText,
			String defaultButtonText, boolean enforceAbsolute,
			int validationStrategy, Composite parent) {
		super(name, groupText, enforceAbsolute, validationStrategy, parent);
		setDefaultButtonText(defaultButtonText);
		setLabelText(DIRECTORY_LABEL_TEXT);
	}

	@Override
	protected void createControl(Composite parent) {
		// The outer parent gets zero margins so that the group sits flush with the page.
		parent.setLayout(GridLayoutFactory.swtDefaults().numColumns(getNumberOfControls()).margins(0, 0).spacing(0, -1).create());

		group = new Group(parent, SWT.NONE);
		group.setText(getLabelText());
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		group.setLayout(GridLayoutFactory.fillDefaults().numColumns(getNumberOfControls()).extendedMargins(0, 5, 5, 5).create());

		// The fields go into the group rather than into parent, which is why enabling or disabling
		// the group affects them all.
		doFillIntoGrid(group, getNumberOfControls());
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		super.doFillIntoGrid(parent, numColumns);
		createDefaultButton(parent, numColumns);
	}

	protected void createDefaultButton(Composite parent, int numColumns) {
		defaultButton = new Button(parent, SWT.CHECK);
		defaultButton.setLayoutData(GridDataFactory.swtDefaults().span(numColumns - 1, 1).indent(6, 0).create());

		// Ticking disables the group's controls and copies the default into the text field.
		// Unticking only re-enables them and keeps the current value.
		defaultButton.addListener(SWT.Selection, e -> {
			setEnabled(!defaultButton.getSelection(), group);
			if (defaultButton.getSelection()) {
				setStringValue(getDefaultValue());
			}
		});
	}

	public boolean getDefaultButtonSelection() {
		return defaultButton.getSelection();
	}

	/**
	 * Works only after createControl has built the button; otherwise defaultButton is null.
	 */
	public void setDefaultButtonText(String text) {
		defaultButton.setText(text);
	}

	@Override
	protected void doLoad() {
		super.doLoad();
		// Box state and enablement are recomputed after the superclass has filled the text field,
		// because isDefaultValue reads that field.
		defaultButton.setSelection(isDefaultValue());
		setEnabled(!isDefaultValue(), group);
	}

	@Override
	protected void doLoadDefault() {
		super.doLoadDefault();
		defaultButton.setSelection(isDefaultValue());
		setEnabled(!isDefaultValue(), group);
	}

	private boolean isDefaultValue() {
		// Comparison is exact string equality, so a path that differs only by case or a trailing
		// separator counts as not default.
		return getStringValue().equals(getDefaultValue());
	}

	private String getDefaultValue() {
		return getPreferenceStore().getDefaultString(getPreferenceName());
	}
}
