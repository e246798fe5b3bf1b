/*
 * Runs CMakeProjectGenerator and WafProjectGenerator configured the way the wizards configure
 * them, in the workspace from TestWorkspace, with templates read from the templates plug-in's
 * bundle. Results are checked on disk through project locations, and also through natures,
 * builders, project preferences and workspace resources. WafToCMakeConverter is exercised both as
 * a generator's post-create task and directly, including its failures. WafProjectCreator is
 * exercised for an in-place import. The workspace is shared, so each test uses its own project
 * names.
 */
package com.zalsania.netx.cdt.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsania.netx.cdt.templates.wizards.cmake.CMakeProjectGenerator;
import com.zalsania.netx.cdt.templates.wizards.waf.WafNewProjectTemplateSelectionPage.ProjectCodeLocation;
import com.zalsania.netx.cdt.templates.wizards.waf.WafProjectGenerator;
import com.zalsania.netx.cdt.waf4eclipse.cdt.WafProjectCreator;
import com.zalsania.netx.cdt.waf4eclipse.cmake.CMakeConverterException;
import com.zalsania.netx.cdt.waf4eclipse.cmake.WafToCMakeConverter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

/** The project wizards' generators, run as the wizards configure them, in a real workspace. */
class ProjectGeneratorsTest {

	@TempDir
	Path tmp;

	/**
	 * Starts the workspace and TemplatesPlugin once, before any test, because the generators read
	 * their templates through that plug-in.
	 */
	@BeforeAll
	static void workspace() throws Exception {
		TestWorkspace.get();
	}

	/**
	 * Reads through the file system at the project location, so a file counts even if the
	 * workspace has not been refreshed.
	 */
	private static String read(IProject project, String path) throws Exception {
		return Files.readString(project.getLocation().toFile().toPath().resolve(path));
	}

	private static boolean exists(IProject project, String path) {
		return new File(project.getLocation().toFile(), path).exists();
	}

	@Test
	void cmakeWizardCreatesBlinkyProjectWithToolchain() throws Exception {
		// The first argument is the template manifest in the bundle and the second is the
		// toolchain file. The test later expects that same path inside the project and in its
		// preferences.
		CMakeProjectGenerator generator = new CMakeProjectGenerator("templates/cmake/netX90_Blinky_APP/manifest.xml", "cmake/netx90_gccarmemb.cmake");
		generator.setProjectName("cmakeBlinky");
		generator.generate(new HashMap<>(), new NullProgressMonitor());

		IProject project = generator.getProject();
		assertTrue(project.isOpen());
		// The project name is substituted into the template's project() call.
		assertTrue(read(project, "CMakeLists.txt").contains("project(\"cmakeBlinky\" C ASM)\n"));
		assertTrue(read(project, "CMakeLists.txt").contains("add_executable(blinky_app.elf src/main.c)"));
		assertTrue(exists(project, "src/main.c") && exists(project, "src/board.h"));
		assertTrue(read(project, "cmake/netx90_gccarmemb.cmake").contains("CMAKE_SYSTEM_PROCESSOR arm"));
		assertTrue(project.hasNature("com.zalsania.netx.cdt.cmake4eclipse.cmakeNature"));
		// The toolchain path is stored relative to the project, in the project-scope node of the
		// cmake plug-in.
		assertEquals("cmake/netx90_gccarmemb.cmake",
				new ProjectScope(project).getNode("com.zalsania.netx.cdt.cmake4eclipse").get("toolchainFile", null));
	}

	@Test
	void cmakeProjectKeepsItsFilesWhenASourceRootIsMissingFromTheBundle() throws Exception {
		// A bundle folder under tmp holds a manifest whose srcRoot names t/absent, which does not
		// exist, and one file entry that does.
		Path bundleDir = Files.createDirectories(tmp.resolve("bundle/t"));
		Files.writeString(bundleDir.resolve("manifest.xml"), "<templateManifest><srcRoot dir=\"t/absent\"/>"
				+ "<file src=\"t/CMakeLists.txt\" dest=\"/${projectName}/CMakeLists.txt\"/></templateManifest>");
		Files.writeString(bundleDir.resolve("CMakeLists.txt"), "project(${projectName})\n");
		// The anonymous subclass makes the generator read this temporary bundle instead of the
		// plug-in's.
		CMakeProjectGenerator generator = new CMakeProjectGenerator("t/manifest.xml", "cmake/netx90_gccarmemb.cmake") {
			@Override
			protected Bundle getSourceBundle() {
				// getEntry returns a file URL under tmp/bundle when the path exists and null
				// otherwise. hashCode returns 0, since returning null for an int would throw.
				// Every other method returns null.
				return (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
						(proxy, method, args) -> method.getName().equals("getEntry") && Files.exists(tmp.resolve("bundle").resolve((String) args[0]))
								? tmp.resolve("bundle").resolve((String) args[0]).toUri().toURL() : method.getName().equals("hashCode") ? 0 : null);
			}
		};
		generator.setProjectName("missingRoot");
		generator.generate(new HashMap<>(), new NullProgressMonitor());

		assertNotNull(generator.getProject());
		// The missing source root does not stop the file entry, whose ${projectName} is still
		// replaced.
		assertEquals("project(missingRoot)\n", read(generator.getProject(), "CMakeLists.txt"));
	}

	@Test
	void wafWizardNewFromTemplateCopiesSourcesAndHardwareConfig() throws Exception {
		File hwc = Files.writeString(tmp.resolve("netx90_board.xml"), "<hwconfig/>").toFile();
		WafProjectGenerator generator = new WafProjectGenerator("templates/waf/NewProject_netX90_CMSIS/manifest.xml");
		// The name contains a space; the wscript target comes out as waf_new.elf.
		generator.setProjectName("waf new");
		generator.setCodeLocation(ProjectCodeLocation.NEW_NEXT90_TEMPLATE);
		generator.setHwcTemplateFile(hwc);
		generator.generate(new HashMap<>(), new NullProgressMonitor());

		IProject project = generator.getProject();
		assertTrue(read(project, "wscript").contains("target   = 'waf_new.elf',"));
		assertTrue(exists(project, "src/main.c"));
		// The hardware config file is copied under HWC with its own name and unchanged content.
		assertEquals("<hwconfig/>", read(project, "HWC/netx90_board.xml"));
		assertTrue(project.hasNature("com.zalsania.netx.cdt.waf4eclipse.wafNature"));
		// HwConfigBuilder must be the first builder in the build spec.
		assertEquals("com.zalsania.netx.tools.hwconfig.HwConfigBuilder", project.getDescription().getBuildSpec()[0].getBuilderName());
	}

	@Test
	void wafWizardFromExistingCodeCopiesTopLevelWithoutDotNames() throws Exception {
		// The existing code has a source file, a top-level wscript and a .git folder, which must
		// not be copied.
		Path code = Files.createDirectories(tmp.resolve("code/src"));
		Files.writeString(code.resolve("a.c"), "int a;");
		Files.writeString(tmp.resolve("code/wscript"), "def build(bld): pass");
		Files.createDirectories(tmp.resolve("code/.git"));
		WafProjectGenerator generator = new WafProjectGenerator("templates/waf/NewProject_netX90_CMSIS/manifest.xml");
		generator.setProjectName("wafExisting");
		generator.setCodeLocation(ProjectCodeLocation.EXISTING_WAF_CODE);
		generator.setFromExistingCode(tmp.resolve("code").toString());
		generator.generate(new HashMap<>(), new NullProgressMonitor());

		IProject project = generator.getProject();
		assertEquals("int a;", read(project, "src/a.c"));
		assertTrue(exists(project, "wscript"));
		assertFalse(exists(project, ".git"));
		// The copied files are also known to the workspace, not only present on disk.
		assertTrue(project.getFile("src/a.c").exists());
	}

	@Test
	void wafWizardEmptyProjectOnlySetsUp() throws Exception {
		WafProjectGenerator generator = new WafProjectGenerator("templates/waf/NewProject_netX90_CMSIS/manifest.xml");
		generator.setProjectName("wafEmpty");
		generator.setCodeLocation(ProjectCodeLocation.EMPTY_PROJECT);
		generator.generate(new HashMap<>(), new NullProgressMonitor());

		IProject project = generator.getProject();
		assertTrue(project.hasNature("com.zalsania.netx.cdt.waf4eclipse.wafNature"));
		// The empty-project choice only adds the nature: no wscript, sources or HWC folder are
		// created.
		assertFalse(exists(project, "wscript") || exists(project, "src") || exists(project, "HWC"));
	}

	@Test
	void convertToCMakeCopiesTheWafCodeAndWritesCMakeLists() throws Exception {
		// The WAF tree holds a lib folder with a build subfolder and its own wscript declaring a
		// static library util. The top wscript recurses into lib and declares a program that uses
		// util.
		Path code = Files.createDirectories(tmp.resolve("waf/src"));
		Files.writeString(code.resolve("main.c"), "int main(void){return 0;}");
		Files.createDirectories(tmp.resolve("waf/lib/build"));
		Files.writeString(tmp.resolve("waf/lib/util.c"), "int u;");
		Files.writeString(tmp.resolve("waf/lib/wscript"), "def build(bld):\n    bld.stlib(target='util', source='util.c', includes='.')\n");
		Files.writeString(tmp.resolve("waf/wscript"), "def build(bld):\n    bld.recurse('lib')\n"
				+ "    # the firmware\n    bld.program(\n        target = 'build/app.elf',\n"
				+ "        source = bld.path.ant_glob('src/**/*.c'),\n        includes = ['src', 'inc'],\n"
				+ "        defines = ['NETX90=1', \"MODE=2\"],\n        use = 'util',\n    )\n");
		// Given a URI, the project is created at that existing location.
		IProject waf = WafProjectCreator.createProject(tmp.resolve("waf").toUri(), "wafToConvert");

		// configured as ConvertToCMakeWizard does
		CMakeProjectGenerator generator = new CMakeProjectGenerator("templates/cmake/netX90_empty/manifest.xml", "cmake/netx90_gccarmemb.cmake");
		generator.setProjectName("converted");
		generator.setFromExistingCode(waf.getLocation().toOSString());
		// Entries named build, WAF or wscript are dropped from the copy at any depth, as
		// lib/wscript and lib/build show below.
		generator.setFilesFilter(new NotFileFilter(new NameFileFilter(new String[] { "build", "WAF", "wscript" })));
		// The task receives the new CMake project and converts the WAF project into it. Checked
		// exceptions become AssertionError so that they fail the test.
		generator.setPostCreateTask((cmake, monitor) -> {
			try {
				new WafToCMakeConverter(waf, cmake).convert(monitor);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		generator.generate(new HashMap<>(), new NullProgressMonitor());

		IProject project = generator.getProject();
		assertEquals("# Generated from the wscript files of the WAF project wafToConvert\n"
				+ "cmake_minimum_required(VERSION 3.13)\nproject(converted C CXX ASM)\n\n"
				+ "add_executable(app.elf\n    src/main.c\n)\n"
				+ "target_include_directories(app.elf PRIVATE src inc)\n"
				+ "target_compile_definitions(app.elf PRIVATE NETX90=1 MODE=2)\n"
				+ "target_link_libraries(app.elf PRIVATE util)\n\n"
				+ "add_library(util STATIC\n    lib/util.c\n)\n"
				+ "target_include_directories(util PRIVATE lib/.)\n",
				read(project, "CMakeLists.txt"));
		assertTrue(exists(project, "lib/util.c"));
		assertFalse(exists(project, "wscript") || exists(project, "lib/wscript") || exists(project, "lib/build"));
	}

	@Test
	void convertToCMakeNamesTargetsAsUseDoesAndLeavesOutExcludedSources() throws Exception {
		Files.createDirectories(tmp.resolve("wafExcl/src"));
		Files.createDirectories(tmp.resolve("wafExcl/lib"));
		for (String file : new String[] { "src/main.c", "src/test.c", "src/util.c", "lib/a.c" }) {
			Files.writeString(tmp.resolve("wafExcl").resolve(file), "int x;");
		}
		Files.writeString(tmp.resolve("wafExcl/wscript"), "def build(bld):\n"
				+ "    bld.stlib(target='util_lib', name='util', source='src/util.c')\n"
				+ "    bld.program(target='app.elf', use='util',\n"
				+ "        source=bld.path.ant_glob('src/*.c', excl=['src/test.c', 'src/util.c']) + bld.path.ant_glob('lib/*.c'))\n");
		IProject waf = WafProjectCreator.createProject(tmp.resolve("wafExcl").toUri(), "wafExcl");
		// A null location creates the project at the workspace's default location.
		IProject cmake = WafProjectCreator.createProject(null, "cmakeExcl");

		new WafToCMakeConverter(waf, cmake).convert(new NullProgressMonitor());

		assertTrue(read(cmake, "CMakeLists.txt").endsWith("\nadd_library(util STATIC\n    src/util.c\n)\n\n"
				+ "add_executable(app.elf\n    src/main.c\n    lib/a.c\n)\n"
				+ "target_link_libraries(app.elf PRIVATE util)\n"), read(cmake, "CMakeLists.txt"));
	}

	@Test
	void converterRejectsWafProjectsWithoutTargets() throws Exception {
		Files.createDirectories(tmp.resolve("none"));
		// The project folder is empty, so the converter finds no wscript.
		IProject none = WafProjectCreator.createProject(tmp.resolve("none").toUri(), "wafWithoutWscript");
		IProject cmake = WafProjectCreator.createProject(null, "cmakeTarget");
		assertTrue(assertThrows(CMakeConverterException.class, () -> new WafToCMakeConverter(none, cmake).convert(new NullProgressMonitor()))
				.getMessage().startsWith("No wscript found"));

		// A wscript with only a configure function declares no build target.
		Files.writeString(tmp.resolve("none/wscript"), "def configure(conf):\n    conf.load('compiler_c')\n");
		assertTrue(assertThrows(CMakeConverterException.class, () -> new WafToCMakeConverter(none, cmake).convert(new NullProgressMonitor()))
				.getMessage().startsWith("No build target"));
		// Neither failure may leave a CMakeLists.txt behind.
		assertFalse(exists(cmake, "CMakeLists.txt"));
	}

	@Test
	void importV1CreatesTheWafProjectInPlace() throws Exception {
		Path old = Files.createDirectories(tmp.resolve("v1/src"));
		Files.writeString(old.resolve("main.c"), "int main;");
		IProject project = WafProjectCreator.createProject(tmp.resolve("v1").toUri(), "v1project");
		// The refresh makes the existing src/main.c a workspace resource before setup.
		project.refreshLocal(IProject.DEPTH_INFINITE, new NullProgressMonitor());
		// setupProject runs twice so the counts below show it adds its builder and nature only
		// once.
		WafProjectCreator.setupProject(project, new NullProgressMonitor());
		WafProjectCreator.setupProject(project, new NullProgressMonitor());

		// The project stays at the folder it was created on, so the import happens in place.
		assertEquals(tmp.resolve("v1").toFile(), project.getLocation().toFile());
		assertTrue(project.getFile("src/main.c").exists());
		assertEquals(1, Arrays.stream(project.getDescription().getBuildSpec()).count());
		assertEquals(1, project.getDescription().getNatureIds().length);
	}

}
