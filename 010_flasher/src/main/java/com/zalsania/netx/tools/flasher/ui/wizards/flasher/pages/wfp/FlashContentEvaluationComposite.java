/*
 * Shows the evaluated flash content of a WFP as a fully expanded tree, so the user can check which
 * content will be flashed. No input is set at construction. The tree is filled and expanded each
 * time the WFP bean fires "wfpEvaluatedTarget". Labels use each item's display name and icon, are
 * restyled by WfpContentTreeStyler and are decorated by the workbench label decorator. For a flash
 * operation with markers, a custom tooltip lists its error and warning messages. When one of those
 * markers concerns a protected flash area, the tooltip also embeds protected-area content whose
 * action opens ProtectedFlashAreasDialog. The device and netX90 parameter beans are kept only for
 * that tooltip content and dialog.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.wfp;

import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpBaseFlashOperation;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpTreeViewer.WfpTreeFactoryImpl;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpTreeViewer.WfpTreeStructureAdvisorImpl;
import com.zalsania.netx.tools.flasher.ui.shared.WfpContentTreeStyler;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.NetX90ParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.wfp.WfpBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.ProtectedAreasTooltipContent;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.ProtectedFlashAreasDialog;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.WfpTemporaryMarker;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.viewers.ObservableListTreeContentProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;

/**
 * Composite that displays the evaluated flash content in a tree viewer to allow the user to verify whether the
 * correct content is selected for flashing.
 */
public class FlashContentEvaluationComposite extends Composite {
    private static final int TABLE_VIEWER_MIN_SIZE = 100;

    /**
     * Needs a content provider before any input arrives through the property listener set up at
     * the end of the constructor.
     */
    private final TreeViewer treeViewer;
    /**
     * Read only by the protected-area tooltip content and the dialog it opens.
     */
    private final DeviceBean deviceBean;
    private final NetX90ParamsBean netX90ParamsBean;

    public FlashContentEvaluationComposite(Composite parent,
            DeviceBean deviceBean,
            WfpBean wfpBean,
            NetX90ParamsBean netX90ParamsBean,
            WfpCompositeValidator validator) {
        super(parent, SWT.NONE);

        this.deviceBean = deviceBean;
        this.netX90ParamsBean = netX90ParamsBean;

        setLayout(new FillLayout());
        this.treeViewer = new TreeViewer(this, SWT.V_SCROLL | SWT.BORDER);
        Tree tree = treeViewer.getTree();
        tree.setLinesVisible(true);

        // The factory supplies the observable children of each element and the advisor answers
        // parent and has-children queries, so the tree follows changes in those lists.
        ObservableListTreeContentProvider<? extends BaseWfpItem> ocp = new ObservableListTreeContentProvider<BaseWfpItem>(new WfpTreeFactoryImpl(), new WfpTreeStructureAdvisorImpl());
        treeViewer.setContentProvider(ocp);
        // -1 is AbstractTreeViewer.ALL_LEVELS, so every level is expanded whenever a new input is
        // set.
        treeViewer.setAutoExpandLevel(-1);

        ColumnLabelProvider labelProvider = new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                BaseWfpItem item = (BaseWfpItem) element;
                return item.getDisplayName();
            }

            @Override
            public Image getImage(Object element) {
                BaseWfpItem item = (BaseWfpItem) element;
                return item.getIcon();
            }

            @Override
            public String getToolTipText(Object element) {
                // Returning null suppresses the tooltip, so only flash operations can show one.
                if (!(element instanceof WfpBaseFlashOperation operation)) {
                    return null;
                }

                // Operations without markers get no tooltip either, so
                // createViewerToolTipContentArea only ever sees marked flash operations, which its
                // cast depends on.
                if (operation.getMarkers()
                    .isEmpty()) {
                    return null;
                }

                // Only ERROR and WARNING statuses are kept. For example, ERROR "A" with INFO "B"
                // gives "A", and ERROR "A" with WARNING "B" gives "A\nB".
                List<IStatus> validationStatus = operation.getValidationStatuses();
                List<String> messages = validationStatus.stream()
                    .filter(s -> s.getSeverity() == IStatus.ERROR || s.getSeverity() == IStatus.WARNING)
                    .map(IStatus::getMessage)
                    .collect(Collectors.toList());

                if (!messages.isEmpty()) {
                    return String.join("\n", messages);
                }

                // Empty rather than null keeps the tooltip for marked operations with no error or
                // warning status, so protected-area content can still appear; the content area
                // then adds no text label.
                return "";
            }
        };

        // NO_RECREATE keeps the same tooltip open while the pointer stays in the area that
        // triggered it.
        CustomColumnViewerToolTipSupport customColumnViewerToolTipSupport = new CustomColumnViewerToolTipSupport(treeViewer, ToolTip.NO_RECREATE);
        // The tooltip stays open on mouse down, so the controls inside the protected-area content
        // can be clicked.
        customColumnViewerToolTipSupport.setHideOnMouseDown(false);

        ILabelDecorator decorator = PlatformUI.getWorkbench()
            .getDecoratorManager()
            .getLabelDecorator();

        DecoratingStyledCellLabelProvider decoratingStyledCellLabelProvider = new DecoratingStyledCellLabelProvider(new StyledLabelProviderAdapter(labelProvider) {

            @Override
            public StyledString getStyledText(Object element) {
                StyledString ss = super.getStyledText(element);
                // Only the plain string of the base label is passed on, so WfpContentTreeStyler
                // decides all styling from that text and the element.
                return WfpContentTreeStyler.getStyledText(ss.getString(), element);
            }
        }, decorator, null);

        treeViewer.setLabelProvider(decoratingStyledCellLabelProvider);

        // Each new evaluated target replaces the whole input, and expandAll opens every level of
        // the new tree.
        wfpBean.addPropertyChangeListener("wfpEvaluatedTarget", e -> {
            treeViewer.setInput(e.getNewValue());
            treeViewer.expandAll();
        });
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        Point computeSize = super.computeSize(wHint, hHint, changed);
        // For example, a computed height of 60 becomes 100, while larger heights pass through
        // unchanged.
        if (computeSize.y < TABLE_VIEWER_MIN_SIZE) {
            computeSize.y = TABLE_VIEWER_MIN_SIZE;
        }
        return computeSize;
    }

    private class CustomColumnViewerToolTipSupport extends ColumnViewerToolTipSupport {

        protected CustomColumnViewerToolTipSupport(ColumnViewer viewer, int style) {
            // The false argument turns off manual activation, so tooltips appear on hover.
            super(viewer, style, false);
        }

        @Override
        protected Composite createViewerToolTipContentArea(Event event, ViewerCell cell, Composite parent) {
            // Valid only because getToolTipText returns null for anything other than a flash
            // operation with markers.
            WfpBaseFlashOperation operation = (WfpBaseFlashOperation) cell.getElement();
            WfpFlash flash = operation.getWfpFlash();
            boolean hasProtectedAreaMarkers = operation.getMarkers()
                .stream()
                .anyMatch(m -> {
                    // Assumes every marker on an operation is a WfpTemporaryMarker; anyMatch stops
                    // at the first marker with the protected-area property name.
                    WfpTemporaryMarker marker = (WfpTemporaryMarker) m;
                    return "PROTECTED_FLASH_AREA_VALIDATION_PROP_NAME".equals(marker.getPropertyName());
                });

            Composite container = new Composite(parent, SWT.NONE);
            // Leaves a vertical gap of 10 between the message label and the protected-area
            // section.
            container.setLayout(GridLayoutFactory.fillDefaults()
                .spacing(0, 10)
                .create());

            // Returns the text from getToolTipText; an empty result means there is nothing to
            // list, so no label is created.
            String tooltipText = getText(event);
            if (!tooltipText.isEmpty()) {
                Composite wrapper = new Composite(container, SWT.NONE);
                wrapper.setLayoutData(GridDataFactory.fillDefaults()
                    .grab(true, false)
                    .create());
                wrapper.setLayout(new FillLayout());

                // Reuses the style the tooltip support computes for this cell.
                CLabel label = new CLabel(wrapper, getStyle(event));
                label.setText(tooltipText);
            }

            if (hasProtectedAreaMarkers) {
                Composite wrapper = new Composite(container, SWT.NONE);
                wrapper.setLayoutData(GridDataFactory.fillDefaults()
                    .grab(true, true)
                    .create());

                // The method references postpone reading offsets, size and flash interface until
                // the content needs them. The callback hides the tooltip and then opens the dialog
                // without blocking, so the handler returns at once.
                ProtectedAreasTooltipContent content = new ProtectedAreasTooltipContent(deviceBean,
                        operation::getStartOffset,
                        operation::getEndOffset,
                        operation::getSize,
                        flash::getFlashInterface,
                        false,
                        () -> {
                            hide();
                            ProtectedFlashAreasDialog dialog = new ProtectedFlashAreasDialog(FlashContentEvaluationComposite.this.getShell(), netX90ParamsBean, deviceBean);
                            dialog.setBlockOnOpen(false);
                            dialog.open();
                        });
                content.createContent(wrapper);
            }

            // Runs after all sections are built, because the recursion only reaches children that
            // exist at call time.
            fixTooltipCompositeColors(container);

            return container;
        }
    }

    /**
     * Applies the tooltip background and foreground colors to the given control and, recursively, to all of its
     * children so that nested composites match the tooltip.
     *
     * @param ctrl the control that need to be fixed
     */
    private static void fixTooltipCompositeColors(Control ctrl) {
        Display display = ctrl.getDisplay();
        ctrl.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        ctrl.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));

        if (ctrl instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                fixTooltipCompositeColors(child);
            }
        }
    }
}
