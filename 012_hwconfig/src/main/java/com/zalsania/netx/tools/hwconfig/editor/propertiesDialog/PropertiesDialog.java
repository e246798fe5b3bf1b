/*
 * Builds a resizable modal dialog for editing one pin sharing option: an optional configuration
 * selector, a pin table, a panel for unknown elements and a parameters group, all inside one
 * scrolled area. Edits go into the data object obtained from the controller, and data binding
 * keeps the OK and Restore Defaults buttons' enabled state in step with that object's "ok" and
 * "canDefault" properties. OK asks the controller to apply the properties, and Restore Defaults
 * asks it to reset the configuration. When a help file for the option exists on disk, a browser
 * tray shows it, toggled with the platform help key.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.cdt.shared.swt.ScrollUtil;
import com.zalsania.netx.cdt.shared.utils.ui.PojoPropertyLabelProvider;
import com.zalsania.netx.tools.hwconfig.HwConfigPlugin;
import com.zalsania.netx.tools.hwconfig.editor.HwConfigEditorController;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.params.ParamsComposite;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.pinConfig.PinConfigTable;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.UnknownElementsComposite;
import com.zalsania.netx.tools.hwconfig.model.pinning.Configuration;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.dialogs.DialogTray;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class PropertiesDialog extends TrayDialog
{
	/**
	 * Button id for Restore Defaults; buttonPressed checks for it before handing other ids to the
	 * superclass.
	 */
	private static final int DEFAULT_BUTTON_ID = 1025;

	private final PropertiesDialogController controller;
	private final PropertiesDialogData data;
	private final IEclipsePreferences prefs;
	private ScrolledComposite scrolledComposite;
	private DataBindingContext dbc = new DataBindingContext();
	/**
	 * Null when the option names no help file; the tray reads it only when help is available.
	 */
	private File helpFile;

	/* Fixed width of the help browser in the tray */
	private static final int DEFAULT_HELP_WIDTH = DPIUtil.scale(430);

	public PropertiesDialog(
			Shell parent,
			HwConfigEditorController projectEditorController,
			PinSharingOption option)
	{
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);

		controller = new PropertiesDialogController(projectEditorController, option);
		this.data = controller.getData();
		prefs = InstanceScope.INSTANCE.getNode("com.zalsania.netx.tools.hwconfig");
		this.helpFile = getHelpFile(option);
		// Help counts as available only when a path was built and the file exists, so a missing
		// file hides help instead of opening an empty browser.
		this.setHelpAvailable(this.helpFile != null && this.helpFile.exists());
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(data.getOption().getName());
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings()
	{
		IDialogSettings dialogSettings = HwConfigPlugin.getDefault().getDialogSettings();
		// One settings section per option id, so each option keeps its own saved dialog size and
		// position; the section is created on first use so the return value is never null.
		if (dialogSettings.getSection(data.getOption().getId()) == null)
		{
			dialogSettings.addNewSection(data.getOption().getId());
		}

		return dialogSettings.getSection(data.getOption().getId());
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite content = (Composite) super.createDialogArea(parent);
		content.setLayout(new FillLayout(SWT.VERTICAL));

		scrolledComposite = new ScrolledComposite(content, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite compositeWrapper = new Composite(scrolledComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(5, 10).applyTo(compositeWrapper);

		// createConfigurationsList reads the current configuration's name and selects it, so it
		// runs only when a configuration is set.
		if (this.data.getConfiguration() != null)
		{
			createConfigurationsList(compositeWrapper);
		}

		Control pinConfigtable = createPinConfigTable(compositeWrapper);
		// A height hint of 230 keeps the table a fixed height; only the parameters area below
		// grabs extra vertical space.
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).hint(-1, 230).applyTo(pinConfigtable);

		UnknownElementsComposite unknownElementsComposite = new UnknownElementsComposite(compositeWrapper, data);
		GridData genericParamsGridData = GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.TOP).create();
		// Excluded while hidden, like the listener below does; getVisible, as the dialog is not
		// shown yet.
		genericParamsGridData.exclude = !unknownElementsComposite.getVisible();
		unknownElementsComposite.setLayoutData(genericParamsGridData);
		// When the panel's visibility changes, the wrapper is laid out again and the scroll
		// minimum recomputed so the scrollbars match the new content height.
		unknownElementsComposite.addVisibilityChanged(visible -> {
			genericParamsGridData.exclude = !visible;
			compositeWrapper.layout(true, true);
			scrolledComposite.setMinSize(compositeWrapper.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		});

		Control paramsGroup = createParamsGroup(compositeWrapper);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(paramsGroup);

		// Walks the children as they exist now, so it must come after all sections are built;
		// controls added later get no wheel forwarding.
		addMouseWheelListenerRecursive(compositeWrapper);

		// The help key toggles the help tray through onHelpRequested.
		compositeWrapper.addHelpListener(e-> onHelpRequested(e));

		scrolledComposite.setContent(compositeWrapper);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		// Content never shrinks below its preferred size; a smaller shell shows scrollbars instead
		// of squeezing the controls.
		scrolledComposite.setMinSize(compositeWrapper.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return parent;
	}

	@Override
	protected void initializeBounds()
	{
		super.initializeBounds();

		// The tray opens automatically until the user first presses the help key, which stores
		// false under this key.
		if (isHelpAvailable() && prefs.getBoolean("SHOW_PERIPHERAL_HELP", true))
		{
			openTray(new HelpTray());
		}
	}

	private void createConfigurationsList(Composite parent)
	{
		Composite configurationsContainer = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(configurationsContainer);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(configurationsContainer);

		Label lblConfiguration = new Label(configurationsContainer, SWT.NONE);
		lblConfiguration.setText("Configuration:");

		ComboViewer configurationCombo = new ComboViewer(configurationsContainer, SWT.READ_ONLY);
		configurationCombo.getCombo().setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		configurationCombo.getCombo().setFont(JFaceResources.getTextFont());
		GridDataFactory.fillDefaults().indent(5, 0).grab(true, false).applyTo(configurationCombo.getCombo());
		configurationCombo.setContentProvider(ArrayContentProvider.getInstance());
		configurationCombo.setLabelProvider(new PojoPropertyLabelProvider("name"));
		configurationCombo.setInput(data.getConfigurations());
		configurationCombo.setSelection(new StructuredSelection(this.data.getConfiguration()));
		configurationCombo.getCombo().setToolTipText(this.data.getConfiguration().getName());
		// Each selection is written back to the data and the tooltip refreshed, so the full name
		// stays readable when the read-only combo cuts it off.
		configurationCombo.addSelectionChangedListener(e -> {
			IStructuredSelection selection = (IStructuredSelection) configurationCombo.getSelection();
			this.data.setConfiguration((Configuration)selection.getFirstElement());
			configurationCombo.getCombo().setToolTipText(this.data.getConfiguration().getName());
		});

		// Shows the data's validation status for the "configuration" property as a decoration on
		// the combo.
		ValidationStatusDecoration.create(data.getValidationStatusObservableValue("configuration"), configurationCombo.getControl());
	}

	private Control createPinConfigTable(Composite parent)
	{
		return new PinConfigTable(parent, data.getPinTableEntries());
	}

	private Control createParamsGroup(Composite compositeWrapper)
	{
		// With no parameters an empty composite is returned, so the caller always gets a control
		// to give layout data.
		if (this.data.getParams().isEmpty())
		{
			return new Composite(compositeWrapper, SWT.NONE);
		}
		else
		{
			Group paramsGroup = new Group(compositeWrapper, SWT.NONE);
			GridLayoutFactory.fillDefaults().margins(10, 15).applyTo(paramsGroup);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(paramsGroup);
			paramsGroup.setText("Parameters");
			// The returned control is the inner composite, so the caller's fill layout data
			// applies inside the group, while the group itself only grabs horizontally.
			return new ParamsComposite(paramsGroup, this.data.getParams());
		}
	}

	/**
	 * Recurses through every descendant and adds the forwarding listener only to groups and
	 * combos.
	 */
	private void addMouseWheelListenerRecursive(Control control)
	{
		/* Groups and combos pass their mouse wheel events on to the scrolled composite */
		if (control instanceof Group || control instanceof Combo)
		{
			control.addListener(SWT.MouseWheel, e -> {
				// Cancelling the event stops the combo changing its selection on wheel turns; the
				// scrolled composite scrolls by the wheel count instead.
				e.doit = false;
				ScrollUtil.scrollVertically(scrolledComposite, e.count);
			});
		}

		if (control instanceof Composite)
		{
			for (Control child : ((Composite)control).getChildren())
			{
				addMouseWheelListenerRecursive(child);
			}
		}
	}

	private void onHelpRequested(HelpEvent ev)
	{
		if (isHelpAvailable())
		{
			// Stored before toggling, so any press, opening or closing, stops later dialogs from
			// opening the tray on their own.
			prefs.putBoolean("SHOW_PERIPHERAL_HELP", false);

			if (getTray() == null)
			{
				openTray(new HelpTray());
			}
			else
			{
				closeTray();
			}
		}
	}

	private class HelpTray extends DialogTray
	{
		@Override
		protected Control createContents(Composite parent)
		{
			Browser browser = new Browser(parent, SWT.NONE);
			// The browser gets the fixed tray width, scaled for display DPI.
			browser.setSize(DEFAULT_HELP_WIDTH, -1);
			browser.setUrl(helpFile.getPath());
			return browser;
		}
	}

	private File getHelpFile(PinSharingOption option)
	{
		String peripheralHelpPath = option.getHelpFile();
		if (peripheralHelpPath != null && !peripheralHelpPath.isEmpty())
		{
			File hwConfigToolDir = HwConfigPlugin.getDefault().getHwConfigToolDirectory();
			// For example, a help path "a.html" resolves to the tool directory followed by
			// xml/netx_studio/a.html.
			Path helpFilePath = Paths.get(hwConfigToolDir.getPath(), "xml", "netx_studio", peripheralHelpPath);
			return helpFilePath.toFile();
		}
		else
		{
			return null;
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Created before the superclass adds OK and Cancel, so Restore Defaults comes first in the
		// button bar.
		Button defaultBtn = createButton(parent, DEFAULT_BUTTON_ID, "Restore Defaults", false);
		super.createButtonsForButtonBar(parent);

		Button okButton = this.getButton(OK);

		// OK is enabled only while the data's "ok" property is true, so invalid input cannot be
		// applied.
		dbc.bindValue(WidgetProperties.enabled().observe(okButton), BeanProperties.value("ok").observe(data));
		dbc.bindValue(WidgetProperties.enabled().observe(defaultBtn), BeanProperties.value("canDefault").observe(data));
	}

	@Override
	protected void okPressed()
	{
		// Properties are applied before the tray is closed and the superclass closes the dialog.
		this.controller.applyProperties();

		if (this.getTray() != null)
		{
			this.closeTray();
		}
		super.okPressed();
	}

	@Override
	protected void cancelPressed()
	{
		if (this.getTray() != null)
		{
			this.closeTray();
		}
		super.cancelPressed();
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == DEFAULT_BUTTON_ID)
		{
			// Resets through the controller and leaves the dialog open so the user can review the
			// restored values.
			this.controller.setDataConfigurationToDefault();
		}
		else
		{
			super.buttonPressed(buttonId);
		}
	}

	@Override
	public boolean close()
	{
		return super.close();
	}
}
