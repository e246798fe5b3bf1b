/*
 * Runs the CDT template process types CopyHwcTemplateProcess and SetBuildPropertyValueProcess on
 * real projects of the shared TestWorkspace. Arguments are built as ProcessArgument arrays, and
 * the template is passed as null. The copy test writes a wfp.xml and a template file, runs the
 * process, then checks the copied file on disk, the rewritten wfp entry and the workspace
 * resource. The property test replaces the project's managed build info with proxies whose
 * configurations record each property into a map.
 */
package com.zalsania.netx.cdt.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalsania.netx.cdt.shared.PluginTestSupport;
import com.zalsania.netx.cdt.templates.processRunners.CopyHwcTemplateProcess;
import com.zalsania.netx.cdt.templates.processRunners.SetBuildPropertyValueProcess;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.IBuildObjectProperties;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The CDT template process types on a project of the workspace. */
class ProcessRunnersTest {

	@TempDir
	Path tmp;

	/**
	 * The workspace is shared by all tests, and creating an existing project throws. Each test
	 * therefore needs a project name of its own.
	 */
	private static IProject project(String name) throws Exception {
		IProject project = TestWorkspace.get().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		return project;
	}

	private static ProcessArgument arg(String name, String value) {
		return new ProcessArgument(name, value);
	}

	@Test
	void copyHwcTemplateCopiesIntoParentDirAndPointsWfpAtIt() throws Exception {
		IProject project = project("cdtHwc");
		// wfp.xml holds two data entries that name the same hwc file, which shows how many
		// occurrences the process rewrites.
		Path wfp = Files.createDirectories(project.getLocation().toFile().toPath().resolve("WFP")).resolve("wfp.xml");
		Files.writeString(wfp, "<wfp><data file=\"netx90/hardware_config_idpm.hwc\"/><data file=\"netx90/hardware_config_idpm.hwc\"/></wfp>");
		Path template = Files.writeString(tmp.resolve("board_uart.xml"), "<hwconfig/>");

		// The arguments name the template file, the parent folder under HWC and a request to
		// update the wfp file.
		new CopyHwcTemplateProcess().process(null, new ProcessArgument[] { arg("projectName", "cdtHwc"),
				arg("hwconfig.selectedHwc.file.location", template.toString()), arg("hwconfig.parentdir", "netRAPID90"),
				arg("updateWfpFile", "true") }, "copy", new NullProgressMonitor());

		assertEquals("<hwconfig/>", Files.readString(project.getLocation().toFile().toPath().resolve("HWC/netRAPID90/board_uart.xml")));
		// Only the first of the two equal entries is rewritten. It becomes the parent folder plus
		// the template's base name with .hwc instead of .xml: netRAPID90/board_uart.hwc.
		assertEquals("<wfp><data file=\"netRAPID90/board_uart.hwc\"/><data file=\"netx90/hardware_config_idpm.hwc\"/></wfp>", Files.readString(wfp));
		// The file existing as an IFile means the copy was also made known to the workspace, not
		// only written to disk.
		assertEquals(true, project.getFile("HWC/netRAPID90/board_uart.xml").exists());
	}

	@Test
	void copyHwcTemplateRejectsUnknownArgumentsAndMissingTemplates() throws Exception {
		project("cdtHwcErrors");
		// hwconfig.file is not an argument the process knows, and the required template and parent
		// arguments are absent.
		assertThrows(ProcessFailureException.class, () -> new CopyHwcTemplateProcess().process(null,
				new ProcessArgument[] { arg("projectName", "cdtHwcErrors"), arg("hwconfig.file", "x") }, "copy", new NullProgressMonitor()));
		ProcessFailureException e = assertThrows(ProcessFailureException.class, () -> new CopyHwcTemplateProcess().process(null,
				new ProcessArgument[] { arg("projectName", "cdtHwcErrors"), arg("hwconfig.selectedHwc.file.location", tmp.resolve("absent.xml").toString()),
						arg("hwconfig.parentdir", "netX90") }, "copy", new NullProgressMonitor()));
		// The failure must come before HWC/netX90 is created, so nothing is left behind.
		assertFalse(Files.exists(ResourcesPlugin.getWorkspace().getRoot().getProject("cdtHwcErrors").getLocation().toFile().toPath().resolve("HWC/netX90")));
		// The failure's status carries the IOException from the absent template file.
		assertEquals(true, e.getStatus().getException() instanceof java.io.IOException);
	}

	@Test
	void setBuildPropertyValueSetsEachPairOnEveryConfiguration() throws Exception {
		IProject project = project("cdtManaged");
		Map<String, String> debug = new TreeMap<>();
		Map<String, String> release = new TreeMap<>();
		// Two configurations, each with its own map, show that the properties reach every
		// configuration and not only the first.
		IManagedProject managed = PluginTestSupport.proxy(IManagedProject.class, new IConfiguration[] { configuration(debug), configuration(release) });
		// Registers the proxied build info for the project in ManagedBuildManager.
		ManagedBuildManager.setLoaddedBuildInfo(project, PluginTestSupport.proxy(IManagedBuildInfo.class, managed));

		// The properties argument is a two-dimensional array in which each inner array is one
		// key/value pair.
		new SetBuildPropertyValueProcess().process(null, new ProcessArgument[] { arg("projectName", "cdtManaged"),
				new ProcessArgument("properties", new ProcessArgument[][] {
						{ arg("key", "com.zalsania.netx.cdt.core.buildProperty.chipType"), arg("value", "netx90") },
						{ arg("key", "com.zalsania.netx.cdt.core.buildProperty.debugLevel"), arg("value", "first") } }) },
				"set", new NullProgressMonitor());

		// Map.equals compares entries only, so the TreeMaps match Map.of regardless of order.
		Map<String, String> expected = Map.of("com.zalsania.netx.cdt.core.buildProperty.chipType", "netx90",
				"com.zalsania.netx.cdt.core.buildProperty.debugLevel", "first");
		assertEquals(expected, debug);
		assertEquals(expected, release);
	}

	private static IConfiguration configuration(Map<String, String> properties) {
		// Every call on this proxy, whatever the method, stores args[0] as key and args[1] as
		// value. A call with fewer than two arguments or with non-String arguments would throw
		// here.
		IBuildObjectProperties buildProperties = (IBuildObjectProperties) Proxy.newProxyInstance(IBuildObjectProperties.class.getClassLoader(),
				new Class<?>[] { IBuildObjectProperties.class }, (proxy, method, args) -> {
					properties.put((String) args[0], (String) args[1]);
					return null;
				});
		return PluginTestSupport.proxy(IConfiguration.class, buildProperties);
	}
}
