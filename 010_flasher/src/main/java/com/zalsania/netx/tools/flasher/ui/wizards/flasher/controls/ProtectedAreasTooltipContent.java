/*
 * Builds the body of a tooltip that lists the protected flash areas falling between a start and an
 * end offset. The constructor reads the suppliers once and queries the detected device for three
 * lists: areas at ERROR level, areas at WARNING level, and all protected areas. It also records
 * whether the range is made up only of ERROR areas. createContent then lays these out as
 * icon-and-text rows on a three-column grid, with the wording chosen by erase versus write. It
 * ends with a link that runs the caller's configure callback.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls;

import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.FlashArea;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.ProtectionLevel;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * Values are computed once in the constructor and never refreshed, so a new instance is needed
 * whenever the offsets, interface or protection levels change.
 */
public class ProtectedAreasTooltipContent {

  private static final int TOOLTIP_ICON_MARGIN_TOP = DPIUtil.scale(3);
  private static final int TOOLTIP_ICON_MARGIN_ZERO = DPIUtil.scale(0);

  /**
   * Holds protected areas at every level in the range, not only ERROR and WARNING; it is shown
   * only in the erase-only-protected case.
   */
  private final List<FlashArea> protectedFlashAreas;
  private final List<FlashArea> protectedFlashAreasError;
  private final List<FlashArea> protectedFlashAreasWarning;
  private final boolean isErase;
  /**
   * True when the requested size equals the summed size of the ERROR areas alone.
   */
  private final boolean onlyProtectedAreas;
  private final Runnable onConfigureProtectedFlashAreas;

  public ProtectedAreasTooltipContent(final DeviceBean deviceBean, final Supplier<Long> startOffsetSupplier,
      final Supplier<Long> endOffsetSupplier, final Supplier<Long> sizeSupplier,
      final Supplier<FlashInterface> flashInterfaceSupplier, final boolean isErase,
      final Runnable onConfigureProtectedFlashAreas) {

    Device device = deviceBean.getDetectedDevice();
    Long startOffset = startOffsetSupplier.get();
    Long endOffset = endOffsetSupplier.get();
    FlashInterface flashInterface = flashInterfaceSupplier.get();
    protectedFlashAreasError = device.getProtectedFlashAreas(startOffset, endOffset, flashInterface, ProtectionLevel.ERROR);
    protectedFlashAreasWarning = device.getProtectedFlashAreas(startOffset, endOffset, flashInterface, ProtectionLevel.WARNING);
    this.isErase = isErase;
    
    // The three-argument overload is used without a level, unlike the two filtered lists above.
    protectedFlashAreas = device.getProtectedFlashAreas(startOffset, endOffset, flashInterface);

    // Sizes are summed as long, e.g. two ERROR areas of 0x1000 each give 0x2000. If the supplied
    // size is also 0x2000, onlyProtectedAreas becomes true.
    long protectedFlashAreasSize = protectedFlashAreasError.stream().mapToLong(FlashArea::getSize).sum();
    // The supplied Long is unboxed for this comparison against the primitive sum.
    onlyProtectedAreas = sizeSupplier.get() == protectedFlashAreasSize;
    
    this.onConfigureProtectedFlashAreas = onConfigureProtectedFlashAreas;
  }

  /**
   * Requires the constructor's lists to be populated; it adds widgets to parent and replaces
   * parent's layout with a three-column grid.
   */
  public void createContent(Composite parent) {
    GridLayout layout = new GridLayout(3, false);
    layout.marginHeight = DPIUtil.scale(5);
    layout.marginWidth = DPIUtil.scale(5);
    layout.horizontalSpacing = DPIUtil.scale(5);
    layout.verticalSpacing = DPIUtil.scale(5);
    parent.setLayout(layout);

    // Created first so it takes the top row, even though its text is set only after the branch
    // below.
    Label generalMessage = new Label(parent, SWT.NONE);
    GridData generalMessageData = new GridData(SWT.TOP, SWT.LEFT, true, false);
    generalMessageData.horizontalSpan = 3;
    generalMessage.setLayoutData(generalMessageData);

    String generalMessageText;
    // An erase that touches nothing but ERROR areas gets a single information row listing every
    // protected area. Otherwise separate error and warning rows are added. If both lists are
    // empty, only the message and link appear.
    if (isErase && onlyProtectedAreas) {
      generalMessageText = "There are only protected flash areas between the start and end offset:";
      createProtectedFlashAreasForSkippingOnErase(parent);
    } else {
      generalMessageText = "There are protected flash areas between the start and end offset.";
      if (!protectedFlashAreasError.isEmpty()) {
        createProtectedFlashAreasErrors(parent);
      }
      if (!protectedFlashAreasWarning.isEmpty()) {
        createProtectedFlashAreasWarnings(parent);
      }
    }

    generalMessage.setText(generalMessageText);

    // Spans two columns so the link lands in the third column of the same row.
    Label settingsLabel = new Label(parent, SWT.NONE);
    settingsLabel.setText("Configure protection level from");
    GridData settingsLabelData = new GridData(SWT.TOP, SWT.LEFT, false, false);
    settingsLabelData.horizontalSpan = 2;
    settingsLabel.setLayoutData(settingsLabelData);

    Link settingsLink = new Link(parent, SWT.NONE);
    settingsLink.setText("<a>Protected flash areas...</a>");
    settingsLink.setLayoutData(new GridData(SWT.TOP, SWT.LEFT, true, false));
    settingsLink.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Runs the caller-supplied action; this class does not refresh itself afterwards.
        onConfigureProtectedFlashAreas.run();
      }
    });
  }

  /**
   * Fills one grid row: an information icon in column one and wrapped text spanning the remaining
   * two columns.
   */
  private void createProtectedFlashAreasForSkippingOnErase(Composite parent) {
    FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
    CLabel imgLabel = new CLabel(parent, SWT.NONE);
    imgLabel.setMargins(TOOLTIP_ICON_MARGIN_ZERO, TOOLTIP_ICON_MARGIN_TOP, TOOLTIP_ICON_MARGIN_ZERO, TOOLTIP_ICON_MARGIN_ZERO);
    imgLabel.setImage(fieldDecoration.getImage());
    imgLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));

    Label areasTxt = new Label(parent, SWT.WRAP);
    areasTxt.setText(String.format("There are only protected flash areas between the start and end offset: %s", getFormattedAreas(protectedFlashAreas)));
    GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
    gridData.horizontalSpan = 2;
    areasTxt.setLayoutData(gridData);
  }

  /**
   * ERROR areas are skipped during erase, so they get the information icon. During a write they
   * block the operation, so they get the error icon.
   */
  private void createProtectedFlashAreasErrors(Composite parent) {

    Image image;
    String text;

    if (isErase) {
      FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
      image = fieldDecoration.getImage();
      text = String.format("Protected areas that will be skipped:%s", getFormattedAreas(protectedFlashAreasError));
    } else {
      FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
      image = fieldDecoration.getImage();
      text = String.format("Protected areas that cannot be overwritten:%s", getFormattedAreas(protectedFlashAreasError));
    }

    CLabel imgLabel = new CLabel(parent, SWT.NONE);
    imgLabel.setMargins(TOOLTIP_ICON_MARGIN_ZERO, TOOLTIP_ICON_MARGIN_TOP, TOOLTIP_ICON_MARGIN_ZERO, TOOLTIP_ICON_MARGIN_ZERO);
    imgLabel.setImage(image);
    imgLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));

    Label areasTxt = new Label(parent, SWT.WRAP);
    areasTxt.setText(text);
    GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
    gridData.horizontalSpan = 2;
    areasTxt.setLayoutData(gridData);
  }

  /**
   * WARNING areas always use the warning icon; only the verb changes between erase and overwrite.
   */
  private void createProtectedFlashAreasWarnings(Composite parent) {
    FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING);
    Image image = fieldDecoration.getImage();

    CLabel imgLabel = new CLabel(parent, SWT.NONE);
    imgLabel.setMargins(TOOLTIP_ICON_MARGIN_ZERO, TOOLTIP_ICON_MARGIN_TOP, TOOLTIP_ICON_MARGIN_ZERO, TOOLTIP_ICON_MARGIN_ZERO);
    imgLabel.setImage(image);
    imgLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));

    String text;

    if (isErase) {
      text = String.format("Protected areas that will be erased:%s", getFormattedAreas(protectedFlashAreasWarning));
    } else {
      text = String.format("Protected areas that can be overwritten:%s", getFormattedAreas(protectedFlashAreasWarning));
    }

    Label areasTxt = new Label(parent, SWT.WRAP);
    areasTxt.setText(text);
    GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
    gridData.horizontalSpan = 2;
    areasTxt.setLayoutData(gridData);
  }

  /**
   * Prefixes each area with a newline and " - ", treating a null display name as empty. For
   * example, areas named A and B give "\n - A\n - B", and an empty list gives "".
   */
  private String getFormattedAreas(final List<FlashArea> areas) {
    return areas.stream().map(flashArea -> "\n - " + (flashArea.getDisplayName() != null ? flashArea.getDisplayName() : ""))
        .collect(Collectors.joining());
  }

}
