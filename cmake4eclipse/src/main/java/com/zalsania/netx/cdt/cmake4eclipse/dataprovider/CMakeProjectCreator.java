package com.zalsania.netx.cdt.cmake4eclipse.dataprovider;

import com.zalsania.netx.cdt.cmake4eclipse.CMakeNature;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Creates CMake projects: the Eclipse project, its CMake nature and build settings (kept in the
 * project preferences of this plug-in) and the CMake toolchain file it builds with.
 */
public final class CMakeProjectCreator {

	public static final String PLUGIN_ID = "com.zalsania.netx.cdt.cmake4eclipse";
	/** Build settings keys in the project preferences. */
	public static final String BUILD_DIR = "buildDirectory";
	public static final String GENERATOR = "generator";
	public static final String TOOLCHAIN_FILE = "toolchainFile";

	private CMakeProjectCreator() {
	}

	/**
	 * Creates and opens the project; a null location means the default location in the workspace.
	 */
	public static IProject createProject(String name, URI location, IProgressMonitor monitor) throws CoreException {
		// getProject only gives a handle. The project is created and then opened, because
		// setupProject reads the description, which needs an open project.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
		description.setLocationURI(location);
		project.create(description, monitor);
		project.open(monitor);
		return project;
	}

	/** Adds the CMake nature and the default build settings (build directory, generator). */
	public static void setupProject(IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		// Appends the nature once and keeps the existing natures in order; a second call leaves
		// the description as it is.
		if (!description.hasNature(CMakeNature.NATURE_ID)) {
			String[] natures = description.getNatureIds();
			String[] newNatures = new String[natures.length + 1];
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			newNatures[natures.length] = CMakeNature.NATURE_ID;
			description.setNatureIds(newNatures);
			project.setDescription(description, monitor);
		}
		IEclipsePreferences prefs = new ProjectScope(project).getNode(PLUGIN_ID);
		// put(get(key, default)) writes the default only when no value is set, so a user's setting
		// survives a second setup, while the defaults still end up in the file.
		prefs.put(BUILD_DIR, prefs.get(BUILD_DIR, "build"));
		prefs.put(GENERATOR, prefs.get(GENERATOR, "Unix Makefiles"));
		flush(prefs);
	}

	/**
	 * Puts this plug-in's toolchain file (a path such as "cmake/netx90_gccarmemb.cmake") at the same
	 * path in the project and makes it the project's CMAKE_TOOLCHAIN_FILE setting.
	 */
	public static void setProjectToolchain(IProject project, String toolchainFile, IProgressMonitor monitor) throws CoreException {
		// The toolchain file is a class-path resource of this bundle, so it is looked up from the
		// root: "cmake/netx90_gccarmemb.cmake" becomes "/cmake/netx90_gccarmemb.cmake".
		try (InputStream in = CMakeProjectCreator.class.getResourceAsStream("/" + toolchainFile)) {
			if (in == null) {
				throw new CoreException(Status.error("Unknown CMake toolchain file: " + toolchainFile));
			}
			// Written under the project's file-system location; missing parent folders are created
			// and an existing file is replaced.
			java.nio.file.Path target = project.getLocation().toFile().toPath().resolve(toolchainFile);
			Files.createDirectories(target.getParent());
			Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Could not write the toolchain file " + toolchainFile, e));
		}
		// The setting is stored only after the copy succeeded, so a failed copy keeps the previous
		// setting.
		IEclipsePreferences prefs = new ProjectScope(project).getNode(PLUGIN_ID);
		prefs.put(TOOLCHAIN_FILE, toolchainFile);
		flush(prefs);
		// The file was written with java.nio, past the workspace API; the refresh makes the
		// workspace see it.
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
	}

	private static void flush(IEclipsePreferences prefs) throws CoreException {
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Could not store the CMake build settings", e));
		}
	}
}
