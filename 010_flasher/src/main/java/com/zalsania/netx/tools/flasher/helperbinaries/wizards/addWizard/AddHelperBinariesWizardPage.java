/*
 * Wizard page with location and name text fields, each bound to the shared bean. Every bean change
 * runs validate, which sets the page's error message and completion state. The checks run in this
 * order: the location is a directory, its last segment is not "unsigned", it holds the netx90 chip
 * subfolder, and the validator's version check passes. Finish is enabled only when all four pass.
 * Because the page listens to every bean property, editing the name also reruns the full check,
 * including the version check, on the UI thread.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.wizards.addWizard;

import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.helperbinaries.HelperBinariesValidator;
import com.zalsania.netx.tools.flasher.helperbinaries.model.ChipType;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AddHelperBinariesWizardPage extends WizardPage implements PropertyChangeListener {

	private static final String PAGE_ID = "Add_Helper_Binaries_Page"; //$NON-NLS-1$
	private static final String PAGE_DESCRIPTION = "Add an existing collection of signed helper binaries."; //$NON-NLS-1$

	private final AddHelperBinariesWizardBean bean;
	private final HelperBinariesValidator validator;

	private Text locationText;
	private Text nameText;

	protected AddHelperBinariesWizardPage(AddHelperBinariesWizardBean bean,
			HelperBinariesValidator validator) {
		super(PAGE_ID, "Add Existing Collection", null); //$NON-NLS-1$
		setDescription(PAGE_DESCRIPTION);
		// The page starts incomplete so Finish stays disabled until a valid location is entered.
		setPageComplete(false);

		this.bean = bean;
		// Every bean setter call, including the ones data binding makes on each keystroke, runs
		// validate through propertyChange.
		this.bean.addPropertyChangeListener(this);
		this.validator = validator;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		validate();
	}

	@Override
	public void createControl(Composite parent) {
		Composite wrapper = new Composite(parent, SWT.NONE);
		this.setControl(wrapper);
		wrapper.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		wrapper.setLayout(GridLayoutFactory.fillDefaults().margins(5, 10).spacing(5, 5).numColumns(3).create());

		Label locationLabel = new Label(wrapper, SWT.NONE);
		locationLabel.setText("Location:"); //$NON-NLS-1$
		locationLabel.setToolTipText("Location where the new collection will be stored"); //$NON-NLS-1$
		locationLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());

		this.locationText = new Text(wrapper, SWT.BORDER);
		this.locationText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
				.hint(DPIUtil.scale(300), SWT.DEFAULT).create());

		Button selectLocationButton = new Button(wrapper, SWT.NONE);
		selectLocationButton.setText("Browse..."); //$NON-NLS-1$
		selectLocationButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
		selectLocationButton.addListener(SWT.Selection, e -> {
			DirectoryDialog dialog = new DirectoryDialog(getShell(), 4);
			String selectedPath = dialog.open();
			if (selectedPath != null) {
				// The chosen path is trimmed and made absolute. Setting the text fires Modify,
				// which pushes the value to the bean and triggers validation.
				File selectedDirectory = new File(selectedPath.trim());
				locationText.setText(selectedDirectory.getAbsolutePath());
			}
		});

		Label nameLabel = new Label(wrapper, SWT.NONE);
		nameLabel.setText("Name:"); //$NON-NLS-1$
		nameLabel.setToolTipText("User-friendly alias for the new collection"); //$NON-NLS-1$
		nameLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());

		this.nameText = new Text(wrapper, SWT.BORDER);
		this.nameText.setLayoutData(
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).create());

		// Configure the data bindings.
		initDataBindings();
	}

	private void validate() {
		// Starts from a cleared, complete state so each check below only has to report its own
		// failure.
		setErrorMessage(null);
		setMessage(PAGE_DESCRIPTION);
		setPageComplete(true);

		// A null or empty location leaves the page incomplete without an error message, so an
		// untouched page shows only the description.
		if (bean.getLocation() != null && !bean.getLocation().isEmpty()) {
			File locationFile = new File(bean.getLocation());
			if (!locationFile.isDirectory()) {
				setErrorMessage("The specified location does not exist"); //$NON-NLS-1$
				setPageComplete(false);
				return;
			}
			// Only the last path segment is compared, ignoring case. For example, "/x/Unsigned" is
			// rejected, but "/x/unsigned/y" passes this check.
			if ("unsigned".equalsIgnoreCase(locationFile.getName())) { //$NON-NLS-1$
				setErrorMessage("The specified location is not allowed"); //$NON-NLS-1$
				setPageComplete(false);
				return;
			}
			// exists() is satisfied by a plain file as well as a directory with the chip
			// subfolder's name.
			if (!new File(locationFile, ChipType.NETX90.getValue()).exists()) {
				setErrorMessage(
						String.format("The specified location does not contain a '%s' subfolder", //$NON-NLS-1$
								ChipType.NETX90.getValue()));
				setPageComplete(false);
				return;
			}
			// Are the helper binaries ok?
			HelperBinaries helperBinaries = new HelperBinaries(bean.getName(), bean.getLocation(), ChipType.NETX90);
			if (!checkHelperVersion(helperBinaries)) {
				setErrorMessage("Certain helper binaries were either not found or do not have the correct version"); //$NON-NLS-1$
				setPageComplete(false);
				return;
			}
		} else {
			setPageComplete(false);
			return;
		}
	}

	private boolean checkHelperVersion(HelperBinaries helperBinaries) {
		try {
			// Passes a null monitor. Any exception is logged and treated as a failed check, so the
			// page shows the version error instead of propagating the exception.
			return validator.checkHelperVersion(new File(helperBinaries.getLocation()), null);
		} catch (FlasherException | IOException e) {
			FlashPlugin.log("Checking helper binaries version failed.", e); //$NON-NLS-1$
			return false;
		}
	}

	private void initDataBindings() {
		DataBindingContext dbc = new DataBindingContext();
		// Binding on SWT.Modify updates the bean on every keystroke, not only when focus leaves
		// the field.
		dbc.bindValue(
				(IObservableValue) WidgetProperties.text(SWT.Modify).observe(this.locationText),
				BeanProperties.value(AddHelperBinariesWizardBean.LOCATION_PROP_NAME).observe(this.bean));
		dbc.bindValue(
				(IObservableValue) WidgetProperties.text(SWT.Modify).observe(this.nameText),
				BeanProperties.value(AddHelperBinariesWizardBean.NAME_PROP_NAME).observe(this.bean));
	}
}
