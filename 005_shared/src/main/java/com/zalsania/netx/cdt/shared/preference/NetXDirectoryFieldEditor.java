/*
 * Builds a directory preference editor with stricter checks than the stock JFace one. The text
 * must be a valid path, must name an existing directory and can be required to be absolute. The
 * short constructor allows relative paths and validates on focus loss.
 */
package com.zalsania.netx.cdt.shared.preference;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Composite;

public class NetXDirectoryFieldEditor extends DirectoryFieldEditor {

	private final boolean enforceAbsolute;

	public NetXDirectoryFieldEditor(String name, String labelText, Composite parent) {
		this(name, labelText, false, VALIDATE_ON_FOCUS_LOST, parent);
	}

	public NetXDirectoryFieldEditor(String name, String labelText,
			boolean enforceAbsolute, int validationStrategy, Composite parent) {
		// Calls init and createControl itself instead of a building superclass constructor, so
		// that enforceAbsolute and the validation settings are in place before the controls exist.
		init(name, labelText);

		this.enforceAbsolute = enforceAbsolute;

		setEmptyStringAllowed(false);
		setErrorMessage(JFaceResources.getString("DirectoryFieldEditor.errorMessage")); //$NON-NLS-1$
		setChangeButtonText(JFaceResources.getString("openBrowse")); //$NON-NLS-1$
		setValidateStrategy(validationStrategy);

		createControl(parent);
	}

	@Override
	protected boolean doCheckState() {
		String text = getTextControl().getText();
		// && binds tighter than ||, so null text always passes, and empty text passes only when
		// empty strings are allowed. The constructor turns that off, so empty text goes on to the
		// path checks.
		if (text == null || text.isEmpty() && isEmptyStringAllowed()) {
			setErrorMessage(null);
			return true;
		}
		if (!Path.EMPTY.isValidPath(text)) {
			setErrorMessage(String.format("'%s' is not a valid path", text));
			return false;
		}

		File file = new File(text);

		// Runs before the directory test, so a relative path is reported as not absolute even if
		// it names a directory.
		if (enforceAbsolute && !file.isAbsolute()) {
			setErrorMessage(String.format("'%s' is not an absolute path", file));
			return false;
		}

		if (!file.isDirectory()) {
			setErrorMessage(String.format("'%s' is not a directory", file));
			return false;
		}

		return true;
	}
}
