/*
 * Eclipse editor for flash device label files. `init` starts a file tracker, reads the tracked
 * file into a `DeviceLabel`, and `createPartControl` builds a scrolled form with a GUI chosen by
 * the label's runtime type. Modify and Selection events from the GUI's controls set the dirty
 * flag. Save and Save As are handed to the file tracker, while the `ITrackingEditor` callbacks
 * here read, reload and write the label. When the file holds no label, the form stays empty and a
 * part listener closes the editor after it has opened.
 */
package com.zalsania.netx.tools.fdl.ui.editor;

import com.zalsania.netx.cdt.shared.editors.filetracker.FileTrackerFactory;
import com.zalsania.netx.cdt.shared.editors.filetracker.IFileTracker;
import com.zalsania.netx.cdt.shared.editors.filetracker.ITrackingEditor;
import com.zalsania.netx.cdt.shared.swt.ScrollUtil;
import com.zalsania.netx.tools.fdl.io.DeviceLabelReader;
import com.zalsania.netx.tools.fdl.io.DeviceLabelWriter;
import com.zalsania.netx.tools.fdl.model.DeviceLabel;
import com.zalsania.netx.tools.fdl.model.FDLProductData;
import com.zalsania.netx.tools.fdl.model.FDLVirtualROM;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;

public class DeviceLabelEditor extends EditorPart implements ITrackingEditor {

    public static final String ID = "com.zalsania.netx.tools.fdl.editor";

    private static final Logger logger = Logger.getLogger(DeviceLabelEditor.class.getName());

    /**
     * Loaded in init and handed to the GUI. It stays null when the reader finds no label, which
     * both createPartControl and the part listener check. Reloads copy into this same object
     * instead of replacing it.
     */
    private DeviceLabel label;
    private DeviceLabelReader reader;
    private DeviceLabelWriter writer;
    private FormToolkit toolkit;
    private ScrolledForm scrolledForm;
    private AbstractLabelGUI labelGUI;
    /**
     * Only setDirty changes it, and isDirty reports it to the workbench.
     */
    private boolean dirty;
    private IFileTracker fileTracker;
    private IPartListener partListener;

    public DeviceLabelEditor() {
        reader = new DeviceLabelReader();
        writer = new DeviceLabelWriter();
        partListener = new DeviceLabelPartListener();
    }
    
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        setPartName(input.getName());
        // The listener must be registered before the editor opens, so that partOpened can close an
        // editor whose file held no label; dispose removes it again.
        getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
        // The tracker is created and started before reading, because the file to load comes from
        // getTrackedFile() rather than from the input directly.
        fileTracker = FileTrackerFactory.createFileTracker(this);
        fileTracker.start();
        loadEditorState(fileTracker.getTrackedFile());
    }

    @Override
    public void dispose() {
        // fileTracker is still null if init failed before creating it, so dispose guards against
        // that.
        if (fileTracker != null) {
            fileTracker.stop();
        }
        getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
        // The toolkit only exists once createPartControl has run.
        if (toolkit != null) {
            toolkit.dispose();
        }
        super.dispose();
    }
    
    @Override
    public void createPartControl(Composite parent) {
    	toolkit = new FormToolkit(parent.getDisplay());
    	scrolledForm = toolkit.createScrolledForm(parent);
    	scrolledForm.getBody().setLayout(new GridLayout());
    	scrolledForm.setBackgroundMode(SWT.INHERIT_DEFAULT);

        // With no label the form is left empty; the part listener then shows a message and closes
        // the editor.
        if (label == null) {
            return;
        }

        labelGUI = createDeviceLabelGUI(label);

        // Both event types mark the editor dirty, so text edits and selection changes such as
        // checkboxes both enable Save.
        labelGUI.addControlsListener(SWT.Modify, e -> setDirty(true));
        labelGUI.addControlsListener(SWT.Selection, e -> setDirty(true));

        // Runs after the GUI is built so its tables and combos already exist; controls added later
        // get no wheel redirection.
        addMouseWheelListenerRecursive(scrolledForm);
    }
    
    /**
     * Walks the whole widget tree. On each Table or Combo the wheel event is cancelled and its
     * count is passed to ScrollUtil, so the form scrolls instead of the control.
     */
    private void addMouseWheelListenerRecursive(Control control) {
        if (control instanceof Table || control instanceof Combo) {
            control.addListener(SWT.MouseWheel, e -> {
                e.doit = false;
                ScrollUtil.scrollVertically(scrolledForm, e.count);
            });
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite)control).getChildren()) {
                addMouseWheelListenerRecursive(child);
            }
        }
    }

    /**
     * Chooses the GUI by the label's runtime class; any other DeviceLabel subtype throws, so a new
     * label type needs its own branch here.
     */
    private AbstractLabelGUI createDeviceLabelGUI(DeviceLabel label) {
        AbstractLabelGUI labelGUI;

        if (label instanceof FDLProductData) {
            labelGUI = new ProductDataLabelGUI(toolkit, scrolledForm.getForm(), label);
        }
        else if (label instanceof FDLVirtualROM) {
            labelGUI = new VirtualROMLabelGUI(toolkit, scrolledForm.getForm(), label);
        }
        else {
            throw new RuntimeException("Device label should be instance of FDLProductData or FDLVirtualROM");
        }
        return labelGUI;
    }

    /**
     * A read error aborts editor creation with a PartInitException. A null result is not an error
     * here and leaves label null for the no-label path.
     */
    private void loadEditorState(File file) throws PartInitException {
        try {
            label = reader.readLabel(file);
        }
        catch (IOException ex) {
            String error = String.format("Failed to read device label from file '%s'.", getTitleToolTip());
            logger.log(Level.WARNING, error, ex);
            throw new PartInitException(new Status(IStatus.ERROR, "com.zalsania.netx.tools.fdl", error, ex));
        }
    }

    @Override
    public IStatus reloadEditorState(File file) {
        try {
            DeviceLabel newLabel = reader.readLabel(file);
            if (newLabel == null) {
                return new Status(IStatus.ERROR, "com.zalsania.netx.tools.fdl", String.format("The file '%s' does not contain a flash device label.", getTitleToolTip()));
            }
            // A reload with a different label type is rejected, because the existing GUI was built
            // for the old type.
            if (!label.getClass().equals(newLabel.getClass())) {
                return new Status(IStatus.ERROR, "com.zalsania.netx.tools.fdl", "Failed to reload device label - the label type is different.");
            }
            // Copying into the existing object keeps the instance the GUI was built on; equal
            // content skips the copy entirely.
            if (!newLabel.equals(label)) {
                label.copy(newLabel);
            }
        }
        catch (IOException ex) {
            String error = String.format("Failed to read device label from file '%s'.", getTitleToolTip());
            logger.log(Level.WARNING, error, ex);
            return new Status(IStatus.ERROR, "com.zalsania.netx.tools.fdl", error, ex);
        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus saveEditorState(File file) {
        try {
            writer.writeLabel(file, label);
        }
        catch (IOException ex) {
            String error = String.format("Failed to save device label to file '%s'.", getTitleToolTip());
            logger.log(Level.WARNING, error, ex);
            return new Status(IStatus.ERROR, "com.zalsania.netx.tools.fdl", error, ex);
        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus saveAsEditorState(File input, File output) {
        try {
            saveLabel(input, output, label);
        }
        catch (IOException ex) {
            String error = String.format("Failed to save device label to file '%s'.", getTitleToolTip());
            logger.log(Level.WARNING, error, ex);
            return new Status(IStatus.ERROR, "com.zalsania.netx.tools.fdl", error, ex);
        }
        return Status.OK_STATUS;
    }

    private void saveLabel(File srcFile, File destFile, DeviceLabel label) throws IOException {
        // A null file on either side makes this a silent no-op, and the caller still returns
        // OK_STATUS.
        if (srcFile == null || destFile == null) {
            return;
        }
        // Copying first means the label is written into a copy of the original file; when both
        // name the same path, only the write happens.
        if (!srcFile.equals(destFile)) {
            FileUtils.copyFile(srcFile, destFile);
        }
        writer.writeLabel(destFile, label);
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // Saving is handed to the file tracker; this class only supplies the ITrackingEditor write
        // callbacks.
        fileTracker.handleSave();
    }

    @Override
    public void doSaveAs() {
        fileTracker.handleSaveAs();
    }

    @Override
    public boolean isSaveAsAllowed() {
        return true;
    }

    @Override
    public void setFocus() {
        scrolledForm.setFocus();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean value) {
        dirty = value;
        // Firing PROP_DIRTY makes the workbench re-read isDirty and update its save state.
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    @Override
    public void updateInputWithNotify(IEditorInput input) {
        setInputWithNotify(input);
    }

    @Override
    public void updatePartName(String partName) {
        setPartName(partName);
        // PROP_TITLE makes the workbench refresh the displayed part name.
        firePropertyChange(IWorkbenchPart.PROP_TITLE);
    }

    private void showNoDeviceLabelMessageAndCloseEditor() {
        String title = "Flash Device Label";
        String message = String.format("The file '%s' does not contain a flash device label.", getTitleToolTip());
        MessageDialog.openInformation(getSite().getShell(), title, message);
        // Closes without asking to save, since no label was loaded.
        getSite().getWorkbenchWindow().getActivePage().closeEditor(this, false);
    }

    private class DeviceLabelPartListener implements IPartListener {

        @Override
        public void partActivated(IWorkbenchPart part) {
        }

        @Override
        public void partBroughtToTop(IWorkbenchPart part) {
        }

        @Override
        public void partClosed(IWorkbenchPart part) {
        }

        @Override
        public void partDeactivated(IWorkbenchPart part) {
        }

        @Override
        public void partOpened(IWorkbenchPart part) {
            // Reacts only to this editor's own open event, and only when no label was loaded.
            if (part.equals(DeviceLabelEditor.this) && DeviceLabelEditor.this.label == null) {
                // run asynchronously to let handle the event before closing the editor
                Display.getDefault().asyncExec(() -> {
                    DeviceLabelEditor.this.showNoDeviceLabelMessageAndCloseEditor();
                });
            }
        }
    }

}
