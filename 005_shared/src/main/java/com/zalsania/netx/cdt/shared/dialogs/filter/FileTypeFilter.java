/*
 * Filters a JFace viewer of workspace resources down to files that match at least one FileType,
 * plus the containers that lead to them. select accepts a file when filterFile finds a FileType
 * for which compare succeeds. It accepts a container by recursing through its members, hidden ones
 * included, until one member is accepted. Closed projects are always rejected, and containers with
 * no accepted member are kept only after setFilterEmptyDirectories(false).
 */
package com.zalsania.netx.cdt.shared.dialogs.filter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class FileTypeFilter extends ViewerFilter {
	private static final Logger logger = Logger.getLogger(FileTypeFilter.class.getName());

	public static FileTypeFilter newFilter(FileType... fileType) {
		return new FileTypeFilter(fileType);
	}

	/**
	 * Default true, so a container with no matching descendant is hidden.
	 */
	private boolean filterEmptyDirectories = true;

	/**
	 * When this is empty, filterFile never matches, so no file is accepted.
	 */
	private final FileType[] fileTypes;

	private FileTypeFilter(FileType... fileTypes) {
		this.fileTypes = fileTypes;
	}

	/*
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (element instanceof IFile) {
			return filterFile((IFile) element);
		} else if (element instanceof IProject && !((IProject) element).isOpen()) {
			// A closed project is rejected before the IContainer branch, so its members are never
			// listed.
			return false;
		} else if (element instanceof IContainer) {
			try {
				IResource[] resources = ((IContainer) element).members(IContainer.INCLUDE_HIDDEN);
				// if any member is a matching file
				for (int i = 0; i < resources.length; i++)
					if (select(viewer, parentElement, resources[i])) {
						return true;
					}
				// fall through. no matching children, so filter this element unless empty directories are kept
				return filterEmptyDirectories ? false : true;
			} catch (CoreException e) {
				// A container whose members cannot be read is logged and rejected.
				logger.log(Level.WARNING, "Can not get the existing members of the container", e);
			}
			return false;
		}
		return false;
	}

	public void setFilterEmptyDirectories(boolean filter) {
		filterEmptyDirectories = filter;
	}

	protected boolean filterFile(IFile file) {
		for (FileType fileType : fileTypes)
			if (compare(file, fileType)) {
				return true;
			}
		return false;
	}

	/**
	 * When extension and content type are both set, both must match and the filename is ignored;
	 * otherwise the filename decides, then the extension, then the content type alone. Filename
	 * and extension compare ignoring case, while the content type id must match exactly. Example:
	 * a FileType with only extension "C" matches "main.c", and one with nothing set matches
	 * nothing.
	 */
	protected boolean compare(IFile file, FileType fileType) {
		String filename = fileType.getFilename();
		String extension = fileType.getExtension();
		String contentType = fileType.getContentTypeId();

		if (extension != null && contentType != null) {
			if (extension.equalsIgnoreCase(getExtension(file)) && contentType.equals(getContentType(file))) {
				return true;
			} else {
				return false;
			}
		} else if (filename != null) {
			return filename.equalsIgnoreCase(file.getName());
		} else if (extension != null) {
			return extension.equalsIgnoreCase(getExtension(file));
		} else if (contentType != null) {
			return contentType.equals(getContentType(file));
		} else {
			return false;
		}
	}

	private static String getExtension(IFile file) {
		return FilenameUtils.getExtension(file.getName());
	}

	/**
	 * Returns null when the file has no content description, the description has no content type,
	 * or reading it fails; compare then never matches a configured id.
	 */
	private static String getContentType(IFile file) {
		try {
			IContentDescription contentDescription = file.getContentDescription();
			if (contentDescription == null) {
				return null;
			}
			IContentType contentType = contentDescription.getContentType();
			if (contentType == null) {
				return null;
			}
			return contentType.getId();
		} catch (CoreException e) {
			logger.log(Level.WARNING, "Can not get the content description of the file", e);
		}
		return null;
	}
}
