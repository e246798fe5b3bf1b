/*
 * Converts between the hardware-configuration XML document and the editor's in-memory state,
 * resolving every identifier in the document against the chip's pinning model. load unmarshals and
 * schema-validates the document, then rebuilds the selected peripherals, the MMIO assignments and
 * each peripheral's pin, pad and parameter settings. Any identifier or pin assignment the pinning
 * rejects raises HwConfigEditorPersisterException. save runs the reverse path: it derives the
 * peripheral, IO, MMIO and pad lists from the state, sorts each one and marshals the result. The
 * JAXB context and schema are static and shared by all instances, while the Pinning given to the
 * constructor is the lookup source on load.
 */
package com.zalsania.netx.tools.hwconfig.editor;

import com.zalsania.netx.tools.hwconfig.HwConfigPlugin;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.PropertiesDialogController;
import com.zalsania.netx.tools.hwconfig.model.config.Config;
import com.zalsania.netx.tools.hwconfig.model.config.ConfigParam;
import com.zalsania.netx.tools.hwconfig.model.config.HwConfig;
import com.zalsania.netx.tools.hwconfig.model.config.IoConfig;
import com.zalsania.netx.tools.hwconfig.model.config.MmioConfig;
import com.zalsania.netx.tools.hwconfig.model.config.PadConfig;
import com.zalsania.netx.tools.hwconfig.model.config.Peripheral;
import com.zalsania.netx.tools.hwconfig.model.config.Verbatim;
import com.zalsania.netx.tools.hwconfig.model.pinning.Configuration;
import com.zalsania.netx.tools.hwconfig.model.pinning.DriveStrength;
import com.zalsania.netx.tools.hwconfig.model.pinning.InternalResistor;
import com.zalsania.netx.tools.hwconfig.model.pinning.MmioOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.Parameter;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pin;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinAssignment;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pinning;
import com.zalsania.netx.tools.hwconfig.model.pinning.Signal;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.eclipse.persistence.jaxb.JAXBContextFactory;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

// CHECKSTYLE:MagicNumber OFF
public class HwConfigEditorPersister {
	/**
	 * Built once when the class initializes; a failure is rethrown unchecked, so the class itself
	 * fails to initialize rather than single calls failing.
	 */
	private static final JAXBContext xmlcontext = initContext();
	/**
	 * Read from the plugin's bundled hwconfig.xsd, so HwConfigPlugin.getDefault() must already
	 * return the plugin when this class initializes.
	 */
	private static final Schema xmlschema = initSchema();

	/**
	 * Chip model against which load resolves every peripheral, pin and MMIO identifier.
	 */
	private final Pinning pinning;

	public HwConfigEditorPersister(Pinning pinning) {
		this.pinning = pinning;
	}

	/**
	 * Resolves the parsed document in three passes: peripherals to pin-sharing options, MMIO
	 * entries to pins, then per-peripheral properties; any unresolvable id aborts the whole load.
	 */
	public HwConfigEditorState load(File file) throws Exception {
		HwConfig hwConfig = loadHwConfig(file);

		// A peripheral listed twice resolves to the same option and collapses to one entry here;
		// its properties are built twice below and the later one replaces the earlier in the map.
		Set<PinSharingOption> options = new HashSet<>();
		for (Peripheral peripheral : hwConfig.getPeripherals()) {
			PinSharingOption option = findPinSharingOptionById(peripheral.getId());
			options.add(option);
		}

		Map<Pin, MmioOption> mmioOptions = new HashMap<>();
		// An MMIO entry stores only its mmio id, so the pin is recovered from the first IO entry
		// whose function equals that id; save writes the id from that same field, which keeps the
		// two directions in step.
		for (MmioConfig mmioConfig : hwConfig.getMmioConfig()) {
			String pinId = findPinForMmio(hwConfig.getIoConfig(), mmioConfig).getPinId();
			Pin pin = findPinById(pinId);
			MmioOption mmioOption = findMmioOptionById(mmioConfig.getMmioSignal());
			// Two MMIO entries that resolve to the same pin leave only the last one.
			mmioOptions.put(pin, mmioOption);
		}

		Map<PinSharingOption, OptionProperties> optionProperties = new HashMap<>();
		for (Peripheral peripheral : hwConfig.getPeripherals()) {
			PinSharingOption option = findPinSharingOptionById(peripheral.getId());
			// A peripheral without a config element yields a null id, which findConfigurationById
			// accepts only for options that define no configurations.
			String configId = peripheral.getConfig() != null ? peripheral.getConfig().getId() : null;
			Configuration config = findConfigurationById(option, configId);
			// Unknown child elements of the config are kept in the properties so save can hand
			// them back to the new config.
			Element[] unknownElements = null;
			if (peripheral.getConfig() != null) {
				unknownElements = peripheral.getConfig().getUnknownElements();
			}

			Map<Pin, PinConfig> pinConfig = new HashMap<>();
			// Every pin the option can use gets an entry, selected or not; save later writes IO
			// and pad entries only for the selected ones.
			for (Pin pin : option.getPinAssignment().keySet()) {
				boolean selected = isAssigned(option, config, pin, hwConfig.getIoConfig());
				PinAssignment pinAssigment = option.getPinAssignment().get(pin);
				// Defaults come from the option's assignment and fall back to the pin's own values
				// when the assignment leaves them null.
				DriveStrength driveStrength = pinAssigment.getDriveStrength() != null ? pinAssigment.getDriveStrength()
						: pin.getDriveStrength();
				InternalResistor internalResistor = pinAssigment.getInternalResistor() != null
						? pinAssigment.getInternalResistor() : pin.getInternalResistor();
				// Pad entries are matched by pin id alone, not by peripheral, and replace both
				// defaults; a pad entry lacking drive strength or pull enable yields N_A for that
				// value instead of the default.
				PadConfig padConfig = findPadConfig(hwConfig.getPadConfig(), pin.getId());
				if (padConfig != null) {
					driveStrength = padConfig.getDriveStrength() != null
							? DriveStrength.valueOf(padConfig.getDriveStrength().toUpperCase())
							: DriveStrength.N_A;
					// Only the pull enable is stored in the document; the pull type comes from the
					// default properties for this option and configuration and is combined with
					// it.
					internalResistor = padConfig.getPullEnable() != null
							? InternalResistor.get(HwConfigEditorController.getDefaultOptionProperties(option, config).getPinConfig().get(pin).getInternalResistor().getPullType(), padConfig.getPullEnable())
							: InternalResistor.N_A;
				}
				pinConfig.put(pin, new PinConfig(selected, driveStrength, internalResistor));
			}

			Map<String, String> params = new HashMap<>();
			// Each parameter the option declares must be present or the load fails; stored entries
			// with other ids, such as the enabled/disabled values save writes for optional
			// signals, are not copied into this map.
			for (Parameter param : option.getParameters().values()) {
				ConfigParam configParam = findConfigParam(peripheral, param);
				params.put(configParam.getParamId(), configParam.getParamValue());
			}

			OptionProperties properties = new OptionProperties();
			properties.setConfiguration(config);
			properties.setUnknownElements(unknownElements);
			properties.setPinConfig(pinConfig);
			properties.setParameters(params);
			optionProperties.put(option, properties);
		}

		// Version, chip and board strings pass through so save can write them back.
		return new HwConfigEditorState(hwConfig.getToolVersion(), hwConfig.getPeripheralsVersion(),
				hwConfig.getChipType(), hwConfig.getTargetBoard(), options, mmioOptions, optionProperties);
	}

	/**
	 * Builds the four lists of the document model from the state, each sorted by its id, so equal
	 * state produces the same element order.
	 */
	public void save(File file, HwConfigEditorState editorState) throws Exception {
		List<Peripheral> peripherals = new ArrayList<>();
		for (PinSharingOption option : editorState.assignedPinOptions()) {
			OptionProperties optionProperties = editorState.optionProperties().get(option);
			Configuration configuration = optionProperties.getConfiguration();
			String configId = configuration != null ? configuration.getId() : null;

			List<ConfigParam> configParams = new ArrayList<>();
			// Editor parameters come first, in the map's iteration order, followed by one entry
			// per optional signal.
			for (Map.Entry<String, String> paramEntry : optionProperties.getParameters().entrySet()) {
				String paramId = paramEntry.getKey();
				String paramValue = paramEntry.getValue();
				configParams.add(new ConfigParam(paramId, paramValue));
			}

			for (Pin pin : optionProperties.getPinConfig().keySet()) {
				// Optional signals store their on/off choice as a parameter named after the signal
				// id; for example a deselected optional signal with id s1 becomes parameter s1 =
				// disabled.
				if (isOptionalSignal(option, pin, configuration)) {
					Signal signal = option.getPinAssignment().get(pin).getSignal();
					String paramId = signal.getId();
					String paramValue = optionProperties.getPinConfig().get(pin).isSelected() ? "enabled"
							: "disabled";
					configParams.add(new ConfigParam(paramId, paramValue));
				}
			}

			Peripheral peripheral = new Peripheral(option.getId());
			// The config element is left out only when there is neither a configuration nor any
			// parameter; a missing configuration id is otherwise written as "default", which load
			// accepts for options without configurations.
			if (configId != null || !configParams.isEmpty()) {
				Config config = new Config(configId != null ? configId : "default");
				config.setUnknownElements(optionProperties.getUnknownElements());
				config.setParameters(configParams);
				if (configuration != null && configuration.getVerbatim() != null) {
					// Verbatim content is taken from the pinning model's configuration, not from
					// the loaded document.
					config.setVerbatim(new Verbatim(configuration.getVerbatim().getElements()));
				} else {
					config.setVerbatim(null);
				}

				peripheral.setConfig(config);
			}

			peripherals.add(peripheral);
		}
		// Sorting by id gives a fixed peripheral order regardless of the set's iteration order.
		peripherals.sort((o1, o2) -> o1.getId().compareTo(o2.getId()));

		List<IoConfig> ioConfig = new ArrayList<>();
		// One IO entry per selected pin, labelled with the owning option and the signal that
		// option assigns to the pin; if two options select the same pin, both entries are written.
		for (PinSharingOption option : editorState.assignedPinOptions()) {
			OptionProperties optionProperties = editorState.optionProperties().get(option);

			for (Pin pin : optionProperties.getPinConfig().keySet()) {
				if (optionProperties.getPinConfig().get(pin).isSelected()) {
					Signal signal = option.getPinAssignment().get(pin).getSignal();
					IoConfig ioConfigEntry = new IoConfig(pin.getId(), option.getId(), signal.getId());
					ioConfig.add(ioConfigEntry);
				}
			}
		}
		// Pin ids compare as plain strings, so for example "pin10" sorts before "pin2".
		ioConfig.sort((o1, o2) -> o1.getPinId().compareTo(o2.getPinId()));

		List<MmioConfig> mmioConfig = new ArrayList<>();
		// Must run after the IO list is complete: each MMIO id is the function of the pin's IO
		// entry, and a pin that no assigned option selects makes the lookup throw.
		for (Pin pin : editorState.assignedMmioOptions().keySet()) {
			MmioOption mmioOption = editorState.assignedMmioOptions().get(pin);
			String mmioId = findPinById(ioConfig, pin.getId()).getFunction();
			String mmioSignal = mmioOption.getSignal().getId();
			mmioConfig.add(new MmioConfig(mmioId, mmioSignal));
		}
		mmioConfig.sort((o1, o2) -> o1.getMmioId().compareTo(o2.getMmioId()));

		// Pad entries are written only for selected pins; unselected pins get their defaults again
		// on load.
		List<PadConfig> padConfig = new ArrayList<>();
		for (PinSharingOption option : editorState.assignedPinOptions()) {
			OptionProperties optionProperties = editorState.optionProperties().get(option);
			for (Pin pin : optionProperties.getPinConfig().keySet()) {
				if (optionProperties.getPinConfig().get(pin).isSelected()) {
					PadConfig padConfigEntry = new PadConfig(pin.getId());
					// pairs drive-strength/pull-enable
					DriveStrength driveStrength = optionProperties.getPinConfig().get(pin).getDriveStrength();
					// N_A becomes null so the attribute is omitted; any other value is written as
					// its lower-case enum name, which load reverses.
					padConfigEntry.setDriveStrength(driveStrength != DriveStrength.N_A ? driveStrength.name().toLowerCase() : null);
					InternalResistor internalResistor = optionProperties.getPinConfig().get(pin).getInternalResistor();
					padConfigEntry.setPullEnable(internalResistor != InternalResistor.N_A ? internalResistor.getPullEnable() : null);

					// An entry with neither attribute would carry nothing and is skipped; on load
					// that pin keeps its default pad settings.
					if (padConfigEntry.getDriveStrength() != null || padConfigEntry.getPullEnable() != null) {
						padConfig.add(padConfigEntry);
					}
				}
			}
		}
		padConfig.sort((o1, o2) -> o1.getPinId().compareTo(o2.getPinId()));

		HwConfig hwConfig = new HwConfig();
		hwConfig.setChipType(editorState.getChipType());
		hwConfig.setTargetBoard(editorState.getTargetBoard());
		hwConfig.setToolVersion(editorState.getToolVersion());
		hwConfig.setPeripheralsVersion(editorState.getPeripheralsVersion());
		hwConfig.setPeripherals(peripherals);
		hwConfig.setIoConfig(ioConfig);
		hwConfig.setMmioConfig(mmioConfig);
		hwConfig.setPadConfig(padConfig);

		// The output stream is opened only here, so an exception in any earlier step leaves the
		// target untouched.
		saveHwConfig(file, hwConfig);
	}

	/**
	 * A new unmarshaller is created per call from the shared context; with the schema set, a
	 * document that fails validation is rejected with a JAXBException instead of producing a
	 * model.
	 */
	private HwConfig loadHwConfig(File file) throws JAXBException, IOException {
		try (FileInputStream fileInputStream = new FileInputStream(file);) {
			Unmarshaller unmarshaller = xmlcontext.createUnmarshaller();
			unmarshaller.setSchema(xmlschema);
			return (HwConfig) unmarshaller.unmarshal(fileInputStream);
		}
	}

	/**
	 * Opening the stream truncates an existing target before marshalling begins; output is
	 * indented.
	 */
	private void saveHwConfig(File file, HwConfig hwConfig) throws JAXBException, IOException {
		try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
			Marshaller marshaller = xmlcontext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(hwConfig, fileOutputStream);
		}
	}

	/**
	 * Exact-id linear search; an unknown id is treated as an invalid document rather than skipped.
	 */
	private PinSharingOption findPinSharingOptionById(String id) throws HwConfigEditorPersisterException {
		for (PinSharingOption option : pinning.getPinOptions()) {
			if (option.getId().equals(id)) {
				return option;
			}
		}
		throw new HwConfigEditorPersisterException(String.format("Invalid peripheral '%s'", id));
	}

	/**
	 * Options without configurations accept any id, including null, and return null; options with
	 * configurations need an id naming one of them.
	 */
	private Configuration findConfigurationById(PinSharingOption option, String id)
			throws HwConfigEditorPersisterException {
		if (id == null && !option.getConfigurations().isEmpty()) {
			throw new HwConfigEditorPersisterException(String.format("Missing configuration for peripheral '%s'", option.getId()));
		}

		Configuration config = option.getConfigurations().get(id);
		if (config == null && !option.getConfigurations().isEmpty()) {
			throw new HwConfigEditorPersisterException(String.format("Invalid configuration '%s' for peripheral '%s'", id, option.getId()));
		}

		return config;
	}

	/**
	 * Same exact-id search as for pin-sharing options, over the MMIO options.
	 */
	private MmioOption findMmioOptionById(String id) throws HwConfigEditorPersisterException {
		for (MmioOption option : pinning.getMmioOptions()) {
			if (option.getId().equals(id)) {
				return option;
			}
		}
		throw new HwConfigEditorPersisterException(String.format("Invalid MMIO signal '%s'", id));
	}

	/**
	 * Resolves a pin id against the pinning model; used by load.
	 */
	private Pin findPinById(String id) throws HwConfigEditorPersisterException {
		for (Pin pin : pinning.getPins()) {
			if (pin.getId().equals(id)) {
				return pin;
			}
		}
		throw new HwConfigEditorPersisterException(String.format("Invalid pin '%s'", id));
	}

	/**
	 * Overload used by save: returns the first entry for the pin in the IO list being written and
	 * throws when the pin has none.
	 */
	private IoConfig findPinById(List<IoConfig> ioConfigs, String id) throws HwConfigEditorPersisterException {
		for (IoConfig ioConfigEntry : ioConfigs) {
			if (ioConfigEntry.getPinId().equals(id)) {
				return ioConfigEntry;
			}
		}
		throw new HwConfigEditorPersisterException(String.format("Invalid pin '%s'", id));
	}

	/**
	 * Reverse of the lookup save performs: the first IO entry whose function equals the MMIO id
	 * identifies the pin.
	 */
	private IoConfig findPinForMmio(List<IoConfig> ioConfigs, MmioConfig mmioConfig) throws HwConfigEditorPersisterException {
		for (IoConfig ioConfigEntry : ioConfigs) {
			if (ioConfigEntry.getFunction().equals(mmioConfig.getMmioId())) {
				return ioConfigEntry;
			}
		}
		throw new HwConfigEditorPersisterException(String.format("No assigned pin with function '%s'", mmioConfig.getMmioId()));
	}

	/**
	 * Null means the pin has no pad entry, and load then keeps the defaults.
	 */
	private PadConfig findPadConfig(List<PadConfig> padConfig, String pinId) {
		for (PadConfig padConfigEntry : padConfig) {
			if (padConfigEntry.getPinId().equals(pinId)) {
				return padConfigEntry;
			}
		}
		return null;
	}

	/**
	 * A pin counts as selected when an IO entry exists for this pin and option; that entry's
	 * function must equal the signal the option assigns to the pin. For required signals, the pin
	 * must appear exactly when it is in the default assignment for this configuration, while other
	 * pins may be present or absent.
	 */
	private boolean isAssigned(PinSharingOption option, Configuration config, Pin pin, List<IoConfig> ioConfigList)
			throws HwConfigEditorPersisterException {
		IoConfig ioConfig = findIoConfig(ioConfigList, pin.getId(), option.getId());

		// consistency check
		if (ioConfig != null) {
			if (!option.getPinAssignment().get(pin).getSignal().getId().equals(ioConfig.getFunction())) {
				throw new HwConfigEditorPersisterException(String.format("Invalid signal '%s' assigned to pin '%s' for peripheral '%s'.",
						ioConfig.getFunction(), ioConfig.getPinId(), option.getId()));
			}
		}

		boolean isAssigned = ioConfig != null;
		boolean isAssignedDefault = HwConfigEditorController.getDefaultPinAssignment(option, config).containsKey(pin);

		// consistency check
		if (PropertiesDialogController.isRequiredSignal(option, pin, config)) {
			if (isAssigned && !isAssignedDefault) {
				throw new HwConfigEditorPersisterException(String.format("Invalid pin '%s' for peripheral '%s'", pin.getId(), option.getId()));
			} else if (!isAssigned && isAssignedDefault) {
				throw new HwConfigEditorPersisterException(String.format("Pin '%s' for peripheral '%s' is missing", pin.getId(), option.getId()));
			}
		}

		return isAssigned;
	}

	/**
	 * Matches pin and peripheral id together, so an entry for the same pin under another
	 * peripheral is not found here.
	 */
	private IoConfig findIoConfig(List<IoConfig> ioConfig, String pinId, String optionId) {
		for (IoConfig ioConfigEntry : ioConfig) {
			if (ioConfigEntry.getPinId().equals(pinId) && ioConfigEntry.getPeripheralId().equals(optionId)) {
				return ioConfigEntry;
			}
		}
		return null;
	}

	/**
	 * Turns a missing parameter into an error naming both the parameter and the peripheral.
	 */
	private ConfigParam findConfigParam(Peripheral peripheral, Parameter param) throws HwConfigEditorPersisterException {
		ConfigParam configParam = findConfigParam(peripheral.getConfig(), param.getId());
		if (configParam == null) {
			throw new HwConfigEditorPersisterException(String.format("Missing parameter '%s' for peripheral '%s'", param.getId(), peripheral.getId()));
		}
		return configParam;
	}

	/**
	 * Returns null when there is no config or no parameter list, so the caller fails for any
	 * declared parameter of such a peripheral.
	 */
	private ConfigParam findConfigParam(Config config, String paramId) {
		if (config != null && config.getParameters() != null) {
			for (ConfigParam param : config.getParameters()) {
				if (param.getParamId().equals(paramId)) {
					return param;
				}
			}
		}
		return null;
	}

	/**
	 * An explicit required=false on the option's assignment makes the signal optional whatever the
	 * configuration says; otherwise only the configuration's override for the pin can do so, and a
	 * null flag counts as not optional.
	 */
	private static boolean isOptionalSignal(PinSharingOption option, Pin pin, Configuration config) {
		PinAssignment pinAssignment = option.getPinAssignment().get(pin);
		if (pinAssignment.getRequired() != null && pinAssignment.getRequired() == false) {
			return true;
		}
		if (config != null && config.getPinAssignment().containsKey(pin)) {
			pinAssignment = config.getPinAssignment().get(pin);
			if (pinAssignment.getRequired() != null && pinAssignment.getRequired() == false) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Uses the EclipseLink factory with HwConfig as the only root class and no extra properties.
	 */
	private static JAXBContext initContext() {
		try {
			return JAXBContextFactory.createContext(new Class[] { HwConfig.class }, null);
		} catch (JAXBException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Compiles the bundled file as a W3C XML Schema; an unreadable or invalid schema is rethrown
	 * unchecked.
	 */
	private static Schema initSchema() {
		try {
			File schemaFile = HwConfigPlugin.getDefault().getFile("/schema/hwconfig.xsd");
			SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			return schemaFactory.newSchema(schemaFile);
		} catch (IOException | SAXException ex) {
			throw new RuntimeException(ex);
		}
	}
}
