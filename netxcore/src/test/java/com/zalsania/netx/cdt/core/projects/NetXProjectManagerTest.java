/*
 * Tests how a netX project's targets and build tasks are read from the core plugin's project
 * preference file in a live workspace. setUp starts the workspace and, if none is running yet, the
 * core plugin, then creates a freshly named project whose .settings file lists two targets and
 * three build tasks. Each test fetches the project through the plugin's project manager and checks
 * what it parsed. The preference text includes a blank and empty items in the targets list, a
 * toolchain value "unknown" and a task of type doxygen.
 */
package com.zalsania.netx.cdt.core.projects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.cdt.core.INetXCore;
import com.zalsania.netx.cdt.core.NetXCorePlugin;
import com.zalsania.netx.cdt.core.model.ToolchainId;
import com.zalsania.netx.cdt.core.model.build.BuildDescription;
import com.zalsania.netx.cdt.core.model.build.BuildTask;
import com.zalsania.netx.cdt.core.model.build.HBootImageBuildTask;
import com.zalsania.netx.cdt.core.model.build.NetX90AppImageBuildTask;
import com.zalsania.netx.cdt.core.preferences.TargetScope;
import com.zalsania.netx.cdt.shared.PluginTestSupport;
import com.zalsania.netx.cdt.shared.TestWorkspace;
import com.zalsania.netx.tools.jlink.TargetChipType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A netX project's targets and build tasks, read from its project preferences in a real workspace. */
class NetXProjectManagerTest {

	/**
	 * Created anew for each test under a name built from System.nanoTime(), so the tests, sharing
	 * one workspace, never reuse a project.
	 */
	private IProject project;

	@BeforeEach
	void setUp() throws Exception {
		IWorkspace workspace = TestWorkspace.start();
		// Starts the core plugin only when no default instance exists yet, so later tests reuse
		// the one started first.
		if (NetXCorePlugin.getDefault() == null) {
			new NetXCorePlugin().start(PluginTestSupport.context(INetXCore.PLUGIN_ID));
		}
		project = workspace.getRoot().getProject("netx" + System.nanoTime());
		project.create(null);
		project.open(null);
		// IFolder.create fails on a folder that already exists, hence the check.
		if (!project.getFolder(".settings").exists()) {
			project.getFolder(".settings").create(true, true, null);
		}
		// The blank in "app, com" must not stop getTargetByName("com") from finding com; only app
		// has chipType and debugExecutable, and com's toolchain "unknown" is expected to give a
		// null ToolchainId rather than an error.
		String prefs = """
				targets=app, com,,
				target.app.toolchain=gccarmemb
				target.app.chipType=netx90
				target.app.debugExecutable=build/app.elf
				target.com.toolchain=unknown
				buildTasks=nai,nxi,doc
				buildTask.nai.type=netx90app
				buildTask.nai.dependencies=app
				buildTask.nai.output=build/app.nai
				buildTask.nxi.type=hboot
				buildTask.nxi.dependencies=com, app
				buildTask.nxi.output=build/com.nxi
				buildTask.doc.type=doxygen
				""";
		// The file name is the plugin id plus .prefs, where Eclipse's ProjectScope keeps that
		// node's values, so the plugin reads them as its project preferences; ISO-8859-1 is the
		// encoding Java properties files use.
		project.getFile(".settings/com.zalsania.netx.cdt.core.prefs")
				.create(new ByteArrayInputStream(prefs.getBytes(StandardCharsets.ISO_8859_1)), true, null);
	}

	@Test
	void targetsComeFromTheProjectPreferences() throws Exception {
		INetXProject netx = NetXCorePlugin.getDefault().getProjectManager().getProject(project);
		// Names in the targets list are matched exactly; a name that is not listed, such as
		// "build" below, gives null.
		INetXTarget app = netx.getTargetByName("app");
		assertEquals(ToolchainId.GCCARMEMB, app.getToolchainId());
		assertEquals(TargetChipType.NETX_90, app.getDefaultSettings().getChipType());
		// debugExecutable is a project-relative path returned as an IFile; without that key the
		// target gives null.
		assertEquals(project.getFile("build/app.elf"), app.getDebugExecutable());
		assertSame(netx, app.getProject());

		INetXTarget com = netx.getTargetByName("com");
		assertNull(com.getToolchainId());
		assertNull(com.getDefaultSettings().getChipType());
		assertNull(com.getDebugExecutable());
		assertNull(netx.getTargetByName("build"));

		// read each time it is asked: a target added later is found
		IEclipsePreferences node = new ProjectScope(project).getNode(INetXCore.PLUGIN_ID);
		// No flush is done, so the lookup below sees only the in-memory node, not the file.
		node.put("targets", "app,com,boot");
		assertEquals("boot", netx.getTargetByName("boot").getName());
	}

	@Test
	void buildTasksAreTypedByTheirTypeAndNameTheirTargetsAndOutput() {
		INetXProject netx = NetXCorePlugin.getDefault().getProjectManager().getProject(project);
		BuildDescription description = netx.getBuildDescription();
		// Tasks come back filtered by Java class and in the order of the buildTasks list.
		List<NetX90AppImageBuildTask> app = description.getBuildTasksByType(NetX90AppImageBuildTask.class);
		assertEquals(List.of("nai"), app.stream().map(BuildTask::getName).toList());
		// Dependencies are split on commas, trimmed and kept in written order: "com, app" gives
		// [com, app].
		assertEquals(List.of("app"), app.get(0).getDependencies());
		// getOutputFile resolves the output path against the project, giving build/app.nai as an
		// IFile.
		assertEquals(project.getFile("build/app.nai"), netx.getOutputFile(app.get(0)));
		List<HBootImageBuildTask> hboot = description.getBuildTasksByType(HBootImageBuildTask.class);
		assertEquals(List.of("nxi"), hboot.stream().map(BuildTask::getName).toList());
		assertEquals(List.of("com", "app"), hboot.get(0).getDependencies());
		// BuildTask.class matches every task, so all three come back in list order, doc of type
		// doxygen included.
		assertEquals(List.of("nai", "nxi", "doc"), description.getBuildTasksByType(BuildTask.class).stream().map(BuildTask::getName).toList());
	}

	@Test
	void aTargetsScopeIsItsNodeInTheProjectSettingsFile() throws Exception {
		INetXTarget app = NetXCorePlugin.getDefault().getProjectManager().getProject(project).getTargetByName("app");
		// TargetScope keys a target's values under a node named after the target inside the given
		// plugin id's project-level file, so mode is written as app/mode.
		IEclipsePreferences node = new TargetScope(app).getNode("com.zalsania.netx.cdt.debug.core");
		node.put("mode", "attach");
		// flush writes the node to .settings/com.zalsania.netx.cdt.debug.core.prefs, which the
		// next line reads back.
		node.flush();
		String file = Files.readString(project.getFile(".settings/com.zalsania.netx.cdt.debug.core.prefs").getLocation().toPath());
		assertTrue(file.contains("app/mode=attach"), file);
	}
}
