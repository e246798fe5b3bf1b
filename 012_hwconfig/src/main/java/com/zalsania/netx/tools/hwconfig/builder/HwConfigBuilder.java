/*
 * Eclipse project builder that turns hardware-config XML files into .hwc and .mwc outputs placed
 * beside them. build reloads HwConfigBuildInfo into the shared buildInfo field and then collects a
 * set of XML configs, either by a full scan or from the resource delta. buildHwConfigs processes
 * that set one config at a time. A config whose recorded tool version matches the current tool is
 * compiled through BuildHwConfigOperation and its hash is logged; otherwise it is updated in place
 * and given a warning marker. The log is saved after the loop. clean removes the markers, deletes
 * generated outputs that have an XML source, and deletes the log.
 */
package com.zalsania.netx.tools.hwconfig.builder;

import com.zalsania.netx.tools.hboot.HBootPlugin;
import com.zalsania.netx.tools.hboot.compiler.IHBootCompiler;
import com.zalsania.netx.tools.hwconfig.HwConfigPlugin;
import com.zalsania.netx.tools.hwconfig.tool.HwConfigToolException;
import com.zalsania.netx.tools.hwconfig.tool.IHwConfigTool;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class HwConfigBuilder extends IncrementalProjectBuilder {

	public static final String BUILDER_ID = "com.zalsania.netx.tools.hwconfig.HwConfigBuilder";
	public static final String BUILDER_NAME = "Hardware Configuration Builder";

	private static final Logger logger = Logger.getLogger(HwConfigBuilder.class.getName());

	private static final IContentType HW_CONFIG_CONTENT_TYPE = Platform.getContentTypeManager()
			.getContentType("com.zalsania.netx.cdt.contenttype.hwconfig");

	private static final IContentType HWC_CONTENT_TYPE = Platform.getContentTypeManager()
			.getContentType("com.zalsania.netx.contenttype.hwconfig");

	private static final IContentType MWC_CONTENT_TYPE = Platform.getContentTypeManager()
			.getContentType("com.zalsania.netx.contenttype.mwconfig");

	/**
	 * Replaced at the start of every build, and used by all helpers during that build.
	 */
	private HwConfigBuildInfo buildInfo;

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor)
			throws CoreException {
		IResourceDelta delta = null;

		// Full builds ignore the delta. A null delta, which getDelta also returns when there is no
		// previous build state, falls through to a full build.
		if (kind != IncrementalProjectBuilder.FULL_BUILD) {
			delta = getDelta(getProject());
		}

		final IHwConfigTool hwConfigTool = HwConfigPlugin.getDefault().getHwConfigTool();
		final IHBootCompiler hbootCompiler = HBootPlugin.getDefault().newHBootCompiler();

		buildInfo = HwConfigBuildInfo.load(getProject(), hwConfigTool, hbootCompiler);

		if (delta == null) {
			performFullBuild(hwConfigTool, monitor);
		} else {
			performIncrementalBuild(kind, hwConfigTool, delta, monitor);
		}

		// Returning null asks for no other projects' deltas on the next build.
		return null;
	}

	protected void clean(IProgressMonitor monitor) throws CoreException {
		clearMarkers(getProject(), monitor);
		performClean(monitor);
	}

	private void performFullBuild(IHwConfigTool hwConfigTool, IProgressMonitor monitor) throws CoreException {
		final IProject project = getProject();

		// A value of true means the config needs building, either because one of its outputs is
		// missing or because its content differs from the log.
		final Map<IResource, Boolean> hwConfigs = new HashMap<>();

		project.accept(resource -> {
			if (hasContentType(resource, HW_CONFIG_CONTENT_TYPE)) {
				hwConfigs.put(resource, !isBuilt(resource) || buildInfo.isChanged(resource));
			}

			return true;
		});

		// When the tool versions differ from the log, every config is rebuilt. Example: A is
		// flagged true and B false; with the same tools only {A} is built, and with updated tools
		// {A, B} are built.
		if (!hwConfigs.isEmpty() && buildInfo.isToolsUpdated()) {
			buildHwConfigs(hwConfigTool, hwConfigs.keySet(), monitor);
		} else {
			buildHwConfigs(hwConfigTool,
					hwConfigs.entrySet().stream().filter(Entry::getValue).map(Entry::getKey).collect(Collectors.toSet()), monitor);
		}
	}

	private void performIncrementalBuild(int kind, IHwConfigTool hwConfigTool, IResourceDelta delta, IProgressMonitor monitor) throws CoreException {
		final Set<IResource> hwConfigs = new HashSet<>();

		delta.accept(resourceDelta -> {
            final IResource resource = resourceDelta.getResource();
			// An added or changed XML config is queued directly. In advanced-build mode, a changed
			// folder instead queues the sibling XML named after it, so folder cfg/board queues
			// cfg/board.xml.
			if (resourceDelta.getKind() == IResourceDelta.CHANGED || resourceDelta.getKind() == IResourceDelta.ADDED) {
				if (hasContentType(resource, HW_CONFIG_CONTENT_TYPE)) {
					hwConfigs.add(resource);
				} else if (isHwConfigAdvancedBuildEnabled(getProject())) {
					final IResource hwcXml = getHwConfigFromAdvancedBuildDirectory(resource);
					if (hasContentType(hwcXml, HW_CONFIG_CONTENT_TYPE)) {
						hwConfigs.add(hwcXml);
					}
				}
			} else if (resourceDelta.getKind() == IResourceDelta.REMOVED) {
                // A removed .hwc or .mwc output queues its XML source for regeneration, for
                // example board.hwc queues board.xml. Explicit incremental builds always queue it,
                // while auto builds queue it only when the XML's hash differs from the log.
                final String extension = resource.getFileExtension();
                if ("hwc".equalsIgnoreCase(extension) || "mwc".equalsIgnoreCase(extension)) {
                    final IResource hwcXml = replaceExtension(resource, "xml");
                    if (hasContentType(hwcXml, HW_CONFIG_CONTENT_TYPE) && (kind == INCREMENTAL_BUILD || (kind == AUTO_BUILD && buildInfo.isChanged(hwcXml)))) {
                        hwConfigs.add(hwcXml);
                    }
                } else if (isHwConfigAdvancedBuildEnabled(getProject())) {
                    final IResource hwcXml = getHwConfigFromAdvancedBuildDirectory(resource);
                    if (hasContentType(hwcXml, HW_CONFIG_CONTENT_TYPE) && (kind == INCREMENTAL_BUILD || (kind == AUTO_BUILD && buildInfo.isChanged(hwcXml)))) {
                        hwConfigs.add(hwcXml);
                    }
                }
            }

			return true;
		});

		// The set removes duplicates when several deltas point to the same XML.
		buildHwConfigs(hwConfigTool, hwConfigs, monitor);
	}

	private void performClean(IProgressMonitor monitor) throws CoreException {
		final IProject project = getProject();

		project.accept(resource -> {
			// Outputs are deleted only when a sibling XML of the hardware-config type exists, so
			// .hwc or .mwc files without such a source are kept.
			if ((hasContentType(resource, HWC_CONTENT_TYPE) || hasContentType(resource, MWC_CONTENT_TYPE))) {
				final IResource hwcXml = replaceExtension(resource, "xml");
				if (hasContentType(hwcXml, HW_CONFIG_CONTENT_TYPE)) {
					resource.delete(true, monitor);
				}
			}

			return true;
		});

		// Deleting the log makes the next build treat the tools as updated and every config as
		// unrecorded.
		HwConfigBuildInfo.clear(getProject());
	}

	private void buildHwConfigs(IHwConfigTool hwConfigTool, Set<IResource> hwConfigs, IProgressMonitor monitor) {
		// An empty set starts no progress task and does not save the log.
		if (hwConfigs.isEmpty()) {
			return;
		}

		monitor.beginTask("Building hardware configurations", hwConfigs.size());

		for (IResource hwConfig : hwConfigs) {
			// Cancellation throws out of the loop before save, so hashes added in this run are not
			// persisted.
			checkCancel(monitor);

			clearMarker(hwConfig, monitor);

			monitor.subTask(String.format("Building hardware configuration: %s", getProjectRelativePath(hwConfig)));

			try {
				final String fileHwcToolVersion = HwConfigPlugin.getDefault().getHwConfigToolVersion(hwConfig.getLocation().toFile());
				final String toolVersion = hwConfigTool.getVersion();

				// The hash is recorded only after a successful build.
				if (toolVersion.equals(fileHwcToolVersion)) {
					buildHwConfig(hwConfig, monitor);
					buildInfo.add(hwConfig);
				} else {
					// On a version mismatch the file is upgraded in place instead of built, and no
					// hash is recorded for it. The warning marker carries the quick fixes.
					hwConfigTool.updateHwConfig(hwConfig.getLocation().toFile());
					createWarningMarker("Hardware config needs to be updated", hwConfig);
				}
			} catch (HwConfigToolException | InvocationTargetException e) {
				// Dropping the entry makes a failed config count as changed, so the next build
				// tries it again.
				buildInfo.remove(hwConfig);

				// An InvocationTargetException wraps whatever the operation threw, so its cause
				// supplies the logged error and the marker text.
				final Throwable thrw = e instanceof HwConfigToolException ? e : e.getCause();

				logger.log(Level.SEVERE,
						String.format("Could not build the hardware config: %s", getProjectRelativePath(hwConfig)), thrw);

				createErrorMarker(thrw.getMessage(), hwConfig);
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the loop then goes on to the next config.
				Thread.currentThread().interrupt();
			} catch (IOException | NoSuchAlgorithmException e) {
				logger.log(Level.SEVERE,
						String.format("Could not compute hash value of the hardware config: %s", getProjectRelativePath(hwConfig)), e);
			} finally {
				// Refreshes the parent folder so that the workspace sees newly written outputs,
				// even when an error occurred.
				refreshResource(hwConfig.getParent(), IResource.DEPTH_ONE);
			}

			monitor.worked(1);
		}

		buildInfo.save();
	}

	/**
	 * Output files take the input's name with .hwc and .mwc extensions, in the same folder.
	 * ModalContext.run is called with fork set, so the operation runs outside the caller's thread.
	 */
	private void buildHwConfig(IResource hwConfigXml, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		final File hwcInputFile = hwConfigXml.getLocation().toFile();
		final File hwcOutputFile = replaceExtension(hwConfigXml, "hwc").getLocation().toFile();
		final File mwcOutputFile = replaceExtension(hwConfigXml, "mwc").getLocation().toFile();

		ModalContext.run(
				new BuildHwConfigOperation(hwcInputFile, hwcOutputFile, mwcOutputFile, isHwConfigAdvancedBuildEnabled(getProject())),
				true, monitor, Display.getDefault());
	}

	private void checkCancel(IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	/**
	 * Counts as built only when both outputs exist.
	 */
	private static boolean isBuilt(IResource resource) {
		final IResource hwc = replaceExtension(resource, "hwc");
		final IResource mwc = replaceExtension(resource, "mwc");

		if (hwc.exists() && mwc.exists())
			return true;

		return false;
	}

	/**
	 * Returns false for non-files, missing files, files without a content description, and on
	 * errors. isKindOf also accepts subtypes of the given type.
	 */
	private static boolean hasContentType(IResource resource, IContentType contentType) {
		try {
			if (!(resource instanceof IFile) || !resource.exists())
				return false;

			final IFile file = (IFile) resource;
			final IContentDescription contentDescription = file.getContentDescription();

			if (contentDescription == null)
				return false;

			final IContentType resourceContentType = contentDescription.getContentType();

			if (resourceContentType == null)
				return false;

			return resourceContentType.isKindOf(contentType);
		} catch (CoreException e) {
			logger.log(Level.WARNING,
					String.format("Could not get the content description of the file %s", getProjectRelativePath(resource)), e);
		}

		return false;
	}

	/**
	 * Returns null for anything but a folder, and hasContentType then yields false because null is
	 * not an IFile. Example: folder /p/cfg/board maps to the handle cfg/board.xml.
	 */
	private static IResource getHwConfigFromAdvancedBuildDirectory(IResource resource) {
		if (!(resource instanceof IFolder))
			return null;

		final IPath hwcXmlPath = resource.getLocation().addFileExtension("xml");
		return resource.getProject().getFile(hwcXmlPath.makeRelativeTo(resource.getProject().getLocation()));
	}

	/**
	 * Example: cfg/board.xml with "hwc" gives cfg/board.hwc. The returned handle need not exist.
	 */
	private static IResource replaceExtension(IResource resource, String extension) {
		final IPath oldPath = resource.getLocation();
		final IPath newPath = oldPath.removeFileExtension().addFileExtension(extension);

		return resource.getProject().getFile(newPath.makeRelativeTo(resource.getProject().getLocation()));
	}

	private static String getProjectRelativePath(IResource resource) {
		return resource.getProjectRelativePath().toOSString();
	}

	private static void createErrorMarker(String message, IResource resource) {
		try {
			HwConfigBuilderMarker.createErrorMarker(message, resource);
		} catch (CoreException e) {
			logger.log(Level.SEVERE, "Could not create hardware config problem marker", e);
		}
	}

	private static void createWarningMarker(String message, IResource resource) {
		try {
			HwConfigBuilderMarker.createWarningMarker(message, resource);
		} catch (CoreException e) {
			logger.log(Level.SEVERE, "Could not create hardware config problem marker", e);
		}
	}

	/**
	 * Deletes markers of the build type and its subtypes on this resource and its direct children,
	 * then refreshes to the same depth.
	 */
	private static void clearMarker(IResource resource, IProgressMonitor monitor) {
		try {
			resource.deleteMarkers("com.zalsania.netx.tools.hwconfig.build", true, IResource.DEPTH_ONE);
			resource.refreshLocal(IResource.DEPTH_ONE, monitor);
		} catch (CoreException e) {
			logger.log(Level.SEVERE, "Could not clear hardware config build failed problem marker", e);
		}
	}

	private static void clearMarkers(IResource resource, IProgressMonitor monitor) {
		try {
			resource.deleteMarkers("com.zalsania.netx.tools.hwconfig.build", true, IResource.DEPTH_INFINITE);
			resource.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch (CoreException e) {
			logger.log(Level.SEVERE, "Could not clear hardware config build failed markers", e);
		}
	}

	private static void refreshResource(IResource resource, int depth) {
		try {
			resource.refreshLocal(depth, new NullProgressMonitor());
		} catch (CoreException e) {
			logger.log(Level.SEVERE, String.format("Could not refresh resource: %s", getProjectRelativePath(resource)), e);
		}
	}

	/**
	 * A new store is created on every call, so changes to the project preference take effect at
	 * once; an unset key reads as false.
	 */
	private static boolean isHwConfigAdvancedBuildEnabled(IProject project) {
		final ScopedPreferenceStore store = new ScopedPreferenceStore(new ProjectScope(project),
				"com.zalsania.netx.tools.hwconfig");

		return store.getBoolean("HWCONFIG_ADVANCED_BUILD_ENABLED");
	}
}
