/*
 * Shows the conditions of a flash operation as a two-column table, with the condition's display
 * name in one column and its selected value in the other. The Value column is edited through
 * ConditionComboEditingSupport, and a value equal to the condition's default gets an italic,
 * qualifier-colored "(Default)" suffix. The input list goes to an ObservableListContentProvider,
 * which treats it as an observable list, so the rows follow changes to it. For sizing, the custom
 * column layout reports the offered width hint as its width, and computeSize raises the height to
 * at least 100.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.wfp;

import com.zalsania.netx.tools.flasher.model.wfp.FlashOperationCondition;
import com.zalsania.netx.tools.flasher.ui.shared.CustomStyler;

import java.util.List;

import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * {@link Composite} that displays the {@link FlashOperationCondition}s of a flash operation in a table.
 */
public class FlashConditionsTableViewer extends Composite {
    /**
     * Minimum height in pixels that computeSize reports for this composite.
     */
    private static final int TABLE_VIEWER_MIN_SIZE = 100;

    private final TableViewer tableViewer;

    public FlashConditionsTableViewer(Composite parent, List<FlashOperationCondition> input) {
        super(parent, SWT.NONE);

        CustomTableColumnLayout tableLayout = new CustomTableColumnLayout();
        setLayout(tableLayout);
        this.tableViewer = new TableViewer(this, SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        tableViewer.getTable().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        TableViewerColumn colName = new TableViewerColumn(tableViewer, SWT.NONE);
        colName.getColumn().setText("Name");
        // Initial width only; the ColumnWeightData assigned further down decides the width once
        // the layout runs.
        colName.getColumn().setWidth(200);
        colName.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                // The name comes from the entry's selected condition, not from the entry itself.
                return ((FlashOperationCondition) element).getSelectedCondition().getDisplayName();
            }
        });

        TableViewerColumn colValue = new TableViewerColumn(tableViewer, SWT.NONE);
        colValue.getColumn().setText("Value");
        colValue.getColumn().setWidth(200);
        colValue.setEditingSupport(new ConditionComboEditingSupport(tableViewer));
        // The decorating provider gets no decorator and no context, so only the styled text from
        // getStyledText is drawn.
        colValue.setLabelProvider(new DecoratingStyledCellLabelProvider(new StyledLabelProviderAdapter(new ColumnLabelProvider()) {

            @Override
            public StyledString getStyledText(Object element) {
                FlashOperationCondition entry = (FlashOperationCondition) element;
                StyledString styledString = new StyledString(entry.getSelectedValue().getValue());

                // For example, "Enabled" becomes "Enabled (Default)". The start is 8 and the
                // styled length is 17 - 8 = 9, so only the suffix is italic and colored.
                if (entry.getSelectedCondition().getDefaultValue().equals(entry.getSelectedValue())) {
                    String text = String.format("%s %s", styledString.getString(), "(Default)");
                    int start = text.indexOf("(Default)");
                    styledString = new StyledString(text);
                    CustomStyler italic = new CustomStyler();
                    italic.setFont(CustomStyler.ITALIC_FONT);
                    italic.setForegroundColor(CustomStyler.QUALIFIER_COLOR);
                    styledString.setStyle(start, text.length() - start, italic);
                }

                return styledString;
            }
        }, null, null));

        Table table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // Equal weights of 10 and 10 split the available width evenly between the two columns.
        tableLayout.setColumnData(colName.getColumn(), new ColumnWeightData(10));
        tableLayout.setColumnData(colValue.getColumn(), new ColumnWeightData(10));

        // The content provider is set before the input, so setInput goes through the
        // observable-list provider.
        tableViewer.setContentProvider(new ObservableListContentProvider());
        tableViewer.setInput(input);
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

    private class CustomTableColumnLayout extends TableColumnLayout {

        @Override
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
            Point point = super.computeSize(composite, wHint, hHint, flushCache);

            // The width is whatever hint the caller passes, SWT.DEFAULT included, so the table
            // takes the width it is offered rather than the columns' preferred total.
            return new Point(wHint, point.y);
        }
    }

}
