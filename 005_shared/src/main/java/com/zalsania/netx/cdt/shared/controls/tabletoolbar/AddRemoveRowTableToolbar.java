/*
 * Composite whose toolbar has Add and Remove items that edit a TableViewer's input, which must be
 * a WritableList. An IRemovableTableViewerRowFactory decides whether adding or removing is allowed
 * and creates the new rows. Once a viewer is given, through a constructor or setTableViewer, every
 * selection change and list change calls updateButtons, which sets both buttons' enablement from
 * the factory. Removing a row moves the selection to a neighbouring row. Callers can append
 * further tool items, which are tracked so that only those can later be removed.
 */
package com.zalsania.netx.cdt.shared.controls.tabletoolbar;

import com.zalsania.netx.cdt.shared.SharedPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class AddRemoveRowTableToolbar extends Composite {

    private final ToolBar toolBar;

    private IRemovableTableViewerRowFactory factory;

    private TableViewer tableViewer;

    private ToolItem btnAdd;

    private ToolItem btnRemove;

    /**
     * Holds only items created through addItem; the Add and Remove buttons are not in it.
     */
    private List<ToolItem> items = new ArrayList<>();

    public AddRemoveRowTableToolbar(final Composite parent,
            final IRemovableTableViewerRowFactory factory) {
        this(parent, factory, null);
    }

    public AddRemoveRowTableToolbar(final Composite parent,
            final IRemovableTableViewerRowFactory factory, final TableViewer tableViewer) {
        this(parent, SWT.FLAT | SWT.NO_FOCUS, factory, tableViewer);
    }

    public AddRemoveRowTableToolbar(final Composite parent, final int style,
            final IRemovableTableViewerRowFactory factory) {
        this(parent, style, factory, null);
    }

    public AddRemoveRowTableToolbar(final Composite parent, final int style,
            final IRemovableTableViewerRowFactory factory, final TableViewer tableViewer) {
        // The style argument is applied to the toolbar, not to this composite, which always gets
        // SWT.BORDER.
        super(parent, SWT.BORDER);

        this.setLayout(GridLayoutFactory.fillDefaults().create());
        this.factory = factory;
        this.tableViewer = tableViewer;

        toolBar = new ToolBar(this, style);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
                .applyTo(toolBar);

        btnAdd = new ToolItem(toolBar, SWT.NONE);
        btnAdd.setImage(SharedPlugin.getImage("icons/add.png"));
        btnAdd.setDisabledImage(SharedPlugin.getImage("icons/add_disabled.png"));
        btnAdd.setToolTipText("Add");
        btnAdd.addListener(SWT.Selection, e -> addRow());

        btnRemove = new ToolItem(toolBar, SWT.NONE);
        btnRemove.setImage(SharedPlugin.getImage("icons/remove.png"));
        btnRemove.setDisabledImage(SharedPlugin.getImage("icons/remove_disabled.png"));
        btnRemove.setToolTipText("Remove");
        btnRemove.addListener(SWT.Selection, e -> removeRow());

        // Without a viewer, no listeners are registered and updateButtons must not be called until
        // setTableViewer supplies one.
        if (this.tableViewer != null) {
            this.tableViewer.addSelectionChangedListener(e -> updateButtons());
            ((WritableList<?>) this.tableViewer.getInput())
                    .addListChangeListener(e -> updateButtons());

            // Sets the initial button state, as no event has fired yet.
            updateButtons();
        }
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    public TableViewer getTableViewer() {
        return tableViewer;
    }

    public void setTableViewer(final TableViewer tableViewer) {
        this.tableViewer = tableViewer;

        // The viewer's input must already be set to a WritableList, or the cast below fails.
        if (this.tableViewer != null) {
            this.tableViewer.addSelectionChangedListener(e -> updateButtons());
            ((WritableList<?>) this.tableViewer.getInput())
                    .addListChangeListener(e -> updateButtons());

            updateButtons();
        }
    }

    public List<ToolItem> getItems() {
        return items;
    }

    /**
     * The item is appended after the Add and Remove buttons.
     */
    public ToolItem addItem(final int style) {
        final ToolItem item = new ToolItem(toolBar, style);

        items.add(item);
        return item;
    }

    /**
     * Returns false and disposes nothing for items not created by addItem, such as the Add and
     * Remove buttons.
     */
    public boolean removeItem(final ToolItem item) {
        if (items.remove(item)) {
            item.dispose();
            return true;
        }
        return false;
    }

    public void updateButtons() {
        // getFirstElement gives null when nothing is selected, so the factory's canRemoveRow
        // receives null in that case; with a multiple selection only the first element counts.
        final Object item =
                ((StructuredSelection) tableViewer.getSelection()).getFirstElement();

        btnAdd.setEnabled(factory.canAddRow());
        btnRemove.setEnabled(factory.canRemoveRow(item));
    }

    @SuppressWarnings("unchecked")
    private void addRow() {
        // The check is repeated here so that a click cannot add a row that the factory currently
        // refuses.
        if (factory.canAddRow()) {
            final WritableList<Object> input = (WritableList<Object>) tableViewer.getInput();
            input.add(factory.createRow());
        }
    }

    @SuppressWarnings("unchecked")
    private void removeRow() {
        final Object item =
                ((StructuredSelection) tableViewer.getSelection()).getFirstElement();
        if (factory.canRemoveRow(item)) {
            final WritableList<Object> input = (WritableList<Object>) tableViewer.getInput();
            // The index is taken before removal, because it decides which row is selected
            // afterwards.
            final int selectedItemIndex = input.indexOf(item);
            input.remove(item);

            // if the element was not in the list, or the list is empty now
            if (selectedItemIndex == -1 || input.isEmpty()) {
                // there is no new selection to set
                return;
            } else {
                // determine new selected element, which is either at the same position
                // if not at the end, or at previous index otherwise
                int newSelectedItemIndex = selectedItemIndex;
                // If the last row was removed, the index now equals the size and steps back by
                // one. For example, removing c from [a, b, c] leaves size 2 and selects index 1
                // (b), while removing a selects index 0 (b).
                if (selectedItemIndex == input.size()) {
                    newSelectedItemIndex--;
                }
                this.tableViewer.setSelection(
                        new StructuredSelection(
                                this.tableViewer.getElementAt(newSelectedItemIndex)));
            }
        }
    }

}
