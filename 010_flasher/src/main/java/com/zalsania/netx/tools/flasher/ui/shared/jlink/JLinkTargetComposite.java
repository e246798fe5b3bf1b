/*
 * An SWT composite for editing J-Link target settings: device, target interface, host connection
 * (USB auto, USB serial number or TCP/IP) and speed mode with an optional fixed kHz value. The
 * constructor builds every widget first and then calls initDatabindings, which ties each widget to
 * a property of the settings bean through JFace data binding. The bean holds the state and the
 * widgets mirror it. Radio groups map to enum properties through SelectObservableValue. The serial
 * number field, the TCP/IP field and the fixed speed combo are enabled only when the matching enum
 * value is selected in the bean.
 */
package com.zalsania.netx.tools.flasher.ui.shared.jlink;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.JLinkTargetSettingsBean;
import com.zalsania.netx.tools.jlink.JLinkDevice;
import com.zalsania.netx.tools.jlink.JLinkPlugin;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetConnection;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetInterface;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetSpeedSetting;

import java.util.function.Predicate;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.beans.typed.PojoProperties;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.observable.value.SelectObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("rawtypes")
public class JLinkTargetComposite extends Composite {

	// Model
	private final JLinkTargetSettingsBean bean;
	
	// View
	private final ComboViewer deviceCombo;
	private final ComboViewer targetInterfaceCombo;
	/**
	 * An editable drop-down whose text is bound to the integer targetSpeed in kHz. The verify
	 * listener limits typed input to digits.
	 */
	private final Combo comboFixedSpeed;
	private final Button btnAutoSelection;
	private final Button btnFixedSpeed;
	private final Button btnAdaptiveClocking;
	private final Button btnUsbSerialNo;
	private final Button btnUsbAuto;
	private final Button btnTcpIp;
	/**
	 * Enabled only while targetConnection is USB_SN, and bound to targetConnectionUsbSn on every
	 * modification.
	 */
	private final Text txtUsbSerialNo;
	private final Text txtTcpIp;


	/**
	 * Converter for Combos using Integers as data source and have only a selection of Integers, and allow free selection of Integers.
	 */
	private class IntegerToStringConverter extends Converter<Integer, String> {
		public IntegerToStringConverter() {
			super(Integer.class, String.class);
		}

		@Override
		public String convert(Integer fromObject) {
		    // Used model-to-widget, so targetSpeed 4000 shows as "4000".
		    return fromObject.toString();
		}
	};

	/**
	 * Converter for Combos using Strings as data source and have only a selection of Integers, and allow free selection of Integers.
	 */
	private class StringToIntegerConverter extends Converter<String, Integer> {
		public StringToIntegerConverter() {
			super(String.class, Integer.class);
		}

		@SuppressWarnings("boxing")
		@Override
		public Integer convert(String fromObject) {
			// Used widget-to-model for comboFixedSpeed. Typed input has already passed the
			// digits-only verify listener.
			return Integer.parseInt(fromObject);
		}
	};


	/**
	 * Converter used for enabling/disabling controls when a specific enum instance is selected
	 */
	private class ConnectionEnumToBooleanConverter extends Converter<JLinkTargetConnection, Boolean> {

		private final JLinkTargetConnection enableWhen;

		public ConnectionEnumToBooleanConverter(JLinkTargetConnection enableWhen) {
			super(JLinkTargetConnection.class, Boolean.class);
			this.enableWhen = enableWhen;
		}

		@SuppressWarnings("boxing")
		@Override
		public Boolean convert(JLinkTargetConnection fromObject) {
			// Gives true only for the configured constant. A USB_SN instance yields false for
			// USB_AUTO, TCP_IP or null.
			if (fromObject == enableWhen) {
				return true;
			} else {
				return false;
			}
		}
	};

	
	/**
	 * Converter used for enabling/disabling controls when FIXED target speed is enabled
	 */
	private class TargetSpeedToBooleanConverter extends Converter<JLinkTargetSpeedSetting, Boolean> {

		public TargetSpeedToBooleanConverter() {
			super(JLinkTargetSpeedSetting.class, Boolean.class);
		}

		@SuppressWarnings("boxing")
		@Override
		public Boolean convert(JLinkTargetSpeedSetting fromObject) {
			// Only FIXED enables the speed combo; AUTO_SELECTION, ADAPTIVE_CLOCKING and null
			// disable it.
			if (fromObject == JLinkTargetSpeedSetting.FIXED) {
				return true;
			} else {
				return false;
			}
		}
	}

	
	public JLinkTargetComposite(Composite parent, JLinkTargetSettingsBean bean) {
		// The default filter accepts every device.
		this(parent, bean, d -> true);
	}

	/**
	 * Implementation of the J-Link target widget, with support for device filtering
	 */
	public JLinkTargetComposite(Composite parent, JLinkTargetSettingsBean bean, Predicate<JLinkDevice> filter) {
		// Widgets must exist before initDatabindings runs, because the bindings observe the final
		// fields assigned below.
		super(parent, SWT.NONE);

		this.bean = bean;
		// The device composite spans both columns, and the connection and speed groups sit side by
		// side beneath it.
		setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		
		Composite deviceSelectionComposite = new Composite(this, SWT.NONE);
		deviceSelectionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
		deviceSelectionComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		
		Label deviceLabel = createLabel("Device name:", deviceSelectionComposite);
		deviceLabel.setToolTipText("Tells the GDB server which target device the J-Link is connected to");
		
		// READ_ONLY means only devices from the input list can be chosen.
		deviceCombo = new ComboViewer(deviceSelectionComposite, SWT.READ_ONLY);
		deviceCombo.getCombo().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		deviceCombo.setLabelProvider(new PojoPropertyLabelProvider("name"));
		deviceCombo.setContentProvider(ArrayContentProvider.getInstance());
		// The filtered device list is read once here; this composite does not set its input again.
		deviceCombo.setInput(JLinkPlugin.getDefault().getDevices(filter));
		
		Label interfacesLabel = createLabel("Interface:", deviceSelectionComposite);
		interfacesLabel.setToolTipText("Selects the target interface which is used by J-Link to connect to the device");
		
		targetInterfaceCombo = new ComboViewer(deviceSelectionComposite, SWT.READ_ONLY);
		targetInterfaceCombo.getCombo().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		targetInterfaceCombo.setLabelProvider(new PojoPropertyLabelProvider("name"));
		targetInterfaceCombo.setContentProvider(ArrayContentProvider.getInstance());
		targetInterfaceCombo.setInput(JLinkTargetInterface.values());


		Group jlinkConnectionGroup = new Group(this, SWT.SHADOW_IN);
		jlinkConnectionGroup.setText("Connection to J-Link");
		jlinkConnectionGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		jlinkConnectionGroup.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(5, 5).create());
		jlinkConnectionGroup
				.setToolTipText("Specifies the host interface to be used to connect to J-Link");

		// Radio buttons sharing a group exclude each other. This one spans both columns because it
		// has no text field beside it.
		btnUsbAuto = new Button(jlinkConnectionGroup, SWT.RADIO);
		btnUsbAuto.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
		btnUsbAuto.setText("USB");

		btnUsbSerialNo = new Button(jlinkConnectionGroup, SWT.RADIO);
		btnUsbSerialNo.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).create());
		btnUsbSerialNo.setText("USB SN");

		txtUsbSerialNo = new Text(jlinkConnectionGroup, SWT.BORDER);
		txtUsbSerialNo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		btnTcpIp = new Button(jlinkConnectionGroup, SWT.RADIO);
		btnTcpIp.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).create());
		btnTcpIp.setText("TCP/IP");

		txtTcpIp = new Text(jlinkConnectionGroup, SWT.BORDER);
		txtTcpIp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		

		Group speedGroup = new Group(this, SWT.SHADOW_ETCHED_IN);
		speedGroup.setText("Speed");
		// Three columns fit the "Fixed" radio, its combo and the "kHz" label on one row; the other
		// radios span all three.
		speedGroup.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).margins(5, 5).create());
		speedGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		speedGroup.setToolTipText("Starts GDB server with a given initial speed.\r\n"
				+ "\r\n"
				+ "Available parameters are \"Auto Selection\", \"Adaptive Clocking\" or\r\n"
				+ "a freely selectable integer value in kHz. It is recommended to use\r\n"
				+ "either a fixed speed or, if it is available on the target, adaptive speeds.");
		
		btnAutoSelection = new Button(speedGroup, SWT.RADIO);
		btnAutoSelection.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create());
		btnAutoSelection.setText("Auto Selection");
		
		btnAdaptiveClocking = new Button(speedGroup, SWT.RADIO);
		btnAdaptiveClocking.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create());
		btnAdaptiveClocking.setText("Adaptive Clocking");
		
		btnFixedSpeed = new Button(speedGroup, SWT.RADIO);
		btnFixedSpeed.setText("Fixed");
		
		comboFixedSpeed = new Combo(speedGroup, SWT.DROP_DOWN);
		comboFixedSpeed.setItems(JLinkPlugin.JLINK_DEVICE_SPEED_PRESETS);
		comboFixedSpeed.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				// e.text is the inserted text. Deletions insert "" and pass, while pasting "12a"
				// is rejected as a whole.
				e.doit = e.text.matches("[0-9]*");	
			}
			
		});
		
		new Label(speedGroup, SWT.NONE).setText("kHz");


		// Must run last, once every field used by the bindings is set.
		initDatabindings();

	}

	private void initDatabindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		
		// Two-way bindings between combo selection and bean properties, so a preset bean value
		// preselects the entry.
		bindingContext.bindValue(ViewerProperties.singleSelection().observe(deviceCombo), BeanProperties.value("targetDevice").observe(bean));
		bindingContext.bindValue(ViewerProperties.singleSelection().observe(targetInterfaceCombo), BeanProperties.value("targetInterface").observe(bean));

		// The observable's value is the option whose button is selected, and setting it selects
		// that button. This is how the three radios map to targetSpeedSetting.
		SelectObservableValue<JLinkTargetSpeedSetting> targetSpeedSettingObservable = new SelectObservableValue<>(JLinkTargetSpeedSetting.class);
		targetSpeedSettingObservable.addOption(JLinkTargetSpeedSetting.AUTO_SELECTION, WidgetProperties.buttonSelection().observe(btnAutoSelection));
		targetSpeedSettingObservable.addOption(JLinkTargetSpeedSetting.ADAPTIVE_CLOCKING, WidgetProperties.buttonSelection().observe(btnAdaptiveClocking));
		targetSpeedSettingObservable.addOption(JLinkTargetSpeedSetting.FIXED, WidgetProperties.buttonSelection().observe(btnFixedSpeed));
		
		bindingContext.bindValue(targetSpeedSettingObservable, BeanProperties.value("targetSpeedSetting").observe(bean));
		
		SelectObservableValue<JLinkTargetConnection> connectionObservable = new SelectObservableValue<>(JLinkTargetConnection.class);
		connectionObservable.addOption(JLinkTargetConnection.USB_AUTO, WidgetProperties.buttonSelection().observe(btnUsbAuto));
		connectionObservable.addOption(JLinkTargetConnection.USB_SN, WidgetProperties.buttonSelection().observe(btnUsbSerialNo));
		connectionObservable.addOption(JLinkTargetConnection.TCP_IP, WidgetProperties.buttonSelection().observe(btnTcpIp));
		bindingContext.bindValue(connectionObservable, BeanProperties.value("targetConnection").observe(bean));
		
		UpdateValueStrategy<JLinkTargetConnection, Boolean> usbSnConnectionEnumToBoolean = new UpdateValueStrategy<>();
		usbSnConnectionEnumToBoolean.setConverter(new ConnectionEnumToBooleanConverter(JLinkTargetConnection.USB_SN));
		// The converter applies model-to-widget, turning targetConnection into an enabled flag.
		// For example, TCP_IP disables txtUsbSerialNo and enables txtTcpIp.
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtUsbSerialNo), BeanProperties.<JLinkTargetSettingsBean, JLinkTargetConnection>value("targetConnection").observe(bean), null, usbSnConnectionEnumToBoolean);

		UpdateValueStrategy<JLinkTargetConnection, Boolean> tcpIpConnectionEnumToBoolean = new UpdateValueStrategy<>();
		tcpIpConnectionEnumToBoolean.setConverter(new ConnectionEnumToBooleanConverter(JLinkTargetConnection.TCP_IP));
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtTcpIp), BeanProperties.<JLinkTargetSettingsBean, JLinkTargetConnection>value("targetConnection").observe(bean), null, tcpIpConnectionEnumToBoolean);
		
		UpdateValueStrategy<JLinkTargetSpeedSetting, Boolean> targetSpeedSettingEnumToBoolean = new UpdateValueStrategy<>();
		targetSpeedSettingEnumToBoolean.setConverter(new TargetSpeedToBooleanConverter());
		// Enabling follows targetSpeedSetting, so the typed speed can only be edited while FIXED
		// is selected.
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboFixedSpeed), BeanProperties.<JLinkTargetSettingsBean, JLinkTargetSpeedSetting>value("targetSpeedSetting").observe(bean), null, targetSpeedSettingEnumToBoolean);
		
		UpdateValueStrategy<Integer, String> targetSpeedModelToTarget = new UpdateValueStrategy<>();
		targetSpeedModelToTarget.setConverter(new IntegerToStringConverter());
		UpdateValueStrategy<String, Integer> targetSpeedTargetToModel = new UpdateValueStrategy<>();
		targetSpeedTargetToModel.setConverter(new StringToIntegerConverter());
		
		// The argument order is target-to-model first, so typed text is parsed into targetSpeed
		// and bean values are rendered back as text.
		bindingContext.bindValue(WidgetProperties.text().observe(comboFixedSpeed), BeanProperties.<JLinkTargetSettingsBean, Integer>value("targetSpeed").observe(bean), targetSpeedTargetToModel, targetSpeedModelToTarget);
		
		// SWT.Modify pushes each keystroke into the bean instead of waiting for focus loss.
		bindingContext.bindValue(WidgetProperties.text(SWT.Modify).observe(txtUsbSerialNo), BeanProperties.value("targetConnectionUsbSn").observe(bean));
		bindingContext.bindValue(WidgetProperties.text(SWT.Modify).observe(txtTcpIp), BeanProperties.value("targetConnectionTcpIp").observe(bean));

		// Only targetDevice gets a visible validation decoration, shown on the device combo.
		ValidationStatusDecoration.create(bean.getValidationStatusObservableValue("targetDevice"), deviceCombo.getCombo());
	}
	
	/**
	 * Places a label left-aligned and vertically centred in its grid cell.
	 */
	private static Label createLabel(String text, Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
		return label;
	}
	
	/**
	 * Reads the named property reflectively for any element and shows "" when it is null. It is
	 * used with "name" for both devices and interfaces.
	 */
	public class PojoPropertyLabelProvider extends LabelProvider {

		private final String propertyName;

		public PojoPropertyLabelProvider(String propertyName) {
			this.propertyName = propertyName;
		}

		@Override
		public String getText(Object element) {
			Object value = PojoProperties.value(propertyName).getValue(element);
			return value != null ? value.toString() : "";
		}
	}

}
