/*
 * Builds the editing panel for one flash erase command, laid out on a four-column grid. It holds
 * start offset, end offset and size fields, an erase-entire-flash checkbox, a flash chip combo and
 * a condition field. initDatabindings binds these two-way to a WfpErase item and its target. It
 * also binds the enabled state of the three number fields to the item's canEdit properties, so the
 * model decides which of them can be typed into. Validation markers for the number fields are
 * replaced on each call. A listener on the editor state's showHiddenFlashInterfaces property
 * switches the combo's visibility filter until dispose removes it.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpSelectionDetails;

import com.zalsania.netx.cdt.shared.controls.HexDecField;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpConditions;
import com.zalsania.netx.tools.flasher.model.wfp.WfpErase;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTarget;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpEditorState;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpTreeViewer.FlashInterfaceVisibilityFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

/**
 * The wfpSelectionDetails of the selected wfp item for erase command.
 *
 */
public class EraseDetailsComposite extends BaseDetailsComposite implements PropertyChangeListener {
  /**
   * The start offset of the erase command.
   */
  private final HexDecField startOffsetText;

  /**
   * The end offset of the erase command.
   */
  private final HexDecField endOffsetText;

  /**
   * The size of the erase command.
   */
  private final HexDecField sizeText;

  /**
   * The erase entire memory checkbox.
   */
  private final Button entireFlash;

  /**
   * The flash interfaces of the erase command.
   */
  private final ComboViewer flashInterfacesComboViewer;

  /**
   * The condition of the erase command.
   */
  private final FlashConditionText conditionText;

  /**
   * The filter for the flashes.
   */
  private final FlashInterfaceVisibilityFilter flashInterfaceFilter;

  /**
   * The state of the Editor.
   */
  private final WfpEditorState editorState;

  /**
   * Validation markers for the currently bound item, disposed at the start of the next
   * initDatabindings call.
   */
  private ValidationStatusDecoration startOffsetTextDecoration;

  private ValidationStatusDecoration endOffsetTextDecoration;

  private ValidationStatusDecoration sizeTextDecoration;

  /**
   * Constructor.
   *
   * @param editorState The state of the editor
   * @param parent The parent composite.
   * @param isReadOnly True, if composite is in read-only mode
   */
  @SuppressWarnings("checkstyle:MagicNumber")
  public EraseDetailsComposite(WfpEditorState editorState, Composite parent, boolean isReadOnly) {
    super(parent, isReadOnly);
    this.editorState = editorState;

    setLayout(GridLayoutFactory.fillDefaults().spacing(8, 5).create());

    Composite attributesComposite = new Composite(this, SWT.NONE);
    attributesComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    // Four columns give these rows: the Start Offset label and field with the End Offset label and
    // field; the Size label and field with the checkbox spanning the last two cells; then the
    // flash combo and the condition field, each spanning three cells after its label.
    attributesComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).create());

    // create wfpSelectionDetails for start offset and end offset (on one line)
    Label startOffsetLabel = new Label(attributesComposite, SWT.NONE);
    startOffsetLabel.setText("Start Offset:");

    startOffsetText = new HexDecField(attributesComposite, SWT.BORDER);
    startOffsetText.setLayoutData(GridDataFactory.fillDefaults()
        .grab(true, false)
        .indent(5, 0)
        .create());
    // Each hex/dec field gets an empty pop-up menu of its own as its context menu.
    startOffsetText.setMenu(new Menu(startOffsetText));

    Label endOffsetLabel = new Label(attributesComposite, SWT.NONE);
    endOffsetLabel.setText("End Offset:");

    endOffsetText = new HexDecField(attributesComposite, SWT.BORDER, "-");
    endOffsetText.setLayoutData(GridDataFactory.fillDefaults()
        .grab(true, false)
        .indent(5, 0)
        .create());
    endOffsetText.setMenu(new Menu(endOffsetText));

    Label sizeLabel = new Label(attributesComposite, SWT.NONE);
    sizeLabel.setText("Size:");

    sizeText = new HexDecField(attributesComposite, SWT.BORDER);
    sizeText.setLayoutData(GridDataFactory.fillDefaults()
        .grab(true, false)
        .indent(5, 0)
        .create());
    sizeText.setMenu(new Menu(sizeText));

    // create wfpSelectionDetails for the erase entire memory checkbox
    entireFlash = new Button(attributesComposite, SWT.CHECK);
    entireFlash.setText("Erase entire flash");
    // Spanning two cells places the checkbox in the same row as the Size field and fills that row.
    entireFlash.setLayoutData(GridDataFactory.fillDefaults()
        .grab(true, false)
        .span(2, 1)
        .create());

    // create wfpSelectionDetails for flash interface
    Label flashInterfaceLabel = new Label(attributesComposite, SWT.NONE);
    flashInterfaceLabel.setText("Flash Chip:");

    flashInterfacesComboViewer = new ComboViewer(attributesComposite, SWT.READ_ONLY);
    flashInterfacesComboViewer.getCombo().setLayoutData(GridDataFactory.fillDefaults()
        .indent(5, 0)
        .span(3, 1)
        .grab(true, false)
        .create());
    // The elements come from the collection set as the viewer's input, and initDatabindings binds
    // that input to the target's flash list.
    flashInterfacesComboViewer.setContentProvider(ArrayContentProvider.getInstance());
    flashInterfacesComboViewer.setLabelProvider(new LabelProvider() {
      /**
       * {@inheritDoc}
       */
      @Override
      public String getText(Object element) {
        // Any element that isn't a WfpFlash, null included, shows as an empty entry.
        if (element instanceof WfpFlash) {
          return ((WfpFlash) element).getDisplayName();
        }
        return "";
      }
    });
    // The filter is built from the editor state, and propertyChange later switches its show-hidden
    // flag.
    this.flashInterfaceFilter = new FlashInterfaceVisibilityFilter(this.editorState);
    flashInterfacesComboViewer.addFilter(this.flashInterfaceFilter);

    // create wfpSelectionDetails for condition
    Label conditionLabel = new Label(attributesComposite, SWT.NONE);
    conditionLabel.setText("Condition:");
    conditionLabel.setLayoutData(GridDataFactory.swtDefaults()
        .align(SWT.BEGINNING, SWT.BEGINNING)
        .create());

    conditionText = new FlashConditionText(attributesComposite);
    conditionText.setLayoutData(GridDataFactory.fillDefaults()
        .grab(true, false)
        .indent(5, 0)
        .span(3, 1)
        .create());

    // The listener is registered only after the filter and combo exist; dispose removes this same
    // registration.
    this.editorState.addPropertyChangeListener("showHiddenFlashInterfaces", this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void initDatabindings(DataBindingContext dbc, BaseWfpItem model) {
    // The previous item's markers are disposed before new ones are made, so markers of an earlier
    // item don't stay on the fields.
    if (startOffsetTextDecoration != null) {
      startOffsetTextDecoration.dispose();
    }
    if (sizeTextDecoration != null) {
      sizeTextDecoration.dispose();
    }
    if (endOffsetTextDecoration != null) {
      endOffsetTextDecoration.dispose();
    }

    // The cast requires a WfpErase, and the next line also requires it to have a flash with a
    // target.
    WfpErase eraseModel = (WfpErase) model;
    WfpTarget wfpTarget = eraseModel.getWfpFlash().getWfpTarget();


    this.startOffsetTextDecoration =
        ValidationStatusDecoration.create(
            eraseModel.getValidationStatusObservableValue("startOffset"),
            startOffsetText);
    this.sizeTextDecoration =
        ValidationStatusDecoration.create(
            eraseModel.getValidationStatusObservableValue("size"),
            sizeText);
    this.endOffsetTextDecoration =
        ValidationStatusDecoration.create(
            eraseModel.getValidationStatusObservableValue("endOffset"),
            endOffsetText);

    // The checkbox mirrors the model's isEntireMemory property in both directions.
    dbc.bindValue(
        WidgetProperties.buttonSelection().observe(entireFlash),
        BeanProperties.value("isEntireMemory").observe(eraseModel));

    // The model's canEdit properties drive whether each number field is enabled, so the model, not
    // this composite, decides which fields are editable.
    dbc.bindValue(
        WidgetProperties.enabled().observe(startOffsetText),
        BeanProperties.value("canEditOffset").observe(eraseModel));
    dbc.bindValue(
        WidgetProperties.enabled().observe(sizeText),
        BeanProperties.value("canEditSize").observe(eraseModel));
    dbc.bindValue(
        WidgetProperties.enabled().observe(endOffsetText),
        BeanProperties.value("canEditEndOffset").observe(eraseModel));

    // Each hex/dec field's observable value is bound two-way to the matching model property.
    dbc.bindValue(
        this.sizeText.getValue(),
        BeanProperties.value("size").observe(eraseModel));
    dbc.bindValue(
        this.startOffsetText.getValue(),
        BeanProperties.value("startOffset").observe(eraseModel));
    dbc.bindValue(
        this.endOffsetText.getValue(),
        BeanProperties.value("endOffset").observe(eraseModel));

    // The input is bound before the selection, so the combo already lists the target's flashes
    // when the model's flash is selected in it.
    dbc.bindValue(
        ViewerProperties.<ComboViewer, Object>input().observe(flashInterfacesComboViewer),
        BeanProperties.value("wfpFlashes").observe(wfpTarget));
    dbc.bindValue(
        ViewerProperties.singleSelection().observe(flashInterfacesComboViewer),
        BeanProperties.value("wfpFlash").observe(eraseModel));

    dbc.bindValue(
        WidgetProperties.text(SWT.Modify).observe(this.conditionText.getControl()),
        BeanProperties.value("condition").observe(eraseModel));
    // The condition field receives the conditions defined on the package that owns this target.
    WfpConditions wfpConditions = wfpTarget.getWfpTargets().getWfpPackage().getConditions();
    this.conditionText.setConditions(wfpConditions);
  }

  /**
   * Handle the show hidden property change.
   */
  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // The new value is unboxed directly, so it must be a non-null Boolean.
    boolean newValue = (boolean) event.getNewValue();
    this.flashInterfaceFilter.setShowHidden(newValue);
    // refresh makes the combo re-run its filters with the new flag.
    this.flashInterfacesComboViewer.refresh();
  }

  @Override
  public void dispose() {
    // Unregistering before super.dispose stops the editor state from calling back into a disposed
    // composite.
    this.editorState.removePropertyChangeListener("showHiddenFlashInterfaces", this);
    super.dispose();
  }
}
