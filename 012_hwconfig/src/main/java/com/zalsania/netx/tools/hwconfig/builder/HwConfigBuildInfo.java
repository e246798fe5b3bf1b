/*
 * Keeps a per-project record of which hardware-config files were built, stored as XML in
 * build/hwconfig_build.xml. Each entry maps a resource to a SHA-256 hash of its content, and the
 * record also holds the versions of the two external tools. load turns the XML into a
 * resource-to-hash map, or into an empty record when the file is absent or unreadable. add and
 * remove edit that map during a build, and save writes it back with the tools' current versions.
 * isChanged compares a stored hash with a fresh hash of the file, and isToolsUpdated compares the
 * stored versions with what the tools report now.
 */
package com.zalsania.netx.tools.hwconfig.builder;

import com.zalsania.netx.tools.hboot.compiler.HBootCompilerException;
import com.zalsania.netx.tools.hboot.compiler.IHBootCompiler;
import com.zalsania.netx.tools.hwconfig.tool.HwConfigToolException;
import com.zalsania.netx.tools.hwconfig.tool.IHwConfigTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class HwConfigBuildInfo {

	private static final Logger logger = Logger.getLogger(HwConfigBuildInfo.class.getName());

	private final IProject project;

	/**
	 * Keys are workspace resources and values are Base64 SHA-256 digests. It starts empty unless
	 * the full constructor supplies a map.
	 */
	private Map<IResource, String> buildLog = new HashMap<>();
	/**
	 * Stays null for a record built without a log, so isToolsUpdated then reports true, because no
	 * version string equals null.
	 */
	private String buildLogHwcToolVersion;
	private String buildLogHbootCompilerVersion;

	private IHwConfigTool hwConfigTool;
	private IHBootCompiler hbootCompiler;

	public HwConfigBuildInfo(IProject project, IHwConfigTool hwConfigTool, IHBootCompiler hbootCompiler) {
		this.project = project;
		this.hwConfigTool = hwConfigTool;
		this.hbootCompiler = hbootCompiler;
	}

	/**
	 * The given map is stored as is and becomes the live log, so later add and remove calls change
	 * that same map.
	 */
	public HwConfigBuildInfo(IProject project, Map<IResource, String> buildLog, String buildLogHwcToolVersion,
			String buildLogHbootCompilerVersion, IHwConfigTool hwConfigTool, IHBootCompiler hbootCompiler) {
		this.project = project;
		this.buildLog = buildLog;
		this.buildLogHwcToolVersion = buildLogHwcToolVersion;
		this.buildLogHbootCompilerVersion = buildLogHbootCompilerVersion;
		this.hwConfigTool = hwConfigTool;
		this.hbootCompiler = hbootCompiler;
	}

	public static HwConfigBuildInfo load(IProject project, IHwConfigTool hwConfigTool, IHBootCompiler hbootCompiler) {
		final IFile buildXml = getBuildLogFile(project);
		// With no log yet, every lookup yields no hash, so every config counts as changed.
		if (!buildXml.exists()) {
			return new HwConfigBuildInfo(project, hwConfigTool, hbootCompiler);
		}

		try (final InputStream is = buildXml.getContents()) {
			final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// With DOCTYPE declarations disallowed, the parser rejects any log that contains one.
			// That raises a SAXException, and the catch below turns it into an empty record.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			final Document doc = dBuilder.parse(is);

			// Only the first build element is read, and its attributes hold the tool versions
			// recorded at the last save.
			final Element elemBuild = (Element) doc.getElementsByTagName("build").item(0);

			final String buildLogHwcToolVersion = elemBuild.getAttribute("hwconfig_tool_version");
			final String buildLogHbootCompilerVersion = elemBuild.getAttribute("hboot_compiler_version");

			final Map<IResource, String> buildLog = new HashMap<>();

			// Non-element children, such as the whitespace text that the indented output produces,
			// are skipped. Each element child is read as a resource entry with a path attribute
			// and a first hash child.
			for (int i = 0; i < elemBuild.getChildNodes().getLength(); i++) {
				final Node elemResource = elemBuild.getChildNodes().item(i);

				if (elemResource.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				final String path = ((Element) elemResource).getAttribute("path");
				final String hash = ((Element) elemResource).getElementsByTagName("hash").item(0).getTextContent();

				// Paths were saved relative to the project, so they are resolved back through the
				// project here.
				buildLog.put(project.getFile(path), hash);
			}

			return new HwConfigBuildInfo(project, buildLog, buildLogHwcToolVersion, buildLogHbootCompilerVersion,
					hwConfigTool, hbootCompiler);

		} catch (IOException | CoreException | ParserConfigurationException | SAXException e) {
			// If the log cannot be read or parsed, it is discarded and every config looks unbuilt
			// and changed.
			logger.log(Level.SEVERE, e.getMessage(), e);
			return new HwConfigBuildInfo(project, hwConfigTool, hbootCompiler);
		}
	}

	public void save() {
		try {
			final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			final Document doc = docBuilder.newDocument();

			final Element elemBuild = doc.createElement("build");
			// The versions written are the tools' current ones, not the loaded ones, so after a
			// save the tools count as unchanged until a tool version changes.
			elemBuild.setAttribute("hwconfig_tool_version", hwConfigTool.getVersion());
			elemBuild.setAttribute("hboot_compiler_version", hbootCompiler.getVersion());

			doc.appendChild(elemBuild);

			for (Entry<IResource, String> entry : buildLog.entrySet()) {
				// Entries for resources that no longer exist are left out of the file but stay in
				// the in-memory map.
				if (!entry.getKey().exists())
					continue;

				Element elemResource = doc.createElement("resource");
				elemResource.setAttribute("path", entry.getKey().getProjectRelativePath().toOSString());

				elemBuild.appendChild(elemResource);

				Element elemHash = doc.createElement("hash");
				elemHash.setTextContent(entry.getValue());

				elemResource.appendChild(elemHash);
			}

			final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			Source xmlSource = new DOMSource(doc);
			Result outputTarget = new StreamResult(outputStream);

			final Transformer transformer = TransformerFactory.newInstance().newTransformer();

			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets the indentation width to two spaces for the JDK's default transformer.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(xmlSource, outputTarget);

			// The XML is buffered fully in memory because the workspace API takes an InputStream.
			final InputStream is = new ByteArrayInputStream(outputStream.toByteArray());

			final IFile buildXml = getBuildLogFile(project);
			// The log path has a single folder segment, so its parent is the project's build
			// folder and the cast holds.
			final IFolder buildFolder = (IFolder) buildXml.getParent();

			if (!buildFolder.exists()) {
				buildFolder.create(true, true, null);
			}

			if (!buildXml.exists()) {
				buildXml.create(is, true, null);
			} else {
				// This overwrites the existing log with force set and local history kept. Every
				// failure in save is only logged, so a failed save leaves the old log in place.
				buildXml.setContents(is, true, true, null);
			}
		} catch (CoreException | TransformerException | DOMException | ParserConfigurationException | HwConfigToolException | IOException | HBootCompilerException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	public static void clear(IProject project) throws CoreException {
		getBuildLogFile(project).delete(true, null);
	}

	/**
	 * Records the hash of the resource's current content. It throws if the file cannot be read.
	 */
	public void add(IResource resource) throws IOException, NoSuchAlgorithmException {
		buildLog.put(resource, computeHash(resource));
	}

	public void remove(IResource resource) {
		buildLog.remove(resource);
	}

	/**
	 * Returns true when no hash is recorded, when the hash cannot be computed, or when the content
	 * differs. For example, a config recorded and then edited gives a different digest and
	 * therefore true.
	 */
	public boolean isChanged(IResource resource) {
		return !hashEquals(resource, buildLog.get(resource));
	}

	/**
	 * Either version differing from the log counts as an update. If a tool cannot report its
	 * version, the error is logged and false is returned, so that failure alone does not force a
	 * full rebuild.
	 */
	public boolean isToolsUpdated() {
		try {
			final String hwcToolVersion = hwConfigTool.getVersion();
			final String hbootCompilerVersion = hbootCompiler.getVersion();

			if (hwcToolVersion.equals(buildLogHwcToolVersion)
					&& hbootCompilerVersion.equals(buildLogHbootCompilerVersion)) {
				return false;
			} else {
				return true;
			}
		} catch (HwConfigToolException | HBootCompilerException | IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return false;
	}

	private static IFile getBuildLogFile(IProject project) {
		return project.getFile("build/hwconfig_build.xml");
	}

	/**
	 * A null hash means "never recorded" and returns false without reading the file. A hashing
	 * failure also returns false.
	 */
	private static boolean hashEquals(IResource resource, String hash) {
		try {
			if (hash == null)
				return false;

			final String newHash = computeHash(resource);
			return hash.equals(newHash);
		} catch (NoSuchAlgorithmException | IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return false;
	}

	/**
	 * Reads the whole file through its local filesystem location. It returns the 32-byte SHA-256
	 * digest encoded as a 44-character Base64 string.
	 */
	private static String computeHash(IResource resource) throws NoSuchAlgorithmException, IOException {
		final MessageDigest digest = MessageDigest.getInstance("SHA-256");

		final byte[] content = FileUtils.readFileToByteArray(resource.getLocation().toFile());
		final byte[] hash = digest.digest(content);

		final String hashStr = Base64.getEncoder().encodeToString(hash);

		return hashStr;
	}
}
