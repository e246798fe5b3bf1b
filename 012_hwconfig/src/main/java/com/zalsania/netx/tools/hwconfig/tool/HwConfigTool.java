/*
 * Runs an external hwconfig executable through HwConfigExeWrapper and reads hwconfig XML files
 * directly to get chip type, board and tool version. getVersion and getPeripherals cache their
 * results and rebuild them only when the newest modification time found by walking the tool folder
 * (and, for peripherals, the overlay folder) shows a change. getPeripherals validates the static
 * peripheral description against a bundled schema, unmarshals the overlay files the tool lists,
 * and appends each overlay peripheral's configurations to the static peripheral with the same id.
 * The result is cached per chip type and board pair. I/O, parse and JAXB failures are wrapped in
 * HwConfigToolException.
 */
package com.zalsania.netx.tools.hwconfig.tool;

import com.zalsania.netx.cdt.shared.exec.console.INetXConsole;
import com.zalsania.netx.tools.hwconfig.HwConfigPlugin;
import com.zalsania.netx.tools.hwconfig.model.peripherals.Peripheral;
import com.zalsania.netx.tools.hwconfig.model.peripherals.Peripherals;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.helpers.DefaultValidationEventHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.eclipse.persistence.jaxb.JAXBContextFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implementation of {@link IHwConfigTool} interface
 * 
 *
 */
public class HwConfigTool implements IHwConfigTool {

	private final static Pattern VERSION_PATTERN = Pattern.compile(
			"((\\d+\\.)?(\\d+\\.)?(\\d+))", Pattern.DOTALL);

	/**
	 * Every tool operation except the XML attribute reads goes through this wrapper, which runs
	 * the executable inside rootDirectory.
	 */
	private final HwConfigExeWrapper hwConfigPyWrapper;
	/**
	 * Whole tree is walked for its newest modification time, so a change to any file in it
	 * invalidates the cached version and peripherals.
	 */
	private final File rootDirectory;
	/**
	 * Keyed by chip type and board; the whole map is cleared at once when the tool or overlay
	 * files change, not per entry.
	 */
	private final Map<Device, Peripherals> peripherals = new HashMap<Device, Peripherals>();
	/**
	 * Stays null when the tool output contains no digits, which makes every later getVersion call
	 * ask the tool again.
	 */
	private String version;
	/**
	 * Holds the newest file time under rootDirectory at the last fetch, not the wall clock time of
	 * the fetch.
	 */
	private long lastVersionRetrievedTime;
	private long lastPeripheralsRetrievedTime;
	private long lastOverlayFilesRetrievedTime;
	/**
	 * Absolute path of the overlay folder used by the previous getPeripherals call, so switching
	 * folders clears the cache.
	 */
	private String lastOverlayFilesLocation;

	/**
	 * Create new instance.
	 * 
	 * @param pathToHwConfigPyDir
	 *            Path to hwconfig tool folder.
	 */
	public HwConfigTool(File pathToHwConfigPyDir) {
		this.rootDirectory = pathToHwConfigPyDir;
		// The executable path is the given folder plus a fixed name; its existence is not checked
		// here.
		File hwConfigPy = new File(pathToHwConfigPyDir, "hil_nxt_hwconfig");
		this.hwConfigPyWrapper = new HwConfigExeWrapper(hwConfigPy);
	}

	@Override
	public void setNetXConsole(INetXConsole netXConsole) {
		hwConfigPyWrapper.setNetXConsole(netXConsole);
	}

	@Override
	public String getVersion() throws HwConfigToolException {
		try {
			// Get time stamp of the newest file
			long newestToolModificationTime = findNewestModificationTime(rootDirectory);

			// Example: if the last fetch stored 1000 and a file in the tool folder now has time
			// 1500, the tool is run again; if the newest time is still 1000, the cached string is
			// returned.
			if (version == null
					|| lastVersionRetrievedTime < newestToolModificationTime) {
				String versionString = hwConfigPyWrapper.getVersion();

				// strip any additional components
				Matcher matcher = VERSION_PATTERN.matcher(versionString);
				this.version = matcher.find() ? matcher.group(1) : null;

				// Storing the tree time means only a file with a later time than this one triggers
				// another run.
				this.lastVersionRetrievedTime = newestToolModificationTime;
			}
			return version;
		} catch (IOException e) {
			throw new HwConfigToolException(e);
		}
	}

	@Override
	public void updateHwConfig(File pathToHwconfig)
			throws HwConfigToolException {
		try {
			// Each tool call's IOException is rethrown as HwConfigToolException, so callers handle
			// one checked type.
			hwConfigPyWrapper.updateHwConfig(pathToHwconfig);
		} catch (IOException e) {
			throw new HwConfigToolException(e);
		}
	}

	@Override
	public void updateHwConfig(File pathToHwconfig,
			File pathToUpdatedHwconfigFile) throws HwConfigToolException {
		try {
			hwConfigPyWrapper.updateHwConfig(pathToHwconfig,
					pathToUpdatedHwconfigFile);
		} catch (IOException e) {
			throw new HwConfigToolException(e);
		}
	}

	@Override
	public void makeHBootXml(ChipType chipType, TargetBoard targetBoard,
			File pathToHwConfig, File pathToHBootXmlFile)
			throws HwConfigToolException {
		try {
			this.hwConfigPyWrapper.makeHBootXml(chipType, targetBoard,
					pathToHwConfig, pathToHBootXmlFile);
		} catch (IOException e) {
			throw new HwConfigToolException(e);
		}
	}

	@Override
	public ChipType getHwConfigChipType(File pathToHwConfig)
			throws HwConfigToolException {
		// chip_type is required: a missing or empty attribute makes the parser fail before any
		// lookup.
		String chipTypeString = getHwConfigAttribute(pathToHwConfig,
				"chip_type");

		// A null from getById is treated as an unsupported value and reported with the raw string.
		ChipType chipType = ChipType.getById(chipTypeString);
		if (chipType == null) {
			throw new HwConfigToolException(
					String.format(
							"Invalid or unsupported chip type '%s'",
							chipTypeString));
		}

		return chipType;
	}

	@Override
	public TargetBoard getHwConfigTargetBoard(File pathToHwConfig)
			throws HwConfigToolException {
		// board is optional, so a missing attribute comes back as null, but an empty one is still
		// an error.
		String targetBoardString = getHwConfigAttribute(pathToHwConfig,
				"board", true);
		if (targetBoardString == null) {
			// missing "board" attribute falls back to the default board
			return TargetBoard.DEFAULT;
		}
		// Lookup compares ids exactly, so "default" maps to DEFAULT while "Default" yields null
		// and the exception below.
		TargetBoard targetBoard = TargetBoard.getById(targetBoardString);
		if (targetBoard == null) {
			throw new HwConfigToolException(String.format(
					"Invalid or unsupported target board '%s'",
					targetBoardString));
		}

		return targetBoard;
	}

	@Override
	public String getHwConfigToolVersion(File pathToHwConfig)
			throws HwConfigToolException {
		// tool_version is required and returned as the raw attribute text.
		return getHwConfigAttribute(pathToHwConfig, "tool_version");
	}

	private String getHwConfigAttribute(final File pathToHwconfigFile,
			final String attribute) throws HwConfigToolException {
		return getHwConfigAttribute(pathToHwconfigFile, attribute, false);
	}

	/**
	 * Get specified attribute from hwconfig file.
	 * 
	 * @param pathToHwconfigFile
	 *            Path to hwconfig.xml.
	 * @param attribute
	 *            Name of the attribute.
	 * @param optional
	 *            Whether the attribute may be missing.
	 * @return Value of the attribute.
	 */
	private String getHwConfigAttribute(final File pathToHwconfigFile,
			final String attribute, final boolean optional)
			throws HwConfigToolException {

		// A local holder object lets the anonymous handler hand its result back, since it can only
		// capture effectively final locals.
		class ResultHolder {
			String value = null;
		}

		final ResultHolder result = new ResultHolder();

		DefaultHandler handler = new DefaultHandler() {

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				// Only the first element ever reaches this check, so the document root must be
				// named hwconfig, in any letter case.
				if (!qName.equalsIgnoreCase("hwconfig")) {
					throw new SAXException(String.format(
							"Expected '%s' but found '%s'", "hwconfig", qName));
				}

				// Looked up by the qualified attribute name as written in the file.
				String value = attributes.getValue(attribute);
				if (value == null) {
					if (!optional) {
						throw new SAXException(String.format(
								"Missing '%s' attribute", attribute));
					}
				} else if (value.isEmpty()) {
					throw new SAXException(String.format(
							"Empty '%s' attribute", attribute));
				}

				// For an optional attribute that is absent this stores null, which the caller
				// receives as the result.
				result.value = value;

				// Throwing aborts the parse right after the root start tag, so the rest of the
				// file is never read or checked.
				throw new StopParseException(HwConfigTool.this);
			}
		};

		try ( FileInputStream inputStream = new FileInputStream( pathToHwconfigFile ) ) {
			// Default factory settings; the handler relies on qName carrying the tag name as
			// written.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse( inputStream, handler );
		} catch (StopParseException e) {
			return result.value;
		} catch (IOException | SAXException | ParserConfigurationException e) {
			throw new HwConfigToolException( e );
		}
		// Reached only if parsing finishes without the handler ever seeing an element.
		return null;
	}

	/**
	 * Synchronized because the cache map and the three timestamp fields are read and updated
	 * together on each call.
	 */
	@Override
	public synchronized Peripherals getPeripherals(ChipType chipType, TargetBoard targetBoard,
			File overlayFilesLocation) throws HwConfigToolException {
		try {
			// Create JAXB context
			JAXBContext jaxbContext = JAXBContextFactory.createContext(
					new Class[] { Peripherals.class }, null);

			// Get time stamps
			long newestToolModificationTime = findNewestModificationTime(rootDirectory);
			// The overlay time is compared with != below, so deleting the newest overlay file,
			// which lowers the maximum, also clears the cache; the tool time uses < and reacts
			// only to newer files.
			long newestOverlayFilesModificationTime = findNewestModificationTime(overlayFilesLocation);
			// Compared as an absolute path so relative and absolute spellings of the same folder
			// count as one location.
			String newestOverlayFilesLocation = overlayFilesLocation
					.getAbsolutePath();

			// any files changed?
			if (lastPeripheralsRetrievedTime < newestToolModificationTime
					|| lastOverlayFilesRetrievedTime != newestOverlayFilesModificationTime
					|| !lastOverlayFilesLocation
							.equals(newestOverlayFilesLocation))
				// remove cached configuration
				peripherals.clear();

			// save last retrieved time
			lastPeripheralsRetrievedTime = newestToolModificationTime;
			// Timestamps are saved whether or not the cache was cleared, so the next call compares
			// against this call's values.
			lastOverlayFilesRetrievedTime = newestOverlayFilesModificationTime;
			lastOverlayFilesLocation = newestOverlayFilesLocation;

			// check cache
			Device device = new Device(chipType, targetBoard);
			// On a miss the static and overlay files are parsed again; on a hit the same
			// Peripherals object as before is returned.
			if (peripherals.get(device) == null) {
				// Unmarshal static configuration
				Peripherals staticConfiguration = getStaticConfiguration(
						chipType, targetBoard, jaxbContext);
				// Overlay files keep the order the tool listed them in, which fixes the order
				// their configurations are appended.
				Map<Peripherals, File> dynamicConfigurations = getDynamicConfigurations(
						chipType, targetBoard, overlayFilesLocation,
						jaxbContext);

				// merge static and dynamic configuration
				staticConfiguration = mergeConfigurations(
						staticConfiguration, dynamicConfigurations);

				// update cache
				peripherals.put(device, staticConfiguration);
			}

			// return peripheral configuration
			return peripherals.get(device);
		} catch (IOException | JAXBException | SAXException e) {
			throw new HwConfigToolException(e);
		}
	}

	/**
	 * Get dynamic configurations.
	 * 
	 * @param chipType
	 *            Target chip type.
	 * @param targetBoard
	 *            Target board
	 * @param overlayFilesLocation
	 *            A path to a folder where HBoot image and HWC overlay files are
	 *            located.
	 * @param jaxbContext
	 *            JAXB context
	 * @return A map containing all found configurations and their corresponding
	 *         files.
	 * @throws JAXBException
	 *             JAXB exception.
	 * @throws IOException
	 *             I/O exception.
	 * @throws HwConfigExeException
	 *             hwconfig tool exception
	 */
	private Map<Peripherals, File> getDynamicConfigurations(
			final ChipType chipType, final TargetBoard targetBoard,
			final File overlayFilesLocation, final JAXBContext jaxbContext)
			throws JAXBException, IOException, HwConfigExeException {
		List<File> configurationFiles = hwConfigPyWrapper.listDynamicCfg(
				chipType, targetBoard, overlayFilesLocation);

		// One unmarshaller serves all overlay files, and no schema is set, so overlay files are
		// not validated the way the static file is.
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		// Local map, separate from the cache field of the same name; each parsed object maps back
		// to its file so merge errors can name it.
		Map<Peripherals, File> peripherals = new LinkedHashMap<Peripherals, File>();
		for (File configurationFile : configurationFiles) {
			Peripherals peripheralConfig = (Peripherals) unmarshaller
					.unmarshal(configurationFile);
			peripherals.put(peripheralConfig, configurationFile);
		}

		return peripherals;
	}

	/**
	 * Get static configuration.
	 * 
	 * @param chipType
	 *            Target chip type.
	 * @param targetBoard
	 *            Target board.
	 * @param jaxbContext
	 *            JAXB context.
	 * @return Static configuration for {@code chipType} in {@code targetBoard}.
	 * @throws IOException
	 *             I/O exception
	 * @throws SAXException
	 *             SAX exception.
	 * @throws JAXBException
	 *             JAXB exception.
	 * @throws HwConfigExeException
	 *             hwconfig tool exception
	 */
	private Peripherals getStaticConfiguration(final ChipType chipType,
			TargetBoard targetBoard, final JAXBContext jaxbContext)
			throws IOException, SAXException, JAXBException,
			HwConfigExeException {
		// Ask hwconfig tool for the static configuration file
		File configurationFile = hwConfigPyWrapper.listStaticCfg(chipType,
				targetBoard);

		// Unmarshal static configuration
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

		// The schema is built from the bundled peripherals.xsd on every call.
		SchemaFactory schemaFactory = SchemaFactory
				.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		File peripheralsXmlSchema = HwConfigPlugin.getDefault().getFile(
				"/schema/peripherals.xsd");
		Schema schema = schemaFactory.newSchema(peripheralsXmlSchema);

		// Set validation event handler
		unmarshaller.setEventHandler(new DefaultValidationEventHandler());
		// Enable schema validation
		unmarshaller.setSchema(schema);

		// With DefaultValidationEventHandler the first schema error ends unmarshalling with a
		// JAXBException, which getPeripherals wraps.
		Peripherals peripherals = (Peripherals) unmarshaller
				.unmarshal(configurationFile);

		// Disable schema validation
		unmarshaller.setSchema(null);

		return peripherals;
	}

	/**
	 * Modifies the static configuration in place and returns it. Example: static uart has configs
	 * [A], the first overlay adds [B], the second adds [C], giving uart [A, B, C]. An overlay
	 * peripheral whose id is not in the static file throws an unchecked RuntimeException naming
	 * that file, so nothing is cached and the next call rebuilds.
	 */
	private Peripherals mergeConfigurations(final Peripherals staticConfiguration,
			final Map<Peripherals, File> dynamicConfiguration) {
		final Map<String, Peripheral> idToPeripheral = new HashMap<String, Peripheral>();

		// If the static file repeats an id, the later peripheral replaces the earlier one in this
		// index and only it receives overlay configurations.
		staticConfiguration.getPeripherals().forEach(
				(peripheral) -> idToPeripheral.put(peripheral.getId(),
						peripheral));

		for (Peripherals dynamicPeripherals : dynamicConfiguration.keySet()) {
			for (Peripheral dynamicPeripheral : dynamicPeripherals
					.getPeripherals()) {
				if (idToPeripheral.containsKey(dynamicPeripheral.getId())) {
					Peripheral staticPeripheral = idToPeripheral
							.get(dynamicPeripheral.getId());

					// A fresh list is built and set rather than appending to the list the static
					// peripheral returns.
					LinkedList<Peripheral.Config> mergedConfigurations = new LinkedList<Peripheral.Config>();
					mergedConfigurations.addAll(staticPeripheral
							.getConfigurations());
					mergedConfigurations.addAll(dynamicPeripheral
							.getConfigurations());

					staticPeripheral.setConfigurations(mergedConfigurations);
				} else {
					throw new RuntimeException(
							String.format(
									"%s file contains unknown '%s' peripheral.",
									dynamicConfiguration.get(dynamicPeripherals)
											.getAbsolutePath(),
									dynamicPeripheral.getId()));
				}
			}
		}

		return staticConfiguration;
	}

	/**
	 * Find newest modification time.
	 * 
	 * @param root
	 *            Path to folder or file.
	 * @return Newest modification time in milliseconds.
	 * @throws IOException
	 *             I/O exception.
	 */
	private long findNewestModificationTime(File root) throws IOException {
		// A null location counts as never modified.
		if (root == null)
			return 0;

		Path rootPath = root.toPath();
		try (Stream<Path> paths = Files.walk(rootPath)) {
			// Files.walk includes the root itself and all nested entries, and throws an
			// IOException if the root does not exist; entries whose time cannot be read add 0.
			return paths.mapToLong(p -> p.toFile().lastModified())
					.max().orElse(0L);
		}
	}

	/**
	 * Cache key for the peripherals map, pairing a chip type with a target board.
	 */
	private class Device {
		private final ChipType chipType;
		private final TargetBoard targetBoard;

		public Device(ChipType chipType, TargetBoard targetBoard) {
			this.chipType = chipType;
			this.targetBoard = targetBoard;
		}

		@Override
		public int hashCode() {
			// Standard 31-based combination: result = 31 * (31 + hash(chipType)) +
			// hash(targetBoard), with 0 for a null field.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((chipType == null) ? 0 : chipType.hashCode());
			result = prime * result
					+ ((targetBoard == null) ? 0 : targetBoard.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Device other = (Device) obj;
			// Fields are compared with != rather than equals, so two keys match only when they
			// hold the same instances, consistent with the fields hashCode uses.
			if (chipType != other.chipType)
				return false;
			if (targetBoard != other.targetBoard)
				return false;
			return true;
		}

	}
}
