/*
 * Holds the state behind the helper-binaries preference page: the full set of known collections,
 * the subset replaced by updates, the table's current row, the list of entries selected for
 * install, and whether the Remove and Update buttons are enabled. The scalar setters fire property
 * changes by name, which is how the controller learns of a new table selection. The two sets are
 * final and are changed in place.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.preferences;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.databinding.observable.set.WritableSet;

public class HelperBinariesPrefBean extends ValidationBean{
	
	/**
	 * Names under which the setters fire changes; listeners subscribe with these exact strings.
	 */
	public static final String
	REMOVE_BUTTON_ENABLED_PROP_NAME = "removeButtonEnabled",//$NON-NLS-1$
	UPDATE_BUTTON_ENABLED_PROP_NAME = "updateButtonEnabled",//$NON-NLS-1$	
	TABLE_VIEWER_SELECTION_PROP_NAME = "tableViewerSelection",//$NON-NLS-1$
	SELECTED_HELPER_BINARIES_LIST_PROP_NAME = "selectedHelperBinariesList";//$NON-NLS-1$
	
	/**
	 * Wrapped in a databinding WritableSet, so adds and removes made through getAllHelperBinaries
	 * notify the set's observers directly rather than going through firePropertyChange.
	 */
	private final Set<HelperBinaries> allHelperBinaries;
	/**
	 * A plain HashSet with no change notifications; it only collects entries replaced through the
	 * update flow.
	 */
	private final Set<HelperBinaries> updatedHelperBinaries;
	
	private boolean setRemoveButtonEnabled;
	private boolean setUpdateButtonEnabled;
	private HelperBinaries tableViewerSelection;
	/**
	 * Null until first set; readers must treat null as no entries selected for install, as
	 * updateButtons in the controller does.
	 */
	private List<HelperBinaries> selectedHelperBinariesList;
	
	public HelperBinariesPrefBean (){
		this.allHelperBinaries = new WritableSet(new HashSet<HelperBinaries>(), HelperBinaries.class);
		this.updatedHelperBinaries = new HashSet<>();
	}
	
	public Set<HelperBinaries> getAllHelperBinaries(){
		return this.allHelperBinaries;
	}
	
	public Set<HelperBinaries> getUpdatedHelperBinaries(){
		return this.updatedHelperBinaries;
	}	
	
	public boolean isRemoveButtonEnabled() {
		return setRemoveButtonEnabled;
	}

	public void setRemoveButtonEnabled(final boolean setRemoveButtonEnabled) {
		final Boolean oldValue = this.setRemoveButtonEnabled;
		this.setRemoveButtonEnabled = setRemoveButtonEnabled;
		firePropertyChange(REMOVE_BUTTON_ENABLED_PROP_NAME, oldValue, setRemoveButtonEnabled);			
	}
	
	public boolean isUpdateButtonEnabled() {
		return setUpdateButtonEnabled;
	}

	public void setUpdateButtonEnabled(final boolean setUpdateButtonEnabled) {
		final Boolean oldValue = this.setUpdateButtonEnabled;
		this.setUpdateButtonEnabled = setUpdateButtonEnabled;
		firePropertyChange(UPDATE_BUTTON_ENABLED_PROP_NAME, oldValue, setUpdateButtonEnabled);			
	}
	
	public HelperBinaries getTableViewerSelection(){
		return this.tableViewerSelection;
	}
	
	public void setTableViewerSelection(final HelperBinaries tableViewerSelection){
		final HelperBinaries oldValue = this.tableViewerSelection;
		this.tableViewerSelection= tableViewerSelection;
		firePropertyChange(TABLE_VIEWER_SELECTION_PROP_NAME, oldValue, tableViewerSelection);					
	}
	
	public List<HelperBinaries> getSelectedHelperBinariesList() {
		return this.selectedHelperBinariesList;
	}

	public void setSelectedHelperBinariesList(final List<HelperBinaries> selectedHelperBinariesList) {
		final List<HelperBinaries> oldValue = this.selectedHelperBinariesList;		
		this.selectedHelperBinariesList = selectedHelperBinariesList;
		firePropertyChange(SELECTED_HELPER_BINARIES_LIST_PROP_NAME, oldValue, selectedHelperBinariesList);
	}
	
}
