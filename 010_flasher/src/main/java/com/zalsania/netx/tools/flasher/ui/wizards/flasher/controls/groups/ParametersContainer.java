/*
 * Keeps one ParametersGroup per OperationParamsBean of a MultiFilesBean inside a
 * ScrolledComposite. The groups are first built from the current list. After that, list-change
 * events add groups or dispose them, using a bean-to-group map. A group's close event only asks
 * the model to remove its bean; the list change then disposes the group. Changes to "operation"
 * relabel the groups and refresh the scroll height. Combos pass wheel events on to scroll the
 * container.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.groups;

import com.zalsania.netx.cdt.shared.swt.ScrollUtil;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesOperation;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.OperationParamsBean;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.ListChangeEvent;
import org.eclipse.core.databinding.observable.list.ListDiffVisitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Container for the {@link ParametersGroup}s.
 *
 */
public class ParametersContainer extends Composite implements IListChangeListener<OperationParamsBean> {
    private final ScrolledComposite parent;
    private final FlashWizard wizard;
    private final MultiFilesBean multiFilesBean;
    /**
     * Lets removeParams find the group built for a removed bean.
     */
    private final Map<OperationParamsBean, Composite> params = new HashMap<>();

    public ParametersContainer(ScrolledComposite parent, FlashWizard wizard, MultiFilesBean wizardBean) {
        super(parent, SWT.NONE);

        // Adds a 5-pixel bottom margin below the last group.
        setLayout(GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 0, 5).create());

        this.parent = parent;
        this.wizard = wizard;
        this.multiFilesBean = wizardBean;

        for (OperationParamsBean paramsBean : wizardBean.getOperationParams()) {
            addParams(paramsBean);
        }

        // Registered after the initial loop, so existing beans are not added twice.
        multiFilesBean.getOperationParamsObservableList().addListChangeListener(this);
        multiFilesBean.addPropertyChangeListener("operation", this::handleOperationChanged, this);

        initLayout();
    }

    @Override
    public void handleListChange(ListChangeEvent<? extends OperationParamsBean> event) {
        event.diff.accept(new ListDiffVisitor<OperationParamsBean>() {
            @Override
            public void handleAdd(int index, OperationParamsBean element) {
                addParams(element);
            }

            @Override
            public void handleRemove(int index, OperationParamsBean element) {
                removeParams(element);
            }
        });
        // Runs once after all adds and removes of the diff, so the scroll height fits the final
        // set of groups.
        resetLayout();
    }

    private void handleOperationChanged(PropertyChangeEvent e) {
        resetLayout();
    }

    private void addParams(OperationParamsBean paramsBean) {
        ParametersGroup parametersGroup = new ParametersGroup(this, wizard, paramsBean);
        parametersGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        // Does not dispose the group here; removeParams does that when the list change arrives.
        parametersGroup.addListener(SWT.Close, e -> multiFilesBean.removeOperationParams(paramsBean));
        multiFilesBean.addPropertyChangeListener("operation",
                e -> parametersGroup.setText(getGroupLabel(multiFilesBean.getOperation())),
                parametersGroup);
        this.params.put(paramsBean, parametersGroup);
        // Runs after the group is built, so its combos already exist to receive the listener.
        addMouseWheelListenerRecursive(parametersGroup);
    }

    private String getGroupLabel(MultiFilesOperation operation) {
        return String.format("%s Parameters", operation.getName());
    }

    private void removeParams(OperationParamsBean paramsBean) {
        // The bean must have been added through addParams, or the lookup finds no group.
        this.params.get(paramsBean).dispose();
        this.params.remove(paramsBean);
    }

    private void initLayout() {
        // Sets both minimum width and height once; resetLayout later updates only the height.
        parent.setMinSize(computeSize(SWT.DEFAULT, SWT.DEFAULT));
        layout(true);
    }

    private void resetLayout() {
        parent.setMinHeight(computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        layout(true);
    }

    /**
     * Adds mouse wheel listeners to all combo boxes within the {@code control}.
     *
     * <p>A mouse wheel event over a combo box is cancelled for the combo and
     * scrolls the surrounding scrolled composite vertically instead.</p>
     */
    private void addMouseWheelListenerRecursive(Control control) {
        if (control instanceof Combo) {
            control.addListener(SWT.MouseWheel, e -> {
                // Cancelling the event keeps the combo from changing its selection; the wheel
                // count scrolls the container instead.
                e.doit = false;
                ScrollUtil.scrollVertically(parent, e.count);
            });
        }
        if (control instanceof Composite) {
            // Recurses into every child so nested combos are reached too.
            for (Control child : ((Composite) control).getChildren()) {
                addMouseWheelListenerRecursive(child);
            }
        }
    }
}
