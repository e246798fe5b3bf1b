/*
 * Static helpers that map java.io.File paths to Eclipse workspace resources, group files or
 * resources by project, find siblings that differ only in extension, collect files under folders
 * recursively, and rebase paths. getResource is the core lookup, and getFile, getFolder and
 * getProject all go through it and narrow its result.
 */
package com.zalsania.netx.cdt.shared.resource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class ResourceUtil {

	private ResourceUtil() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Within each project, files keep input order. The map is a HashMap, so project order is
	 * unspecified.
	 */
	public static Map<IProject, List<IFile>> groupFilesByProject(Collection<IFile> files) {
		Map<IProject, List<IFile>> filesByProject = new HashMap<IProject, List<IFile>>();
		for (IFile file : files) {
			if (!filesByProject.containsKey(file.getProject())) {
				filesByProject.put(file.getProject(), new ArrayList<IFile>());
			}
			filesByProject.get(file.getProject()).add(file);
		}
		return filesByProject;
	}

	public static Map<IProject, List<IResource>> groupByProject(Collection<IResource> resources) {
		Map<IProject, List<IResource>> resourceByProject = new HashMap<>();
		for (IResource resource : resources) {
			if (!resourceByProject.containsKey(resource.getProject())) {
				resourceByProject.put(resource.getProject(), new ArrayList<>());
			}
			resourceByProject.get(resource.getProject()).add(resource);
		}
		return resourceByProject;
	}

	/**
	 * Finds the resource ({@link IResource}) in the workspace for a given file.
	 * Prefers the project whose location is closest to the file.
	 */
	public static IResource getResource(File file) {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

		if (projects.length == 0) {
			return null;
		}

		IPath location = Path.fromOSString(file.getAbsolutePath());
		int minSegmentCount = -1;
		IResource resource = null;
		// Each project whose location strictly contains the file has its location's segments
		// stripped, and the project leaving the fewest segments wins. For /ws/a/b/c.txt, a project
		// at /ws/a leaves b/c.txt (2 segments) and one at /ws/a/b leaves c.txt (1 segment), so the
		// second is chosen.
		for (IProject project : projects) {
			IPath projectLocation = project.getLocation();
			if (projectLocation != null) {
				// A file equal to a project's location is skipped here, so a project directory
				// falls through to the container lookup below.
				if (!projectLocation.equals(location) && projectLocation.isPrefixOf(location)) {
					int segmentsToRemove = projectLocation.segmentCount();
					IPath path = location.removeFirstSegments(segmentsToRemove);
					if (minSegmentCount == -1 || path.segmentCount() < minSegmentCount) {
						// minSegmentCount is updated even when findMember returns null. That
						// project still beats matches leaving more segments, and the method then
						// reaches the location lookups.
						resource = project.findMember(path);
						minSegmentCount = path.segmentCount();
					}
				}
			}
		}
		if (resource != null) {
			return resource;
		}

		// File may not be contained in the workspace yet
		if (file.isFile()) {
			return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(location);
		} else { // file is directory
			return ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(location);
		}
	}

	public static IFile getFile(File file) {
		IResource resource = getResource(file);
		if (!(resource instanceof IFile)) {
			return null;
		}
		return (IFile) resource;
	}

	public static IFile getFileWithExtension(IFile file, String extension) throws CoreException {
		// Builds the sibling path, e.g. src/a.c with extension "h" gives src/a.h. The parent's
		// members are then scanned case-insensitively, so an existing src/A.H is returned with its
		// real case, and a folder of that name yields null.
		IPath newFilePath = file.getProjectRelativePath()
				.removeFileExtension()
				.addFileExtension(extension);
		IFile newFile = file.getProject().getFile(newFilePath);
		// members() throws CoreException when the parent does not exist or its project is closed.
		for (IResource member : newFile.getParent().members()) {
			if (newFile.getName().equalsIgnoreCase(member.getName())) {
				if (member instanceof IFile) {
					return (IFile) member;
				} else {
					return null;
				}
			}
		}

		return null;
	}

	public static File getFileWithExtension(File file, String extension) {
		// Only the last extension is removed, so /x/a.tar.gz with "zip" becomes /x/a.tar.zip.
		// Using the absolute path places the result beside the original even when file is
		// relative.
		String fileName = FilenameUtils.removeExtension(file.getAbsolutePath());
		File newFile = new File(String.format("%s.%s", fileName, extension));
		for (File member : file.getParentFile().listFiles()) {
			if (newFile.getName().equalsIgnoreCase(member.getName())) {
				if (member.isFile()) {
					return member;
				} else {
					return null;
				}
			}
		}

		return null;
	}

	public static IFolder getFolder(File file) {
		IResource resource = getResource(file);
		if (!(resource instanceof IFolder)) {
			return null;
		}
		return (IFolder) resource;
	}

	public static IProject getProject(File file) {
		IResource resource = getResource(file);
		if (resource == null) {
			return null;
		}
		return resource.getProject();
	}

	public static List<IFile> findFiles(IResource resource) throws CoreException {
		List<IResource> resources = new ArrayList<>();
		resources.add(resource);
		return findFiles(resources);
	}

	public static List<IFile> findFiles(List<IResource> resources) throws CoreException {
		List<IFile> files = new ArrayList<IFile>();
		findFilesRecursive(resources, files);
		return files;
	}

	private static void findFilesRecursive(List<IResource> resources, List<IFile> files) throws CoreException {
		for (IResource res : resources) {
			// Adapters are used rather than instanceof. Anything adapting to neither IFile nor
			// IFolder is skipped without descending into it.
			IFile file = res.getAdapter(IFile.class);
			if (file != null) {
				files.add(file);
			} else {
				IFolder folder = res.getAdapter(IFolder.class);
				if (folder != null) {
					findFilesRecursive(Arrays.asList(folder.members()), files);
				}
			}
		}
	}

	public static IPath replaceBasePath(IPath path, IPath basePath, IPath newBasePath) {
		// isPrefixOf compares whole segments, so /a is a base of /a/b but not of /ab.
		if (!basePath.isPrefixOf(path)) {
			throw new IllegalArgumentException("'basePath' is not parent of 'path' argument!");
		}

		// The swap is textual on portable strings. quote and quoteReplacement keep characters like
		// '.' and '$' literal, so path /a/b/c with base /a and new base /x/y gives /x/y/b/c.
		String newPathString = path.toPortableString()
				.replaceFirst(Pattern.quote(basePath.toPortableString()),
						Matcher.quoteReplacement(newBasePath.toPortableString()));
		return Path.fromPortableString(newPathString);
	}
}
