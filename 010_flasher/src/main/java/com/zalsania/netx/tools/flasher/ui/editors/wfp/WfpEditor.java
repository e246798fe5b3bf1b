/*
 * Runs the editor for writable flasher package files. In init, a file tracker is created and
 * started, the file it tracks is loaded through a persister, and an editor state, a content
 * controller and a dirty tracker are built around the loaded root. In createPartControl, a tree
 * viewer and a details viewer are placed side by side in a sash, and both share that controller.
 * Save and Save As go through the file tracker, which calls back into saveEditorState or
 * saveAsEditorState. reloadEditorState reloads the tracked file, swaps in the new root and
 * restarts dirty tracking.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp;

import com.zalsania.netx.cdt.shared.editors.filetracker.FileTrackerFactory;
import com.zalsania.netx.cdt.shared.editors.filetracker.IFileTracker;
import com.zalsania.netx.cdt.shared.editors.filetracker.ITrackingEditor;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.serialization.WfpGeneralPersister;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.LabelSeparatorWithText;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpSelectionDetails.WfpDetailsViewer;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpTreeViewer.WfpContentViewer;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidParameterException;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class WfpEditor extends EditorPart implements ITrackingEditor {

  /**
   * Set to true by the dirty tracker callback and reported by isDirty; it goes back to false only
   * when a caller passes false to setDirty.
   */
  private boolean dirty;
  private WfpContentController controller;
  private WfpGeneralPersister persister;
  private IFileTracker fileTracker;
  private WfpEditorState editorState;
  private WfpEditorDirtyTracker dirtyTracker;
  private FormToolkit toolkit;
  private Form form;

  @Override
  public boolean isSaveAsAllowed() {
    return true;
  }

  /**
   * "Jump to error marker" adapter: selects the item the marker belongs to.
   */
  private class GotoMarker implements IGotoMarker {

    @Override
    public void gotoMarker(IMarker marker) {
      controller.selectErrorItem(marker.getId());
    }
  }

  /**
   * Created the first time an IGotoMarker adapter is requested and reused after that.
   */
  private IGotoMarker gotoMarker;

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getAdapter(Class<T> adapter) {
    if (IGotoMarker.class.equals(adapter)) {
      if (gotoMarker == null) {
        gotoMarker = new GotoMarker();
      }
      // Because gotoMarker already implements IGotoMarker, the adapt call resolves to that same
      // instance.
      return Adapters.adapt(gotoMarker, adapter);
    }
    return super.getAdapter(adapter);
  }

  @Override
  public void doSave(IProgressMonitor monitor) {
    // Saving is handed to the file tracker, which calls back saveEditorState with the file to
    // write; the progress monitor is not passed on.
    fileTracker.handleSave();
  }

  @Override
  public void doSaveAs() {
    fileTracker.handleSaveAs();
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    setSite(site);
    setInput(input);
    setPartName(input.getName());
    IFlasher flasher = FlashPlugin.getDefault().newFlasher();
    // The tracker has to exist and be started before loadWpfContent runs, because loading reads
    // the tracker's current file.
    fileTracker = FileTrackerFactory.createFileTracker(this);
    fileTracker.start();
    persister = loadWpfContent();
    // The state is built from the persister's root, so loading must succeed first; a failed load
    // throws PartInitException and the editor is never set up.
    editorState = new WfpEditorState(persister.getWfpRoot());
    editorState.setPackageReadOnly(persister.isPackageReadOnly());
    editorState.setOpenedWfpFilePath(fileTracker.getTrackedFile().toPath());
    controller = new WfpContentController(editorState, flasher);
    // The dirty tracker is created last, so its listeners are attached after loading and loading
    // itself does not mark the editor dirty.
    dirtyTracker = new WfpEditorDirtyTracker(persister.getWfpRoot(), () -> setDirty(true));
  }

  @Override
  public boolean isDirty() {
    return dirty;
  }

  @Override
  public void createPartControl(Composite parent) {

    toolkit = new FormToolkit(parent.getDisplay());

    form = toolkit.createForm(parent);
    // Two-column grid with 10-pixel margins; the body holds only the sash, which fills the first
    // cell.
    form.getBody().setLayout(
        GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).spacing(10, 0).create());
    form.setBackgroundMode(SWT.INHERIT_DEFAULT);

    SashForm sashForm = new SashForm(form.getBody(), SWT.HORIZONTAL | SWT.SMOOTH);
    sashForm.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_GRAY));
    sashForm.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

    WfpContentViewer wfpContentViewer = new WfpContentViewer(sashForm, controller);
    wfpContentViewer.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    toolkit.adapt(wfpContentViewer);

    WfpDetailsViewer wfpDetailsViewer = new WfpDetailsViewer(sashForm, controller);
    wfpDetailsViewer.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    toolkit.adapt(wfpDetailsViewer);

    // The tree gets 10 of 17 width parts (about 59 percent) and the details pane gets the other 7.
    sashForm.setWeights(new int[]{10, 7});

    // A read-only package is shown with a darker sash divider and the plain widget background on
    // every nested composite, unlike the form's default look.
    if(editorState.isPackageReadOnly()) {
      sashForm.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
      setBackgroundColor(parent, parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    }

    // Both viewers start with the package root selected, which also gives getSingleSelection a
    // non-null array to read.
    editorState.setSelection(new BaseWfpItem[]{editorState.getWfpPackage()});
  }

  @Override
  public void setFocus() {
    form.setFocus();
  }

  @Override
  public void dispose() {
    // Each member is checked for null because dispose can run even when init or createPartControl
    // stopped partway.
    if (dirtyTracker != null) {
      dirtyTracker.dispose();
    }
    if (fileTracker != null) {
      fileTracker.stop();
    }
    if (toolkit != null) {
      toolkit.dispose();
    }
    if (controller != null) {
      controller.dispose();
    }
    super.dispose();
  }

  @Override
  public IStatus reloadEditorState(File file) {
    try {
      // The reload reads the tracker's current file. If loading fails, an error status is returned
      // and the editor state, persister assignment and dirty tracker are all left as they were.
      persister = loadWpfContent();
    } catch (PartInitException ex) {
      return new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher", ex.getMessage(), ex);
    }
    // The old tracker's listeners are detached before the new root is installed, so later edits to
    // the discarded model cannot mark the editor dirty.
    if (dirtyTracker != null) {
      dirtyTracker.dispose();
    }
    // Setting the package fires a wfpPackage change, and the selection is then reset to the new
    // root so it never points into the old model.
    editorState.setWfpPackage(persister.getWfpRoot());
    editorState.setSelection(new BaseWfpItem[]{persister.getWfpRoot()});
    editorState.setPackageReadOnly(persister.isPackageReadOnly());
    editorState.setOpenedWfpFilePath(fileTracker.getTrackedFile().toPath());
    dirtyTracker = new WfpEditorDirtyTracker(persister.getWfpRoot(), () -> setDirty(true));
    return Status.OK_STATUS;
  }

  @Override
  public IStatus saveEditorState(File file) {
    try {
      // Any exception from the persister is returned as an ERROR status carrying the plugin id,
      // instead of being thrown to the file tracker.
      persister.save(file);
    } catch (Exception ex) {
      return new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher", ex.getMessage(), ex);
    }
    return  Status.OK_STATUS;
  }

  @Override
  public IStatus saveAsEditorState(File input, File output) {
    try {
      persister.saveAs(input, output);
    } catch (Exception e) {
      return new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher", e.getMessage(), e);
    }
    return Status.OK_STATUS;
  }

  @Override
  public void updateInputWithNotify(IEditorInput input) {
    // The stored path is updated before the new input is announced, so listeners notified of the
    // input change already see the new path.
    updateWfpFilePath(input);
    setInputWithNotify(input);
  }

  @Override
  public void updatePartName(String partName) {
    setPartName(partName);
    firePropertyChange(PROP_TITLE);
  }

  @Override
  public void setDirty(boolean value) {
    dirty = value;
    // PROP_DIRTY is fired on every call, even when the value does not change.
    firePropertyChange(PROP_DIRTY);
  }

  /**
   * Loads the tracked file into a new persister. A rejected extension (InvalidParameterException)
   * and read or XML binding failures are each wrapped in a PartInitException with their own
   * message.
   */
  private WfpGeneralPersister loadWpfContent() throws PartInitException {
    File inputFile = fileTracker.getTrackedFile();
    WfpGeneralPersister persister = new WfpGeneralPersister();
    try {
      persister.load(inputFile);
    } catch (InvalidParameterException e) {
      throw new PartInitException(
          "Invalid file extension was opened by the Writable Flasher Package Editor/Viewer", e);
    } catch (IOException | JAXBException e) {
      throw new PartInitException("Failed to load the writable flasher package", e);
    }
    return persister;
  }

  private void updateWfpFilePath(IEditorInput input) {
    // Starts from the current path so that an input of any other kind keeps the previous value.
    Path newWfpFilePath = editorState.getOpenedWfpFilePath();
    if (input instanceof FileEditorInput editorInput) {
      // The workspace input's IPath is converted to a java.io.File and then to an NIO Path.
      newWfpFilePath = editorInput.getPath().toFile().toPath();
    } else if(input instanceof FileStoreEditorInput fileStoreInput) {
      newWfpFilePath = Paths.get(fileStoreInput.getURI());
    }
    editorState.setOpenedWfpFilePath(newWfpFilePath);
  }

  /**
   * Recolors composites recursively. SashForm and LabelSeparatorWithText keep their own background
   * but are still descended into; non-composite controls are never recolored.
   */
  private static void setBackgroundColor(Control ctrl, Color color) {
    if (ctrl instanceof Composite composite) {
      if (!(composite instanceof SashForm) && !(composite instanceof LabelSeparatorWithText)) {
        composite.setBackground(color);
      }
      for (Control child : composite.getChildren()) {
        setBackgroundColor(child, color);
      }
    }
  }
}
