/*
 * Keeps the package tree editor in step with build markers and drives its add, remove and
 * selection actions. The constructor subscribes to editor-state changes, the markers manager and
 * the preference store, and dispose has to be called to drop the last two subscriptions. When a
 * marker for the opened file arrives, it is resolved to one or more model items by XML position or
 * by data file path or name. The marker is then recorded in two maps and attached to each matched
 * item and its ancestors. The create methods use the tree viewer, so setWfpContentTreeViewer must
 * be called before any of them runs.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceType;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpBaseFlashOperation;
import com.zalsania.netx.tools.flasher.model.wfp.WfpCondition;
import com.zalsania.netx.tools.flasher.model.wfp.WfpConditions;
import com.zalsania.netx.tools.flasher.model.wfp.WfpData;
import com.zalsania.netx.tools.flasher.model.wfp.WfpErase;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTarget;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTargets;
import com.zalsania.netx.tools.flasher.serialization.WfpFlasherTargets;
import com.zalsania.netx.tools.flasher.wfpbuilder.WfpMarkersManager;
import com.zalsania.netx.tools.flasher.wfpbuilder.events.IMarkersChangeListener;
import com.zalsania.netx.tools.flasher.wfpbuilder.events.MarkerChange;
import com.zalsania.netx.tools.flasher.wfpbuilder.events.MarkerChangeDelta;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder.WfpFileMarker;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder.WfpLineMarker;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder.WfpMarker;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder.WfpMultiSameFilesMarker;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;

public class WfpContentController implements IMarkersChangeListener {

	/**
	 * A single static store, fetched from the plugin default when the class loads, is shared by
	 * every controller instance.
	 */
	private static final IPreferenceStore prefStore = FlashPlugin.getDefault().getPreferenceStore();

	private final IFlasher flasher;
	private final WfpMarkersManager markersManager = FlashPlugin.getDefault().getMarkersManager();
	private final WfpEditorState editorState;
	private final WfpBaseFlashOperationListener flashOperationListener;
	/**
	 * A multi-file marker maps to several items, but this map keeps only the last item put for it.
	 */
	private final Map<WfpMarker, BaseWfpItem> markerToModelMap = new HashMap<>();
	/**
	 * Each item holds one marker here, so a later marker for the same item replaces the earlier
	 * entry.
	 */
	private final Map<BaseWfpItem, WfpMarker> modelToMarkerMap = new HashMap<>();
	private final LocationComparator locationComparator = new LocationComparator();
	private final WfpFlasherTargets flasherTargets = new WfpFlasherTargets();
	private final IPropertyChangeListener prefsChangeListener;

	private TreeViewer wfpContentTreeViewer;

	public WfpContentController(WfpEditorState editorState, IFlasher flasher) {
		this.flasher = flasher;
		this.editorState = editorState;

		flashOperationListener = new WfpBaseFlashOperationListener(this);
		// Button flags are recomputed on every selection change, and the marker maps are rebuilt
		// whenever the package is replaced.
		getEditorState().addPropertyChangeListener("selection", e -> updateButtonState());
		getEditorState().addPropertyChangeListener("wfpPackage", e -> initMarkers());
		// Called once here because the package listener only reacts to later replacements.
		initMarkers();
		markersManager.addMarkersChangeListener(this);
		prefsChangeListener = this::flashPrefStoreChanged;
		prefStore.addPropertyChangeListener(prefsChangeListener);

		// Read-only packages always show hidden interfaces, whatever the preference says.
		if (!this.editorState.isPackageReadOnly()) {
			boolean showHiddenFlashInterfaces = prefStore.getBoolean("SHOW_HIDDEN_FLASH_INTERFACES");
			this.editorState.setShowHiddenFlashInterfaces(showHiddenFlashInterfaces);
		} else {
			this.editorState.setShowHiddenFlashInterfaces(true);
		}
	}

	public void dispose() {
		// The listeners added to the editor state are not removed here.
		markersManager.removeMarkersChangeListener(this);
		prefStore.removePropertyChangeListener(prefsChangeListener);
	}

	@Override
	public void onMarkersChange(MarkerChangeDelta delta) {
		boolean markersChanged = false;
		for (MarkerChange change : delta.getChanges()) {
			URI markerFileUri = change.getResource().getRawLocationURI();
			// Changes whose resource has no raw location are skipped.
			if (markerFileUri != null) {
				final File currFile = editorState.getOpenedWfpFilePath().toFile();
				final File markerFile = Paths.get(markerFileUri).toFile();
				// Files are compared as abstract paths through File.equals, so differently spelled
				// paths to the same file do not match.
				if (currFile.equals(markerFile)) {
					// Any change that is not an addition is handled as a removal.
					if (change.isAdded()) {
						onMarkersAdded(change.getMarker());
					} else {
						onMarkersRemoved(change.getMarker());
					}
					markersChanged = true;
				}
			}
		}
		// The tree decorator is refreshed once per delta, and only when at least one change
		// belonged to the opened file.
		if (markersChanged) {
			IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
			decoratorManager.update("com.zalsania.netx.tools.flasher.wfptree.decorator");
		}
	}

	public void createData(WfpFlash wfpFlash) {
		WfpData wfpData = new WfpData(wfpFlash);

		// The listener is notified before the operation joins the flash's list.
		flashOperationListener.onWfpFlashOperationAdded(wfpData);
		wfpFlash.getFlashOperations().add(wfpData);
		// The new item is expanded, selected and focused so the user can edit it at once.
		wfpContentTreeViewer.expandToLevel(wfpData, TreeViewer.ALL_LEVELS);
		editorState.setSelection(new BaseWfpItem[] { wfpData });
		wfpContentTreeViewer.getTree().setFocus();
	}

	public void createErase(WfpFlash wfpFlash) {
		WfpErase wfpErase = new WfpErase(wfpFlash);
		flashOperationListener.onWfpFlashOperationAdded(wfpErase);
		wfpFlash.getFlashOperations().add(wfpErase);
		wfpContentTreeViewer.expandToLevel(wfpErase, TreeViewer.ALL_LEVELS);
		editorState.setSelection(new BaseWfpItem[] { wfpErase });
		wfpContentTreeViewer.getTree().setFocus();
	}

	public void createCondition(WfpConditions wpfConditions, String name) {
		WfpCondition wfpCondition = new WfpCondition(wpfConditions, name);
		wpfConditions.getWfpCondtions().add(wfpCondition);
		wfpContentTreeViewer.expandToLevel(wfpCondition, TreeViewer.ALL_LEVELS);
		editorState.setSelection(new BaseWfpItem[] { wfpCondition });
		wfpContentTreeViewer.getTree().setFocus();
	}

	public void createTarget(WfpTargets wfpTargets, DeviceType type) {
		Device device = flasher.getDevice(type.getId());
		WfpTarget target = new WfpTarget(wfpTargets, type, device);
		wfpTargets.getWfpTargets().add(target);

		// Only the interfaces whose bus the flasher targets support get a flash node, so a target
		// can end up with no flashes.
		for (FlashInterface flashInterface : device.getFlashInterfaces(true)) {
			if (flasherTargets.isBusSupported(flashInterface.getBus())) {
				target.getWfpFlashes().add(new WfpFlash(target, flashInterface));
			}
		}

		wfpContentTreeViewer.expandToLevel(target, TreeViewer.ALL_LEVELS);
		// With no flashes there is nothing to select, so the selection stays unchanged.
		if (!target.getWfpFlashes().isEmpty()) {
			editorState.setSelection(new BaseWfpItem[] { target.getWfpFlashes().get(0) });
			wfpContentTreeViewer.getTree().setFocus();
		}

		updateButtonState();
	}

	/**
	 * Requires a non-empty selection, because element 0 is read without a check.
	 */
	public void deleteItem() {
		BaseWfpItem[] selection = getEditorState().getSelection();
		final BaseWfpItem singleSelection = selection[0];
		BaseWfpItem newSelection;
		BaseWfpItem parent = WfpHierarchieNavigator.getWfpItemParent(singleSelection);
		List<? extends BaseWfpItem> parentChildren = WfpHierarchieNavigator.getWfpItemChildren(parent);

		// For a single item, the first child passes selection to its next sibling and any other
		// child to its previous one; for example, deleting B from [A,B,C] selects A, deleting A
		// selects B, and deleting an only child selects the parent. A multi-selection always falls
		// back to the parent of the first item.
		newSelection = parent;
		if (selection.length == 1 && parentChildren != null) {
			int index = parentChildren.indexOf(singleSelection);

			if (index == 0 && index + 1 < parentChildren.size()) {
				newSelection = parentChildren.get(++index);
			} else if (index - 1 >= 0) {
				newSelection = parentChildren.get(--index);
			}
		}

		for (BaseWfpItem toDelete : selection) {
			// Map entries are dropped before the item is deleted, so the maps hold no references
			// to removed items.
			if (modelToMarkerMap.containsKey(toDelete)) {
				WfpMarker marker = modelToMarkerMap.remove(toDelete);
				markerToModelMap.remove(marker);
			}
			toDelete.delete();
		}

		getEditorState().setSelection(new BaseWfpItem[] { newSelection });
	}

	public WfpEditorState getEditorState() {
		return editorState;
	}

	public void setWfpContentTreeViewer(TreeViewer wfpContentTreeViewer) {
		this.wfpContentTreeViewer = wfpContentTreeViewer;
	}

	public TreeViewer getWfpContentTreeViewer() {
		return wfpContentTreeViewer;
	}

	public void selectErrorItem(long id) {
		// The marker is searched by id among those registered under the opened file's absolute
		// path; an unknown id leaves the selection untouched.
		String openedFilePath = editorState.getOpenedWfpFilePath().toAbsolutePath().toString();
		WfpMarker marker = null;
		for (WfpMarker m : markersManager.getMarker(openedFilePath)) {
			if (m.getId() == id) {
				marker = m;
				break;
			}
		}
		if (marker == null) {
			return;
		}

		// A marker with no mapped item selects the package root.
		BaseWfpItem item = editorState.getWfpPackage();
		if (markerToModelMap.containsKey(marker)) {
			item = markerToModelMap.get(marker);
		}
		editorState.setSelection(new BaseWfpItem[] { item });
	}

	private void updateButtonState() {
		// Every flag is cleared first so nothing carries over from the previous selection.
		getEditorState().setCanAddCondition(false);
		getEditorState().setCanAddFiles(false);
		getEditorState().setCanAddData(false);
		getEditorState().setCanAddErase(false);
		getEditorState().setCanAddTarget(false);
		getEditorState().setCanRemove(false);

		if (editorState.isPackageReadOnly()) {
			return; // no more can be done here
		}
		BaseWfpItem[] selection = getEditorState().getSelection();
		if (selection.length == 1) {
			BaseWfpItem singleSelection = selection[0];
			// Any single selection allows adding a condition; the instanceof checks that follow
			// only widen what is allowed.
			getEditorState().setCanAddCondition(true);

			if (singleSelection instanceof WfpCondition) {
				getEditorState().setCanRemove(true);
			}

			if (singleSelection instanceof WfpTarget) {
				getEditorState().setCanAddFiles(true);
				getEditorState().setCanRemove(true);
			}

			if (singleSelection instanceof WfpFlash) {
				getEditorState().setCanAddFiles(true);
				getEditorState().setCanAddData(true);
				getEditorState().setCanAddErase(true);
			}

			if (singleSelection instanceof WfpBaseFlashOperation) {
				getEditorState().setCanRemove(true);
			}

		} else if (selection.length > 1) {
			// Removal of several items is allowed only when all are of the first item's kind; for
			// example, [condition, condition] can be removed, but [condition, target] or a first
			// item of any other type cannot.
			boolean checkForCondition = selection[0] instanceof WfpCondition;
			boolean checkForTarget = selection[0] instanceof WfpTarget;
			boolean checkForFlashOp = selection[0] instanceof WfpBaseFlashOperation;
			boolean allSameClass = Arrays.asList(selection).subList(1, selection.length).stream().allMatch(i -> {
				if (checkForCondition) {
					return i instanceof WfpCondition;
				} else if (checkForTarget) {
					return i instanceof WfpTarget;
				} else if (checkForFlashOp) {
					return i instanceof WfpBaseFlashOperation;
				} else {
					return false;
				}
			});
			if (allSameClass) {
				getEditorState().setCanRemove(true);
			}

			getEditorState().setCanAddCondition(true);
		}

		List<WfpTarget> wfpTargets = editorState.getTargets().getWfpTargets();
		// When the preference is set or a target's chip type id is 11, targets can fill every
		// slot; otherwise one slot is held back. For example, with a maximum of 4 and 3 targets,
		// the first branch allows adding because 4 > 3, and the second refuses because 4 > 4 is
		// false.
		if (prefStore.getBoolean("NETX4K_SUPPORT_ENABLED")
				|| wfpTargets.stream().anyMatch(t -> t.getDevice().getChipType().getId() == 11)) {
			getEditorState().setCanAddTarget(WfpFlasherTargets.MAX_NETX_DEVICES > wfpTargets.size());
		} else {
			getEditorState().setCanAddTarget(WfpFlasherTargets.MAX_NETX_DEVICES > wfpTargets.size() + 1);
		}
	}

	private void onMarkersAdded(WfpMarker marker) {
		// The same marker arriving twice is treated as an inconsistency and aborts with an
		// exception.
		if (markerToModelMap.containsKey(marker)) {
			throw new RuntimeException("The current marker is already added. This should not happen.");
		}

		BaseWfpItem[] items = null;
		if (marker instanceof WfpLineMarker) {
			WfpLineMarker lineMarker = (WfpLineMarker) marker;
			int line = lineMarker.getLine();
			int column = lineMarker.getColumn();
			items = new BaseWfpItem[] { getModelFromXmlLocation(line, column) };

		} else if (marker instanceof WfpFileMarker) {
			WfpFileMarker fileMarker = (WfpFileMarker) marker;
			String file = fileMarker.getFile();
			items = new BaseWfpItem[] { getFlashDataOperationFromFile(file) };

		} else if (marker instanceof WfpMultiSameFilesMarker) {
			WfpMultiSameFilesMarker filesMarker = (WfpMultiSameFilesMarker) marker;
			String fileName = filesMarker.getFileName();
			items = getFlashDataOperationsFromFileName(fileName);

		} else {
			// Marker kinds that are not handled here are ignored and stay out of the maps.
			return;
		}

		for (BaseWfpItem item : items) {
			modelToMarkerMap.put(item, marker);
			markerToModelMap.put(marker, item);

			// The walk climbs from the item through its parents and stops at the root or at the
			// first ancestor that already carries the marker, so shared ancestors get it only
			// once.
			while (item != null && !item.getMarkers().contains(marker)) {
				item.getMarkers().add(marker);
				item = WfpHierarchieNavigator.getWfpItemParent(item);
			}
		}
	}

	/**
	 * The marker is removed from both maps and from every item in the package that still carries
	 * it.
	 */
	private void onMarkersRemoved(WfpMarker marker) {
		markerToModelMap.remove(marker);
		// Removal goes through the values view, which deletes every item entry pointing to this
		// marker, as a multi-file marker can have several.
		modelToMarkerMap.values().removeIf(marker::equals);

		// Breadth-first walk over the whole package, clearing the marker at every depth.
		Queue<BaseWfpItem> queue = new LinkedList<>();
		queue.add(editorState.getWfpPackage());
		while (!queue.isEmpty()) {
			BaseWfpItem curr = queue.poll();
			curr.getMarkers().remove(marker);

			for (BaseWfpItem child : WfpHierarchieNavigator.getWfpItemChildren(curr)) {
				queue.add(child);
			}
		}
	}

	/**
	 * Only data operations under the targets node are searched, and they match by bare file name
	 * with the directory ignored; every match is returned, so same-named files in different
	 * folders all get the marker.
	 */
	private BaseWfpItem[] getFlashDataOperationsFromFileName(String fileName) {
		List<BaseWfpItem> result = new ArrayList<>();

		Queue<BaseWfpItem> queue = new LinkedList<>();
		queue.add(editorState.getTargets());

		while (!queue.isEmpty()) {

			BaseWfpItem curr = queue.poll();
			if (curr instanceof WfpData) {
				WfpData data = (WfpData) curr;
				String dataFileName = FilenameUtils.getName(data.getFile());
				if (fileName.equals(dataFileName)) {
					result.add(data);
				}
			}

			for (BaseWfpItem child : WfpHierarchieNavigator.getWfpItemChildren(curr)) {
				queue.add(child);
			}
		}

		return result.toArray(new BaseWfpItem[result.size()]);
	}

	private BaseWfpItem getFlashDataOperationFromFile(String file) {
		Queue<BaseWfpItem> queue = new LinkedList<>();
		// Breadth-first search: the first data operation whose resolved path equals the marker's
		// file wins, and null is returned when none does.
		queue.add(editorState.getTargets());

		while (!queue.isEmpty()) {

			BaseWfpItem curr = queue.poll();
			if (curr instanceof WfpData) {
				WfpData data = (WfpData) curr;
				File dataFile = getFullPathFromWfpFlashdata(data);
				File inputFile = new File(file);
				if (dataFile.equals(inputFile)) {
					return data;
				}
			}

			for (BaseWfpItem child : WfpHierarchieNavigator.getWfpItemChildren(curr)) {
				queue.add(child);
			}
		}

		return null;
	}

	private File getFullPathFromWfpFlashdata(WfpData data) {
		// A relative data path is resolved against the folder of the opened control file.
		File file = new File(data.getFile());
		if (file.isAbsolute()) {
			return file;
		} else {
			Path wfpControlFileDir = editorState.getOpenedWfpFilePath().getParent();
			File fullPath = new File(wfpControlFileDir.toFile(), data.getFile());
			return fullPath;
		}
	}

	/**
	 * Collects every item that has an XML location and sorts them by line, then column. The first
	 * item at or after the marker's line fixes lineFound, and on that line the first item starting
	 * after the marker column is returned; when the line changes, the last item of the found line
	 * is returned. For example, with items at (5,3), (5,10) and (7,2), marker (5,6) gives (5,10),
	 * marker (5,12) also gives (5,10), and marker (6,1) gives (7,2).
	 */
	private BaseWfpItem getModelFromXmlLocation(int line, int column) {
		List<BaseWfpItem> sorted = new LinkedList<>();

		Queue<BaseWfpItem> queue = new LinkedList<>();
		queue.add(editorState.getWfpPackage());
		while (!queue.isEmpty()) {
			BaseWfpItem curr = queue.poll();
			if (curr.getLocation() != null) {
				sorted.add(curr);
			}

			for (BaseWfpItem child : WfpHierarchieNavigator.getWfpItemChildren(curr)) {
				queue.add(child);
			}
		}

		sorted.sort(locationComparator);

		int lineFound = -1;
		for (int i = 0; i < sorted.size(); i++) {
			BaseWfpItem item = sorted.get(i);

			if (lineFound != -1 && lineFound != item.getLocation().getLine()) {
				return sorted.get(i - 1);
			}

			BaseWfpItem.Location location = item.getLocation();
			if (line <= location.getLine()) {
				lineFound = location.getLine();
				if (column < location.getPoss()) {
					return item;
				}
			}
		}

		// The loop ended on the found line without a column match, so the last sorted item is the
		// answer.
		if (lineFound != -1) {
			return sorted.get(sorted.size() - 1);
		}

		// A marker after every located item matches nothing.
		return null;
	}

	private void initMarkers() {
		// Only the maps are cleared; the markers already attached to items are left as they are.
		markerToModelMap.clear();
		modelToMarkerMap.clear();

		// Here the opened path is used as given, while selectErrorItem looks markers up by the
		// absolute path.
		for (WfpMarker marker : markersManager.getMarker(editorState.getOpenedWfpFilePath().toString())) {
			onMarkersAdded(marker);
		}
	}

	/**
	 * Both items must have a location; the only caller sorts a list already filtered to such
	 * items.
	 */
	private class LocationComparator implements Comparator<BaseWfpItem> {
		@Override
		public int compare(BaseWfpItem x, BaseWfpItem y) {
			BaseWfpItem.Location first = x.getLocation();
			BaseWfpItem.Location second = y.getLocation();

			int lineResult = Integer.compare(first.getLine(), second.getLine());
			if (lineResult != 0) {
				return lineResult;
			}
			return Integer.compare(first.getPoss(), second.getPoss());
		}
	}

	private void flashPrefStoreChanged(PropertyChangeEvent event) {
		// Other preference keys are ignored.
		if (!"SHOW_HIDDEN_FLASH_INTERFACES".equals(event.getProperty())) {
			return;
		}
		if (this.editorState.isPackageReadOnly()) {
			// nothing to set, hidden flash interfaces are always shown for read-only packages
			return;
		}

		// The new value is cast to Boolean, so a null value would fail at unboxing.
		boolean showHiddenFlashInterfaces = (Boolean) event.getNewValue();
		editorState.setShowHiddenFlashInterfaces(showHiddenFlashInterfaces);
	}

}
