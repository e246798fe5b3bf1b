/*
 * Edits the tags of a local firmware file. init runs the tag tool's list command and parses its
 * output against the plugin's model template. createPartControl shows the tags in a table beside a
 * stack of pages, one per tag, and the page shown follows the table selection. The enable checkbox
 * marks the editor dirty and records undoable operations in this editor's own undo context. doSave
 * passes the processor's diff of the tags to the tag tool, may update a matching .nxe, and then
 * refreshes the instance names. createPartControl relies on the tags list that init fills.
 */
package com.zalsania.netx.tools.taglist.ui;

import com.zalsania.netx.tools.taglist.TagListPlugin;
import com.zalsania.netx.tools.taglist.model.Tag;
import com.zalsania.netx.tools.taglist.model.TagField;
import com.zalsania.netx.tools.taglist.processor.TagListProcessor;
import com.zalsania.netx.tools.taglist.ui.operation.CheckboxOperation;
import com.zalsania.netx.tools.taglist.wrapper.TagToolWrapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.mutable.MutableInt;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor for the tag list of a firmware file: the tags are listed by the tag tool, shown with the
 * widgets of the model template, and saved by handing the diff of the edits to the tag tool.
 */
public class TagEditor extends EditorPart {
	private static final String ICON_ENABLED = "icons/tag_enabled.png";
	private static final String ICON_DISABLED = "icons/tag_disabled.png";

	/**
	 * The history is shared across the workbench; undoContext keeps this editor's operations apart
	 * from others.
	 */
	private final IOperationHistory history = OperationHistoryFactory.getOperationHistory();
	private final IUndoContext undoContext = new ObjectUndoContext(this);
	// Keeps undo and redo of the enabled checkbox from recording new operations.
	private final MutableInt undoLock = new MutableInt();
	private final TagListProcessor processor = new TagListProcessor();

	private File file;
	private TagToolWrapper tagTool;
	private List<Tag> tags;
	private boolean dirty;
	private FieldCompositeBuilder builder;
	private TableViewer tagViewer;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// new File(URI) only accepts file URIs, so other inputs are refused here with a
		// PartInitException instead.
		if (!(input instanceof IURIEditorInput) || !"file".equals(((IURIEditorInput) input).getURI().getScheme())) {
			throw new PartInitException("The tag list editor opens local files only.");
		}
		setSite(site);
		setInput(input);
		file = new File(((IURIEditorInput) input).getURI());
		setPartName(file.getName());
		try {
			tagTool = new TagToolWrapper();
			tags = processor.parseTagList(TagListPlugin.getDefault().getModelTemplate(),
					tagTool.executeListCommand(file.getAbsolutePath()));
		} catch (IOException | RuntimeException e) {
			// A failing list command or parse stops the editor from opening rather than leaving
			// tags null.
			throw new PartInitException(e.getMessage(), e);
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		builder = new FieldCompositeBuilder(parent.getDisplay(), this);
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);

		tagViewer = new TableViewer(sash, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		tagViewer.setContentProvider(ArrayContentProvider.getInstance());
		tagViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Tag tag = (Tag) element;
				return tag.getInstanceName() == null ? tag.getName() : tag.getName() + " - " + tag.getInstanceName();
			}

			@Override
			public Image getImage(Object element) {
				return TagListPlugin.getImage(((Tag) element).isEnabled() ? ICON_ENABLED : ICON_DISABLED);
			}
		});

		ScrolledComposite scrolled = new ScrolledComposite(sash, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite pages = new Composite(scrolled, SWT.NONE);
		StackLayout stack = new StackLayout();
		pages.setLayout(stack);
		// Pages are looked up by tag when the selection changes; an empty selection sets no top
		// control.
		Map<Tag, Composite> tagPages = new HashMap<>();
		for (Tag tag : tags) {
			tagPages.put(tag, createTagPage(pages, tag));
		}
		scrolled.setContent(pages);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		// Computed after every page exists, so the scroll range fits the stack's full size.
		scrolled.setMinSize(pages.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		tagViewer.addSelectionChangedListener(event -> {
			stack.topControl = tagPages.get(((IStructuredSelection) event.getSelection()).getFirstElement());
			pages.layout();
		});
		tagViewer.setInput(tags);
		// Selecting the first tag fires the listener, which shows its page; with no tags the stack
		// stays empty.
		if (!tags.isEmpty()) {
			tagViewer.setSelection(new StructuredSelection(tags.get(0)));
		}
		sash.setWeights(1, 3);

		// Undo and redo in this editor act only on operations carrying undoContext.
		IHandlerService handlerService = getSite().getService(IHandlerService.class);
		handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_UNDO,
				new ActionHandler(new UndoActionHandler(getSite(), undoContext)));
		handlerService.activateHandler(IWorkbenchCommandConstants.EDIT_REDO,
				new ActionHandler(new RedoActionHandler(getSite(), undoContext)));
	}

	private Composite createTagPage(Composite parent, Tag tag) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(new GridLayout(1, false));
		if (tag.getDescription() != null) {
			new Label(page, SWT.NONE).setText(tag.getDescription());
		}
		if (tag.getHelpFile() != null) {
			Link help = new Link(page, SWT.NONE);
			help.setText("<a>Help</a>");
			help.addListener(SWT.Selection, event -> openHelp(tag.getHelpFile()));
		}
		// The device header is always enabled; the tool edits only its fields.
		Button enabled = null;
		// Tags other than the device header get an enable checkbox; the header gets none.
		if (!TagListProcessor.DEVICE_HEADER_ID.equals(tag.getId())) {
			enabled = new Button(page, SWT.CHECK);
			enabled.setText("Enabled");
			enabled.setSelection(tag.isEnabled());
		}
		// The fields are built enabled and greyed out through their parent, so that enabling the
		// tag again restores the fields' own states.
		Composite fields = builder.buildComposite(tag.getLayout(), page, true, true);
		fields.setEnabled(tag.isEnabled());
		if (enabled != null) {
			// A final copy of enabled so the lambda can capture it.
			Button check = enabled;
			check.addListener(SWT.Selection, event -> {
				tag.setEnabled(check.getSelection());
				fields.setEnabled(tag.isEnabled());
				tagViewer.update(tag, null);
				setDirty(true);
				// The listener still applies the new state and marks the editor dirty when the
				// lock is held; only recording a new operation is skipped.
				if (undoLock.intValue() == 0) {
					addUndoableOperation(new CheckboxOperation(check, undoLock));
				}
			});
		}
		return page;
	}

	private void openHelp(String helpFile) {
		// Help files are looked up in the nxo_editor folder under the tag tool's path.
		File help = new File(new File(tagTool.getTagtoolPath(), "nxo_editor"), helpFile);
		// launch is tried only when the file exists; a missing file or a failed launch both show
		// the error dialog.
		if (!help.isFile() || !Program.launch(help.getAbsolutePath())) {
			MessageDialog.openError(getSite().getShell(), "Help", String.format("The help file '%s' could not be opened.", help));
		}
	}

	/**
	 * Marks the editor as changed or saved.
	 */
	public void setDirty(boolean dirty) {
		// Fires PROP_DIRTY only when the state really changes.
		if (this.dirty != dirty) {
			this.dirty = dirty;
			firePropertyChange(PROP_DIRTY);
		}
	}

	/**
	 * Adds an edit that has already been made to this editor's undo history.
	 */
	public void addUndoableOperation(IUndoableOperation operation) {
		// The context is added before the operation enters the history, so the undo handlers of
		// this editor see it.
		operation.addContext(undoContext);
		history.add(operation);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		String path = file.getAbsolutePath();
		// The diff clears the changed flags of the fields it writes; a failed save sets them again.
		List<TagField> changed = tags.stream().flatMap(tag -> tag.getFields().values().stream()).filter(TagField::isChanged).toList();
		try {
			tagTool.executeEditCommand(path, path, processor.generateTagDiff(tags));
			// An extension image beside a netX 90 image is updated with it when the user agrees.
			File extension = new File(path.replaceFirst("(?i)\\.nxi$", ".nxe"));
			// The question is asked only when the path ends in .nxi and the matching .nxe file
			// exists.
			if (path.toLowerCase().endsWith(".nxi") && extension.isFile() && MessageDialog.openQuestion(getSite().getShell(),
					"Save Tag List", String.format("Update the extension firmware '%s' as well?", extension.getName()))) {
				tagTool.executeUpdateFwCommand(path, extension.getPath(), path, extension.getPath());
			}
		} catch (IOException | RuntimeException e) {
			// Setting the flags again lets the next save include the same fields. The cancelled
			// monitor tells the caller the save failed, and the early return keeps the editor
			// dirty.
			changed.forEach(field -> field.setChanged(true));
			monitor.setCanceled(true);
			ErrorDialog.openError(getSite().getShell(), "Save Tag List", null,
					new Status(IStatus.ERROR, TagListPlugin.PLUGIN_ID, e.getMessage(), e));
			return;
		}
		for (Tag tag : tags) {
			// Fields are keyed by "." followed by the name field, and a tag without a name field
			// keeps its instance name.
			TagField nameField = tag.getNameField() == null ? null : tag.getFields().get("." + tag.getNameField());
			if (nameField != null) {
				tag.setInstanceName(nameField.getValue());
			}
		}
		// Refreshes the labels, which include the instance names that may have just changed.
		tagViewer.refresh();
		setDirty(false);
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		tagViewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		// Removes this editor's operations from the shared history before the part is disposed.
		history.dispose(undoContext, true, true, true);
		if (builder != null) {
			builder.dispose();
		}
		super.dispose();
	}
}
