/*
 * Wizard page where the user picks a board type and, optionally, a template for a new hardware
 * configuration, with all state kept in the shared wizard bean. The radio buttons load the
 * template list for their chip type into the bean. A bean listener answers each new list by
 * clearing the chosen template and switching templates off. JFace data binding keeps the checkbox,
 * the list's enabled state, input and selection, and the radio group in step with the bean, so the
 * wizard sees every choice as a bean property change.
 */
package com.zalsania.netx.tools.hwconfig.wizard;

import com.zalsania.netx.tools.hwconfig.wizard.templates.HwConfigTemplate;
import com.zalsania.netx.tools.hwconfig.wizard.templates.HwConfigTemplateProvider;
import com.zalsania.netx.tools.hwconfig.wizard.templates.NetX90ChipType;

import java.beans.PropertyChangeListener;
import java.io.File;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.SelectObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;

public class NewHwConfigTemplatePage extends WizardPage {

	private final HwConfigTemplateProvider templateProvider;
	private final NewHwConfigWizardBean bean;
	private Button btnEnableTemplates;
	private ListViewer listTemplates;
	private Button btnNetX90Development;
	private Button btnNetRAPID90Development;
	private final PropertyChangeListener propertyChangeListener;

	public NewHwConfigTemplatePage(NewHwConfigWizardBean bean) {
		super("New Hardware Configuration");
		setTitle("Hardware Configuration");
		setDescription("Select template");

		this.templateProvider = new HwConfigTemplateProvider();
		this.bean = bean;
		// The bean starts on the netX 90 chip type. The initial model-to-target sync of the chip
		// type binding then selects the netX 90 radio button.
		this.bean.setHwConfigChipType(NetX90ChipType.NETX90_REV1_NETX90);
		this.bean.setTemplates(templateProvider.getHwConfigTemplates(NetX90ChipType.NETX90_REV1_NETX90));
		
		// A new template list invalidates the earlier choice. The selection is cleared and
		// templates are switched off, and through the bindings this also unticks the checkbox and
		// disables the list.
		propertyChangeListener = e -> {
			if (e.getPropertyName().equals(NewHwConfigWizardBean.PROPERTY_TEMPLATES)) {
				bean.setSelectedTemplate(null);
				bean.setEnableTemplates(false);
			}
		};
		this.bean.addPropertyChangeListener(propertyChangeListener);
	}

	@Override
	public void dispose() {
		// The bean belongs to the wizard, so the listener registered in the constructor is
		// detached here.
		bean.removePropertyChangeListener(propertyChangeListener);
		super.dispose();
	}

	@Override
	public void createControl(Composite parent) {
		Composite mainComp = new Composite(parent, SWT.NONE);
		mainComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, true));
		mainComp.setLayout(new GridLayout());

		Composite targetTypeContainer = new Composite(mainComp, SWT.NONE);
		targetTypeContainer.setLayout(GridLayoutFactory.swtDefaults().spacing(0, 10).create());
		targetTypeContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Group grpTargetType = new Group(targetTypeContainer, SWT.NONE);
		grpTargetType.setText("Target Type");
		grpTargetType.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		grpTargetType.setLayout(
				GridLayoutFactory.swtDefaults().margins(10, 10).numColumns(2).equalWidth(true).create());

		btnNetX90Development = new Button(grpTargetType, SWT.RADIO);
		btnNetX90Development.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());
		btnNetX90Development.setText("netX 90 Development");
		btnNetX90Development.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to both the newly selected and the deselected radio
				// button, so only the button that became selected loads its chip type's templates.
				if (btnNetX90Development.getSelection()) {
					bean.setTemplates(templateProvider.getHwConfigTemplates(NetX90ChipType.NETX90_REV1_NETX90));
				}
			}
		});

		btnNetRAPID90Development = new Button(grpTargetType, SWT.RADIO);
		btnNetRAPID90Development.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());
		btnNetRAPID90Development.setText("netRAPID 90 Development");
		btnNetRAPID90Development.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnNetRAPID90Development.getSelection()) {
					bean.setTemplates(templateProvider.getHwConfigTemplates(NetX90ChipType.NETX90_REV1_NETRAPID));
				}
			}
		});

		Composite templatesContainer = new Composite(mainComp, SWT.NONE);
		templatesContainer.setLayout(GridLayoutFactory.swtDefaults().spacing(0, 10).create());
		templatesContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		btnEnableTemplates = new Button(templatesContainer, SWT.CHECK);
		btnEnableTemplates.setText("Create configuration using one of the templates");
		btnEnableTemplates.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Ticking selects the first entry (index 0) and unticking clears the selection. On
				// an empty list nothing is selected and the template stays null.
				if (btnEnableTemplates.getSelection()) {
					listTemplates.getList().setEnabled(true);
					listTemplates.getList().setSelection(0);
				} else {
					listTemplates.getList().setEnabled(false);
					listTemplates.getList().deselectAll();
				}
				// Setting an SWT List selection in code fires no event, so a Selection event is
				// sent by hand. The viewer then reports the new selection, the binding writes it
				// to the bean's selectedTemplate, and the wizard updates the proposed file name.
				listTemplates.getList().notifyListeners(SWT.Selection, new Event());
			}
		});

		listTemplates = new ListViewer(templatesContainer, SWT.SINGLE | SWT.BORDER);
		listTemplates.getList().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		// The list starts disabled, matching the unticked checkbox; after that the enabled binding
		// ties it to enableTemplates.
		listTemplates.getList().setEnabled(false);
		listTemplates.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Templates show their name, and any other element falls back to the default
				// LabelProvider text.
				if (element instanceof HwConfigTemplate) {
					final HwConfigTemplate template = (HwConfigTemplate) element;
					return template.getName();
				}
				return super.getText(element);
			}
		});
		listTemplates.setContentProvider(ArrayContentProvider.getInstance());

		// The bindings need the widgets created above, so they are set up last.
		initDatabinding();
		setControl(mainComp);
	}

	private void initDatabinding() {
		final DataBindingContext context = new DataBindingContext();

		// Bind "Create configuration using templates"
		context.bindValue(WidgetProperties.buttonSelection().observe(btnEnableTemplates),
				BeanProperties.value(NewHwConfigWizardBean.PROPERTY_ENABLE_TEMPLATES).observe(bean));

		// Bind list "Templates"
		context.bindValue(WidgetProperties.enabled().observe(listTemplates.getList()),
				BeanProperties.value(NewHwConfigWizardBean.PROPERTY_ENABLE_TEMPLATES).observe(bean));
		// Picking a list entry sets the bean's selectedTemplate, and a null there clears the list
		// selection.
		context.bindValue(ViewerProperties.singleSelection().observe(listTemplates),
				BeanProperties.value(NewHwConfigWizardBean.PROPERTY_SELECTED_TEMPLATE).observe(bean));
		// The list's input follows the bean's templates, so each setTemplates call from a radio
		// button refills the list.
		context.bindValue(ViewerProperties.<ListViewer, Object>input().observe(listTemplates),
				BeanProperties.value(NewHwConfigWizardBean.PROPERTY_TEMPLATES).observe(bean));

		// Bind target type
		final IObservableValue<Boolean> netX90Selection = WidgetProperties.buttonSelection()
				.observe(btnNetX90Development);
		final IObservableValue<Boolean> netRapidSelection = WidgetProperties.buttonSelection()
				.observe(btnNetRAPID90Development);

		// Merges the two radio buttons into one chip type value: the selected button yields its
		// option, and setting the bean's chip type selects the matching button.
		final SelectObservableValue<NetX90ChipType> chipTypeObservableValue = new SelectObservableValue<>(
				NetX90ChipType.class);
		chipTypeObservableValue.addOption(NetX90ChipType.NETX90_REV1_NETX90, netX90Selection);
		chipTypeObservableValue.addOption(NetX90ChipType.NETX90_REV1_NETRAPID, netRapidSelection);
		context.bindValue(chipTypeObservableValue,
				BeanProperties.value(NewHwConfigWizardBean.PROPERTY_HW_CONFIG_CHIP_TYPE).observe(bean));
	}

	/**
	 * Looks up the empty template for whichever chip type the bean currently holds.
	 */
	public File getEmptyTemplate() {
		return templateProvider.getEmptyHwConfigTemplate(bean.getHwConfigChipType());
	}
}
