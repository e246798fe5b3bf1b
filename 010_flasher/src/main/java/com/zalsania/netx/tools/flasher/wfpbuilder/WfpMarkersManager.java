/*
 * Keeps an in-memory list of WfpMarker wrappers around the workspace's build problem markers and
 * reports their additions and removals to registered listeners. init loads the existing markers of
 * the build type from the whole workspace and starts a workspace resource listener; dispose stops
 * it. Build error text is split into lines, and each line is matched against known patterns to
 * create a marker of a specific kind; the new markers are then tracked and announced in one delta.
 * clearMarkers announces removals, drops the tracked wrappers and deletes the workspace markers.
 * The pauseEvent flag keeps the workspace listener from reacting to marker changes the manager
 * makes itself, and listeners are always called on the SWT display thread.
 */
package com.zalsania.netx.tools.flasher.wfpbuilder;

import com.zalsania.netx.tools.flasher.wfpbuilder.events.IMarkersChangeListener;
import com.zalsania.netx.tools.flasher.wfpbuilder.events.MarkerChange;
import com.zalsania.netx.tools.flasher.wfpbuilder.events.MarkerChangeDelta;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder.WfpFileMarker;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder.WfpLineMarker;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder.WfpMarker;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder.WfpMarkerFactory;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder.WfpMultiSameFilesMarker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;

public class WfpMarkersManager {

    private final static Pattern line_err_pattern = Pattern.compile("(?<lineCol>.*line (?<line>\\d+).*col (?<col>\\d+):\\s).*");
    /**
     * The quoted path is captured as file and stored on a file marker.
     */
    private final static Pattern file_not_found_pattern = Pattern.compile(".*The path \"(?<file>.*)\" does not exist.*");
    private final static Pattern multiple_files_same_name_pattern = Pattern.compile(".*Multiple files with the path \"(?<file>.*)\" found.*");
    private final List<IMarkersChangeListener> listeners = new ArrayList<>();
    /**
     * Tracked wrappers, read and changed both by the public methods and by the workspace listener
     * callback.
     */
    private final List<WfpMarker> markers = new ArrayList<>();
    private final ResourceChangeListener resourceListener = new ResourceChangeListener();

    /**
     * Searches the workspace root at infinite depth and includes subtypes, so line, file and other
     * subtype markers are loaded too.
     */
    public void init() throws CoreException {
        IResource root = ResourcesPlugin.getWorkspace().getRoot();
        IMarker[] foundMarkers = root.findMarkers(
                "com.zalsania.netx.tools.flasher.build", true, IResource.DEPTH_INFINITE);
        WfpMarkerFactory markerFactory = new WfpMarkerFactory();
        for (IMarker m : foundMarkers) {
            markers.add(markerFactory.createMarker(m));
        }
        ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener);
    }

    public void dispose() {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);
    }

    /**
     * The string is first resolved as a filesystem location, and if that gives no file it is
     * treated as a workspace path; each tracked marker's path is then turned into a workspace file
     * and compared. A null path gives an empty array.
     */
    public WfpMarker[] getMarker(String strPath) {
        if (strPath == null)
            return new WfpMarker[0];
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        IPath path = Path.fromOSString(strPath);
        IFile file = workspaceRoot.getFileForLocation(path);
        if(file == null)
            file = workspaceRoot.getFile(path);
        List<WfpMarker> result = new ArrayList<>();
        for (WfpMarker m : markers) {
            IPath markerPath = m.getPath();
            IFile markerFile = workspaceRoot.getFile(markerPath);
            if (markerFile.equals(file)) {
                result.add(m);
            }
        }
        return result.toArray(new WfpMarker[result.size()]);

    }

    public WfpMarker[] getMarkers() {
        return markers.toArray(new WfpMarker[markers.size()]);
    }

    /**
     * Returns null when the marker's workspace file does not exist; otherwise returns its raw
     * filesystem location.
     */
    public File getMarkerFile(WfpMarker marker) {
        IPath path = marker.getPath();
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        if (file != null && file.exists())
            return file.getRawLocation().toFile();
        return null;
    }

    public void createMarkersFromErrorMsg(String message, IResource resource) throws CoreException {

        // An empty message still yields one marker, using a default text that names the
        // project-relative path.
        if (message.isEmpty())
            message = String.format("Error building '%s' file", resource.getProjectRelativePath().toOSString());

        // Splitting uses the platform line separator, so text whose lines end differently stays
        // one error and produces one marker.
        String[] errors = message.split(System.lineSeparator());
        List<WfpMarker> markers = new ArrayList<>();
        for (String error : errors) {
            // Markers created here are tracked directly, so the workspace listener ignores them
            resourceListener.pauseEvent = true;
            try {

                WfpMarker marker = createWfpMarker(error, resource);
                markers.add(marker);
            } finally {
                resourceListener.pauseEvent = false;
            }
        }
        // Wrappers are tracked before listeners run, so a listener that calls getMarkers already
        // sees them.
        this.markers.addAll(markers);
        MarkerChange[] changes = new MarkerChange[markers.size()];
        for (int i = 0; i < changes.length; i++) {
            // Every change reports the resource passed in, whatever kind of marker was created.
            changes[i] = createMarkerChangeDelta(true, markers.get(i), resource);
        }
        fireMarkersChangeListener(new MarkerChangeDelta(changes));

    }

    /**
     * For a project, every tracked marker is reported removed, each against its own file, and the
     * list is emptied. For any other resource, only markers whose path maps to that resource's
     * file are reported and removed.
     */
    public void clearMarkers(IResource resource, IProgressMonitor monitor) throws CoreException{
        // Depth one covers the resource and its direct members; projects switch to infinite depth.
        int depth = IResource.DEPTH_ONE;
        if(resource instanceof IProject) {
            depth = IResource.DEPTH_INFINITE;
            MarkerChange[] changes = new MarkerChange[markers.size()];
            for (int i = 0; i < changes.length; i++) {
                WfpMarker marker = markers.get(i);
                IPath markerPath = marker.getPath();
                IFile markerResource = ResourcesPlugin.getWorkspace().getRoot().getFile(markerPath);
                changes[i] = createMarkerChangeDelta(false, marker, markerResource);
            }
            fireMarkersChangeListener(new MarkerChangeDelta(changes));
            markers.clear();
        } else {
            // The full path is workspace-relative; getMarker falls back to resolving it as a
            // workspace path.
            String path = resource.getFullPath().toString();
            List<WfpMarker> toRemove = Arrays.asList(getMarker(path));
            MarkerChange[] changes = new MarkerChange[toRemove.size()];
            for (int i = 0; i < changes.length; i++) {
                changes[i] = createMarkerChangeDelta(false, toRemove.get(i), resource);
            }
            fireMarkersChangeListener(new MarkerChangeDelta(changes));
            markers.removeAll(toRemove);
        }
        // Deleting and refreshing raise workspace marker events; the listener skips them because
        // the wrappers were already removed and announced above.
        resourceListener.pauseEvent = true;
        resource.deleteMarkers("com.zalsania.netx.tools.flasher.build", true, depth);
        resource.refreshLocal(IResource.DEPTH_INFINITE, monitor);
        resourceListener.pauseEvent = false;

    }



    /**
     * Adding the same listener twice has no effect, so it is notified once per delta.
     */
    public void addMarkersChangeListener(IMarkersChangeListener listener) {
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
    }

    public void removeMarkersChangeListener(IMarkersChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Linear search by marker id; returns null when no tracked wrapper has that id.
     */
    private WfpMarker getMarkerFromId(long id) {
        for (WfpMarker marker : markers) {
            if (marker.getId() == id) {
                return marker;
            }
        }
        return null;
    }

    private MarkerChange createMarkerChangeDelta(boolean added, WfpMarker marker, IResource resource) {
        return new MarkerChange(resource, added, marker);
    }

    /**
     * Calls syncExec once per listener, so the calling thread blocks until each listener has run
     * on the display thread.
     */
    private void fireMarkersChangeListener(MarkerChangeDelta delta) {
        for (IMarkersChangeListener listener : listeners) {
            Display.getDefault().syncExec(() ->
                listener.onMarkersChange(delta)
            );
        }
    }

    /**
     * Patterns are tried in order and the first match decides the marker type, so a line that
     * holds both line and column numbers and a quoted path becomes a line marker. The casts rely
     * on the factory returning the matching subtype for each marker type. Only the exact skip
     * message becomes a warning; everything else stays an error.
     */
    private WfpMarker createWfpMarker(String error, IResource resource) throws CoreException {
        WfpMarker marker = null;
        int severity = IMarker.SEVERITY_ERROR;
        Matcher line_err_matcher = line_err_pattern.matcher(error);
        Matcher file_not_found_matcher = file_not_found_pattern.matcher(error);
        Matcher multiple_files_same_name_matcher = multiple_files_same_name_pattern.matcher(error);
        WfpMarkerFactory markerFactory = new WfpMarkerFactory();
        if (line_err_matcher.find()) {
            WfpLineMarker lineMarker = ((WfpLineMarker) markerFactory.createMarker(resource.createMarker("com.zalsania.netx.tools.flasher.build.wfp.line")));
            String lineErrorMessage = line_err_matcher.group("lineCol");
            // The message is the text after the lineCol prefix, with its first letter capitalized.
            String errorMessage = StringUtils.capitalize(error.substring(lineErrorMessage.length()));
            String line = line_err_matcher.group("line");
            String col = line_err_matcher.group("col");
            lineMarker.setLine(Integer.parseInt(line));
            lineMarker.setColumn(Integer.parseInt(col));
            lineMarker.setMessage(errorMessage);
            lineMarker.setLocation(String.format("line %s, col %s", line, col));
            marker = lineMarker;
        } else if (file_not_found_matcher.find()) {
            WfpFileMarker fileMarker = ((WfpFileMarker) markerFactory.createMarker(resource.createMarker("com.zalsania.netx.tools.flasher.build.wfp.file")));
            String file = file_not_found_matcher.group("file");
            fileMarker.setFile(file);
            marker = fileMarker;
        } else if (multiple_files_same_name_matcher.find()) {
            WfpMultiSameFilesMarker filesMarker = ((WfpMultiSameFilesMarker) markerFactory.createMarker(resource.createMarker("com.zalsania.netx.tools.flasher.build.wfp.multi_same_files")));
            String file = multiple_files_same_name_matcher.group("file");
            filesMarker.setFileName(file);
            marker = filesMarker;
        } else if ("Writable flasher package was skipped because the flasher command-line tool is missing".equals(error)) {
            marker = markerFactory.createMarker(resource.createMarker("com.zalsania.netx.tools.flasher.build.wfp.flasher_not_installed"));
            severity = IMarker.SEVERITY_WARNING;
        } else {
            marker = markerFactory.createMarker(resource.createMarker("com.zalsania.netx.tools.flasher.build.wfp"));
        }

        marker.setSeverity(severity);
        // Defaults fill only what the chosen branch left empty; for file, multi-file and plain
        // markers, the message becomes the whole error line if the factory gave an empty one.
        if (marker.getLocation().isEmpty())
            marker.setLocation("Writable Flasher Package");
        if (marker.getMessage().isEmpty())
            marker.setMessage(error);
        return marker;
    }

    private class ResourceChangeListener implements IResourceChangeListener {

        /**
         * Volatile because it is set by the thread calling the manager and read on whichever
         * thread delivers workspace events.
         */
        private volatile boolean pauseEvent = false;

        @Override
        public void resourceChanged(IResourceChangeEvent event) {
            // While paused, events are dropped entirely, not queued for later.
            if (pauseEvent)
                return;
            IResourceDelta delta = event.getDelta();
            if (delta == null)
                return;
            // Subtypes are included so all wfp marker kinds are seen; returns null when the event
            // holds no such deltas.
            IMarkerDelta[] markerDeltas = event.findMarkerDeltas("com.zalsania.netx.tools.flasher.build", true);
            if (markerDeltas == null)
                return;

            for (IMarkerDelta markerDelta : markerDeltas) {
                WfpMarker marker = getMarkerFromId(markerDelta.getId());
                // A marker added elsewhere is wrapped and tracked without notifying listeners. A
                // tracked marker that is removed is announced and then dropped. Other delta kinds
                // are ignored.
                if (marker == null && markerDelta.getKind() == IResourceDelta.ADDED) {
                    WfpMarker loadWfpMarker = loadWfpMarker(markerDelta.getMarker());
                    markers.add(loadWfpMarker);
                } else if (marker != null && markerDelta.getKind() == IResourceDelta.REMOVED) {
                    MarkerChange[] changes = new MarkerChange[]{createMarkerChangeDelta(false, marker, markerDelta.getResource())};
                    fireMarkersChangeListener(new MarkerChangeDelta(changes));
                    markers.remove(marker);
                }
            }

        }

        /**
         * A CoreException from the factory is rethrown unchecked and propagates out of
         * resourceChanged.
         */
        private WfpMarker loadWfpMarker(IMarker marker) {
            WfpMarkerFactory markerFactory = new WfpMarkerFactory();
            try {
                return markerFactory.createMarker(marker);
            } catch (CoreException e) {
                throw new RuntimeException(e);
            }
        }

    }

}
