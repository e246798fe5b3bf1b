package com.zalsania.netx.tools.hwconfig.editor.pinAssignment;

import com.zalsania.netx.tools.hwconfig.editor.HwConfigEditorController;
import com.zalsania.netx.tools.hwconfig.model.pinning.BGA;
import com.zalsania.netx.tools.hwconfig.model.pinning.Ball;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pin;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.Signal;
import com.zalsania.netx.tools.hwconfig.tool.TargetBoard;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Pin-assignment view that lays out one cell per ball of the BGA package, shows the signal
 * assigned to each pin, and publishes the selected pin sharing options as a JFace selection.
 */
public class BGAGrid extends Composite implements ISelectionProvider {

  private final HwConfigEditorController controller;
  private final int numRows;
  private final int numCols;
  private final GridWidget gridWidget;

  private Set<PinSharingOption> selectedOptions = Collections
      .emptySet();;
  private Set<ISelectionChangedListener> selectionListeners = new HashSet<>();


  /**
   * The two maps are kept as exact inverses and only hold balls that have a pin.
   */
  private Map<Pin, BGACell> pinToBgaCell = new HashMap<>();
  private Map<BGACell, Pin> bgaCellToPin = new HashMap<>();

  public BGAGrid(Composite parent, HwConfigEditorController controller) {
    super(parent, SWT.NONE);
    setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
    
    createToolBar(this);

    // determine num rows and cols for BGA grid
    this.controller = controller;
    BGA bga = controller.getPinning().getBGA();
    // Rows are taken from the BGA's X size and columns from its Y size, and ball lookups below use
    // [row][col] in the same order.
    numRows = bga.getSizeX();
    numCols = bga.getSizeY();

    // create grid scroll pane
    ScrolledComposite gridComposite = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);

    // create scalable grid
    gridWidget = new GridWidget(gridComposite, numRows, numCols, SWT.DOUBLE_BUFFERED);
    // Letter row labels and numeric column labels are only set for the default target board; other
    // boards keep whatever the grid widget shows without them.
    if (controller.getPinning().getTargetBoard().equals(TargetBoard.DEFAULT.getId())) {
      // The generator is cut off after numRows entries, so there is exactly one label per row.
      String[] rowLabels = Stream.generate(new BGA.BGALetterCoordinates()).limit(numRows).collect(Collectors.toList())
          .toArray(new String[0]);
      String[] colLabels = IntStream.rangeClosed(1, numCols).mapToObj(String::valueOf).toArray(String[]::new);
      gridWidget.setRowLabels(rowLabels);
      gridWidget.setColLabels(colLabels);
    }

    // create grid cells
    createGrid(gridWidget);

    // configure scroll pane
    gridComposite.setLayout(GridLayoutFactory.swtDefaults().create());
    gridComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    gridComposite.setExpandHorizontal(true);
    gridComposite.setExpandVertical(true);
    gridComposite.setContent(gridWidget);
    // The minimum size is computed after the grid cells exist, so the scroll bars appear once the
    // pane is smaller than the full grid.
    gridComposite.setMinSize(gridComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

    // add mouse listener
    addMouseListener(gridComposite, new MouseClickSelectionListener());

    // keep the focus on the BGA grid when the scroll pane gets activated
    gridComposite.addListener(SWT.Activate, (e) -> {
        // Activating the scroll pane would otherwise leave the focus inside it rather than on this
        // grid.
        setFocus();
    });

  }

  public BGACell getCell(Pin pin) {
    return pinToBgaCell.get(pin);
  }

  public Pin getPin(BGACell pinCell) {
    return bgaCellToPin.get(pinCell);
  }

  private void createGrid(GridWidget gridWidget) {
    // create BGA cells
    for (int row = 0; row < numRows; row++) {
      for (int col = 0; col < numCols; col++) {

        // get cell of grid widget
        GridWidget.Cell cell = gridWidget.getCell(row, col);

        // create BGA cell
        createBGACell(cell, row, col);
      }
    }
  }

  private void createBGACell(GridWidget.Cell cell, int row, int col) {

    // get ball to which the pin is assigned and create BGACell for it
    Ball ball = controller.getPinning().getBGA().getBalls()[row][col];
    Pin pin = controller.getPin(ball);
    // A ball with no pin is shown as fixed; it gets no map entry and no cell data, so clicking it
    // never selects anything.
    boolean isFixed = pin == null;
    // Balls whose id starts with "dummy_" are drawn as empty cells.
    boolean empty = ball.getId().startsWith("dummy_");
    BGACell bgaCell = new BGACell(cell, ball.getName(), isFixed, empty);

    // remember BGACell association
    if (!isFixed) {
      pinToBgaCell.put(pin, bgaCell);
      bgaCellToPin.put(bgaCell, pin);
      // Storing the BGACell as cell data lets getBGACellByCoordinates map a hit cell back to it.
      cell.setData(bgaCell);
    }
  }

  public void addPinAssignment(Map<Pin, Signal> pinAssignment) {
    // update the BGACells according to the given pin assignments
    for (Map.Entry<Pin, Signal> e : pinAssignment.entrySet()) {
      Pin pin = e.getKey();
      Signal signal = e.getValue();
      // The map only holds pins that have a ball cell, so an assignment for any other pin makes
      // this lookup null and the next call fails.
      BGACell cell = pinToBgaCell.get(pin);
      cell.setSignal(signal.getId());
      // The MMIO flag is only ever set here, never cleared; a non-MMIO signal leaves an earlier
      // flag as it was.
      if (signal.isMmio()) {
        cell.setMmio(true);
        cell.setMmioSignal(null);
      }
    }
  }

  public void removePinAssignment(Map<Pin, Signal> pinAssignment) {
    // update the BGACells for the removed pin assignments
    for (Map.Entry<Pin, Signal> e : pinAssignment.entrySet()) {
      Pin pin = e.getKey();
      Signal signal = e.getValue();
      BGACell cell = pinToBgaCell.get(pin);
      cell.setSignal(null);
      if (signal.isMmio()) {
        cell.setMmio(false);
        cell.setMmioSignal(null);
      }
    }
  }

  public void setPinAssignment(Map<Pin, Signal> pinAssignment) {
    // update the BGACells according to the given pin assignments
    for (Pin pin : pinToBgaCell.keySet()) {

      // get signal assigned to this pin
      Signal signal = pinAssignment.get(pin);

      // get the BGACell associated to this pin
      BGACell cell = pinToBgaCell.get(pin);
      if (signal != null) {
        // update BGACell according to the pin assignment
        cell.setSignal(signal.getId());
        cell.setMmio(signal.isMmio());
        cell.setMmioSignal(null);
      } else {
        // if there is no signal assigned, remove the signal and the mmio name
        cell.setSignal(null);
        cell.setMmio(false);
        cell.setMmioSignal(null);
      }
    }
  }

  public BGACell getBGACellByCoordinates(int x, int y) {
    // get cell of grid widget at the given point
    GridWidget.Cell cell = gridWidget.getCellByCoordinates(x, y);
    // return BGACell if one exists for the grid cell
    return cell != null && cell.getData() instanceof BGACell ?
        (BGACell) cell.getData() : null;
  }

  public GridWidget getGridWidget() {
    return gridWidget;
  }

  @Override
  public ISelection getSelection() {
    // Elements are PinSharingOption instances in no fixed order, since they come from a hash set.
    return new StructuredSelection(selectedOptions.toArray());
  }

  public Set<PinSharingOption> getSelectedOptions() {
    // Read-only view of the live set; it reflects later selection changes.
    return Collections.unmodifiableSet(selectedOptions);
  }

  @Override
  public void setSelection(ISelection selection) {
    // replace current selection
    updateSelection(getSelectedOptions(selection));

    // fire selection changed event
    for (ISelectionChangedListener listener : selectionListeners) {
      // Listeners get the selection object exactly as it was passed in, not one rebuilt from the
      // stored set.
      listener.selectionChanged(new SelectionChangedEvent(this, selection));
    }
  }

  public void setSelectedOptions(Set<PinSharingOption> options) {
    // replace current selection
    updateSelection(new HashSet<>(options));

    // fire selection changed event
    ISelection selection = new StructuredSelection(selectedOptions.toArray());
    for (ISelectionChangedListener listener : selectionListeners) {
      listener.selectionChanged(new SelectionChangedEvent(this, selection));
    }
  }

  public void refreshSelection() {
    // clear selected highlight of all BGA cells
    for (BGACell cell : bgaCellToPin.keySet()) {
      cell.setHighlight(null);
    }

    // set selected highlight to cells of all selected pin sharing options
    for (PinSharingOption option : selectedOptions) {
      Map<Pin, Signal> pinAssignment = controller.getPinAssignment(option);
      for (Pin assignedPin : pinAssignment.keySet()) {
        // Every pin in the option's assignment must have a cell; a pin missing from the map gives
        // a null cell and this call fails.
        BGACell cell = pinToBgaCell.get(assignedPin);
        cell.setHighlight(BGACell.Highlight.SELECT);
      }

    }
  }

  public void addSelectionChangedListener(ISelectionChangedListener listener) {
    selectionListeners.add(listener);
  }

  public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    selectionListeners.remove(listener);
  }

  private Set<PinSharingOption> getSelectedOptions(ISelection selection) {
    // validate that input is an IStructuredSelection
    if (!(selection instanceof IStructuredSelection structuredSelection)) {
      throw new IllegalArgumentException("Selection must be an instance of IStructuredSelection");
    }

    for (Object element : structuredSelection.toArray()) {
      if (!(element instanceof PinSharingOption)) {
        throw new IllegalArgumentException("Selection elements must be an instance of PinSharingOption");
      }
    }

    return new HashSet<>(structuredSelection.toList());
  }

  private void updateSelection(Set<PinSharingOption> selection) {
    // Returning early on an equal set skips the highlight refresh, but setSelection still notifies
    // listeners afterwards even when nothing changed.
    if (selectedOptions.equals(selection)) {
      return;
    }
    // The given set is stored without copying, so callers hand in a fresh HashSet that nothing
    // else holds.
    this.selectedOptions = selection;

    // refresh selection
    refreshSelection();
  }

  /**
   * The listener goes on every descendant control because a click is delivered to the innermost
   * control under the pointer, not to its parents.
   */
  private void addMouseListener(Control control, MouseListener listener) {
    // add mouse listener to this control
    control.addMouseListener(listener);

    // recursively add mouse listener to all child controls
    if (control instanceof Composite composite) {
      for (Control child : composite.getChildren()) {
        addMouseListener(child, listener);
      }
    }
  }

  private class MouseClickSelectionListener extends MouseAdapter {

    @Override
    public void mouseDown(MouseEvent e) {
      // determine new selection
      Set<PinSharingOption> newSelection = getSelection(e);
      if (newSelection != null) {
        // create structured selection for selection change event
        ISelection selection = new StructuredSelection(newSelection.toArray());
        setSelection(selection);
      }
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
      // determine selection at mouse position, but only trigger action iff one option is selected
      Set<PinSharingOption> selection = getSelection(e);
      // The properties dialog opens only when the double click resolves to exactly one option.
      if (selection != null && selection.size() == 1) {
        // show properties dialog for the only item in the selection
        controller.openPropertiesDialog(selection.iterator().next());
      }
    }

    /**
     * Returns an empty set when the click misses every cell, which clears the selection, but null
     * when nothing should change; callers must tell these apart.
     */
    private Set<PinSharingOption> getSelection(MouseEvent e) {

      // get cell that was clicked on and return empty set if no cell was found
      BGACell cell = getBGACellByCoordinates(e.x, e.y);
      if (cell == null) {
        return Collections.emptySet();
      }

      // get pin and assigned option of that cell
      Pin pin = getPin(cell);
      PinSharingOption option = pin != null ?
          controller.getAssignedOption(pin) : null;

      // Left click (button 1) either replaces the selection with the clicked option or, with
      // exactly Ctrl held, toggles it; a null option (fixed or unassigned ball) is removed, never
      // added. Right click (button 3) keeps the current selection if it already holds the clicked
      // option, so a context action acts on the whole selection; any other button yields null.
      if (e.button == 1) {
        // the left mouse button is used for selection of the option and additive selection with Ctrl-select
        if (e.stateMask == SWT.CONTROL) {

          // get current selection and toggle the clicked option
          Set<PinSharingOption> selection = new HashSet<>(selectedOptions);
          if (selection.contains(option) || option == null) {
            selection.remove(option);
          } else {
            selection.add(option);
          }
          return selection;

        } else {

          // set the clicked option as new selection
          Set<PinSharingOption> selection = new HashSet<>();
          if (option != null) {
            selection.add(option);
          }
          return selection;

        }
      } else if (e.button == 3) {
        // the right mouse button is used for the selection of the option

        // check if there is no current selection or the option was clicked outside of it
        Collection<PinSharingOption> currentSelection = selectedOptions;
        if (currentSelection.isEmpty() || !currentSelection.contains(option)) {

          // reset selection to the clicked option
          Set<PinSharingOption> selection = new HashSet<>();
          if (option != null) {
            selection.add(option);
          }
          return selection;

        }
      }

      // no new selection
      return null;
    }

  }
  
  private void createToolBar(Composite parent) {
    ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
    // Aligns the zoom toolbar to the right above the grid.
    GridDataFactory.fillDefaults()
        .align(SWT.END, SWT.CENTER)
        .grab(true, false)
        .applyTo(toolBar);
    
    ToolItem btnZoomIn = new ToolItem(toolBar, SWT.NONE);
    btnZoomIn.setImage(ResourceManager.getPluginImage("com.zalsania.netx.tools.hwconfig", "icons/zoomIn.png"));
    btnZoomIn.setToolTipText("Zoom In\n(Ctrl+Mouse Wheel Up)");
    btnZoomIn.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        gridWidget.zoomIn();
      }
    });
    
    ToolItem btnZoomOut = new ToolItem(toolBar, SWT.NONE);
    btnZoomOut.setImage(ResourceManager.getPluginImage("com.zalsania.netx.tools.hwconfig", "icons/zoomOut.png"));
    btnZoomOut.setToolTipText("Zoom Out\n(Ctrl+Mouse Wheel Down)");
    btnZoomOut.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        gridWidget.zoomOut();
      }
    });
    
    ToolItem btnScaleToFit = new ToolItem(toolBar, SWT.NONE);
    btnScaleToFit.setImage(ResourceManager.getPluginImage("com.zalsania.netx.tools.hwconfig", "icons/scaleToFit.png"));
    btnScaleToFit.setToolTipText("Scale To Fit");
    btnScaleToFit.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        gridWidget.scaleToFit();
      }
    });
    
    ToolItem btnOriginalScale = new ToolItem(toolBar, SWT.NONE);
    btnOriginalScale.setImage(ResourceManager.getPluginImage("com.zalsania.netx.tools.hwconfig", "icons/originalScale.png"));
    btnOriginalScale.setToolTipText("Original Scale");
    btnOriginalScale.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        gridWidget.scaleToOriginal();
      }
    });
  }

}
