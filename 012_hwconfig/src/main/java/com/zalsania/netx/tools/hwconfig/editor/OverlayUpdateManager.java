/*
 * Watches the HWCONFIG_OVERLAY_FILES_LOCATION preference and reopens the open hardware
 * configuration editors when it changes. The preference is tracked in the instance store for the
 * whole life of the object, and in the store of the most recently loaded CDT project, which
 * handleEvent swaps as projects load. On a change, reloadHwConfigEditors chooses the affected
 * editors by the store that changed and keeps dirty editors apart. It asks the user once, offers
 * to save the dirty editors, then closes each chosen editor and reopens it by URI. The constructor
 * registers the listeners and dispose removes them.
 */
package com.zalsania.netx.tools.hwconfig.editor;

import com.zalsania.netx.cdt.shared.preference.NetXScopedPreferenceStore;
import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.model.WorkbenchPartLabelProvider;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class OverlayUpdateManager implements ICProjectDescriptionListener {
    
    /**
     * INTERNAL_ONLY selects editors whose input is a workspace FileEditorInput, EXTERNAL_ONLY
     * selects every other input, and ALL selects both.
     */
    private static enum ReloadFilter {
        INTERNAL_ONLY,
        EXTERNAL_ONLY,
        ALL
    }
    
    /**
     * One listener instance is shared by both stores, so reloadHwConfigEditors tells the two apart
     * by the event source; changes to any other key are ignored.
     */
    private final IPropertyChangeListener storePropertyChangeEvent = e -> {
        if (!e.getProperty().equals("HWCONFIG_OVERLAY_FILES_LOCATION")) {
            return;
        }
        
        reloadHwConfigEditors(e);
    };
    
    private final IPersistentPreferenceStore instanceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.zalsania.netx.tools.hwconfig");
    /**
     * Replaced on each newly loaded project and cleared when an event carries no project.
     */
    private ScopedPreferenceStore projectStore;
    
    private IProject project;
    
    public OverlayUpdateManager() {
        instanceStore.addPropertyChangeListener(storePropertyChangeEvent);
        // Only LOADED project description events are delivered to handleEvent.
        CCorePlugin.getDefault().getProjectDescriptionManager().addCProjectDescriptionListener(this, CProjectDescriptionEvent.LOADED);
    }
    
    /**
     * Removes every registration made by this object, after which no reload prompt can appear.
     */
    public void dispose() {
        CCorePlugin.getDefault().getProjectDescriptionManager().removeCProjectDescriptionListener(this);
        
        if (projectStore != null) {
            projectStore.removePropertyChangeListener(storePropertyChangeEvent);
        }
        project = null;
        projectStore = null;
        instanceStore.removePropertyChangeListener(storePropertyChangeEvent);
    }
    
    @Override
    public void handleEvent(CProjectDescriptionEvent event) {
        IProject newProject = event.getProject();
        if (newProject != null) {
            // Reloading the same project keeps the current store and avoids registering the
            // listener twice.
            if (project != null && project.equals(newProject)) {
                return;
            }
            
            // Detaches from the previous project's store, so only the latest project's setting
            // triggers reloads.
            if (projectStore != null) {
                projectStore.removePropertyChangeListener(storePropertyChangeEvent);
            }
            project = newProject;
            ProjectScope projectScope = new ProjectScope(project);
            projectStore = new NetXScopedPreferenceStore(projectScope, "com.zalsania.netx.tools.hwconfig");
            // Lookups consult the project scope first and then the instance scope.
            projectStore.setSearchContexts(new IScopeContext[] { projectScope, InstanceScope.INSTANCE });
            projectStore.addPropertyChangeListener(storePropertyChangeEvent);
            
        } else {
            // An event without a project drops the tracked project and stops listening to its
            // store.
            if (project != null) {
                projectStore.removePropertyChangeListener(storePropertyChangeEvent);
                projectStore = null;
                project = null;
            }
        }
    }
    
    /**
     * Returns true only when the user answers Yes.
     */
    private boolean shouldUpdateOverlayLocation() {
        boolean openConfirm =
                MessageDialog.openQuestion(getShell(), "Overlay Location Changed", "The overlay files location has changed. Do you want to reload the open Hardware Configuration Editor(s) for the change to take effect?");
        if (!openConfirm) {
            return false;
        }
        return true;
    }
    
    private void reloadHwConfigEditors(PropertyChangeEvent event) {
        ReloadFilter filter = ReloadFilter.ALL;
        // An instance change affects only external editors when the project has a different value.
        // For example, project value "A" with new instance value "B" gives EXTERNAL_ONLY, while
        // equal values or no project store keep ALL. A project store change gives INTERNAL_ONLY.
        if (event.getSource() == instanceStore) {
            if (projectStore != null) {
                String projectStoreValue = projectStore.getString("HWCONFIG_OVERLAY_FILES_LOCATION");
                String instanceStoreValue = (String) event.getNewValue();
                if (!projectStoreValue.equals(instanceStoreValue)) {
                    filter = ReloadFilter.EXTERNAL_ONLY;
                }
            }
        } else if (event.getSource() == projectStore) {
            filter = ReloadFilter.INTERNAL_ONLY;
        }
        
        List<IEditorReference> editorsToReload = new ArrayList<>();
        List<IEditorReference> dirtyEditors = new ArrayList<>();
        
        // Only the editors of the active page in the active window are examined.
        IEditorReference[] editors = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
        for (IEditorReference editor : editors) {
            if (!editor.getId().equals("com.zalsania.netx.tools.hwconfig.HwConfigEditor")) {
                continue;
            }
            
            boolean isInputInternal = false;
            // getPart(true) restores an editor that has not been created yet, so its input can be
            // checked.
            IEditorPart editorPart = (IEditorPart) editor.getPart(true);
            if (editorPart.getEditorInput() instanceof FileEditorInput) {
                isInputInternal = true;
            }
            
            if ((isInputInternal && filter == ReloadFilter.EXTERNAL_ONLY) ||
                    (!isInputInternal && filter == ReloadFilter.INTERNAL_ONLY)) {
                continue;
            }
            
            // Dirty editors are kept apart so their unsaved changes can be offered for saving
            // before they are closed.
            if (editor.isDirty()) {
                dirtyEditors.add(editor);
            } else {
                editorsToReload.add(editor);
            }
        }
        
        // If no editor is affected, the user is not asked at all.
        if (editorsToReload.isEmpty() && dirtyEditors.isEmpty()) {
            return;
        }
        
        // If the user declines, every editor, dirty or not, stays open unchanged.
        if (!shouldUpdateOverlayLocation()) {
            return;
        }
        
        if (!dirtyEditors.isEmpty()) {
            // Only dirty editors the user actually saved are added; unselected ones, or all of
            // them if the save dialog is cancelled, stay open without reloading.
            editorsToReload.addAll(handleDirtyHwConfigEditors(dirtyEditors));
        }
        
        reloadEditors(editorsToReload);
    }
    
    private void reloadEditors(List<IEditorReference> editors) {
        for (IEditorReference editorRef : editors) {
            IEditorPart part = (IEditorPart) editorRef.getPart(false);
            // The URI is read before closing, because the part is gone afterwards.
            IURIEditorInput editorInput = (IURIEditorInput) part.getEditorInput();
            URI uri = editorInput.getURI();
            
            // Closes without saving; dirty editors reach this point only after being saved.
            editorRef.getPage().closeEditor(editorRef.getEditor(false), false);
            
            try {
                // Reopens and activates the same URI with the hardware configuration editor; on
                // PartInitException that editor stays closed.
                IDE.openEditor(UIHelper.getActiveWorkbenchPage(), uri, "com.zalsania.netx.tools.hwconfig.HwConfigEditor", true);
            } catch (PartInitException e) {
                // ignore
            }
        }
    }
    
    private List<IEditorReference> handleDirtyHwConfigEditors(List<IEditorReference> editors) {
        List<IEditorReference> result = new ArrayList<>();
        // Maps each part shown in the dialog back to its editor reference, so the selected parts
        // can be translated into references to reload.
        Map<IWorkbenchPart, IEditorReference> dlgInputToEditorReference = new HashMap<>();
        
        Object[] dlgInput = editors.stream().map(editorRef -> {
            IWorkbenchPart part = editorRef.getPart(false);
            dlgInputToEditorReference.put(part, editorRef);
            return part;
        }).toArray();
        
        ListSelectionDialog dlg = ListSelectionDialog.of(dlgInput)
        .contentProvider(new ArrayContentProvider())
        .labelProvider(new WorkbenchPartLabelProvider())
        .message("Select the resources to save:")
        .create(getShell());
        // Every dirty editor starts selected, so accepting the dialog as it is saves all of them.
        dlg.setInitialSelections(dlgInput);
        dlg.setTitle("Save Resources");
        
        int dlgResult = dlg.open();
        // Cancelling returns an empty list, so no dirty editor is reloaded.
        if (dlgResult != Window.OK) {
            return result;
        }
        
        for (Object toSave : dlg.getResult()) {
            // Only selected parts that implement ISaveablePart are saved synchronously and then
            // queued for reopening.
            if (toSave instanceof ISaveablePart) {
                ((ISaveablePart) toSave).doSave(new NullProgressMonitor());
                result.add(dlgInputToEditorReference.get(toSave));
            }
        }
        
        return result;
    }
    
    private Shell getShell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }
    
}
