/*
 * Links an item to one WFP condition and one of that condition's possible values, both chosen from
 * the conditions container. The same deletedEvent listener stays registered on whichever condition
 * and value are selected, so deleting either one deletes this item too. Each setter removes the
 * listener from the old selection, announces the change, and then adds the listener to the new
 * selection.
 */
package com.zalsania.netx.tools.flasher.model.wfp;

import com.zalsania.netx.tools.flasher.model.wfp.events.AbstractDeletableItem;
import com.zalsania.netx.tools.flasher.model.wfp.events.IWfpItemDeletedListener;

import java.util.stream.Collectors;

public class FlashOperationCondition extends AbstractDeletableItem {

    public static final String SELECTED_CONDITION_PROPERTY_NAME = "selectedCondition";
    public static final String SELECTED_VALUE_PROPERTY_NAME = "selectedValue";

    private final WfpConditions conditions;
    private WfpCondition selectedCondition;
    private WfpCondition.PossibleValue selectedValue;
    /**
     * A single shared instance, so it can be removed again from a previous selection.
     */
    private final IWfpItemDeletedListener deletedEvent = e -> this.delete();

    public FlashOperationCondition(WfpConditions conditions) {
        this.conditions = conditions;
        // Requires at least one condition with possible values, and that condition needs a
        // non-null default value; otherwise the array index or setSelectedValue fails.
        setSelectedCondition(getConditions()[0]);
        setSelectedValue(selectedCondition.getDefaultValue());
    }

    @Override
    public void delete() {
        super.delete();
        if (selectedCondition != null)
            selectedCondition.removeDeletedEvent(deletedEvent);
        if (selectedValue != null)
            selectedValue.removeDeletedEvent(deletedEvent);
    }

    public WfpCondition[] getConditions() {
        // Conditions without possible values are left out, and a new array is built on each call.
        return conditions.getWfpCondtions().stream()
                .filter(c -> !c.getPossibleValues().isEmpty())
                .collect(Collectors.toList())
                .toArray(new WfpCondition[0]);
    }

    public WfpCondition.PossibleValue[] getValues() {
        return selectedCondition.getPossibleValues().toArray(new WfpCondition.PossibleValue[0]);
    }

    public WfpCondition getSelectedCondition() {
        return selectedCondition;
    }

    /**
     * The argument must be non-null, since the listener is added to it after the event fires.
     * Changing the condition leaves selectedValue as it was.
     */
    public void setSelectedCondition(WfpCondition selectedCondition) {
        if (this.selectedCondition != null)
            this.selectedCondition.removeDeletedEvent(deletedEvent);
        WfpCondition previousCondition = this.selectedCondition;
        this.selectedCondition = selectedCondition;
        firePropertyChange(SELECTED_CONDITION_PROPERTY_NAME, previousCondition, selectedCondition);
        this.selectedCondition.addDeletedEvent(deletedEvent);
    }

    public WfpCondition.PossibleValue getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(WfpCondition.PossibleValue selectedValue) {
        if (this.selectedValue != null)
            this.selectedValue.removeDeletedEvent(deletedEvent);
        WfpCondition.PossibleValue previousValue = this.selectedValue;
        this.selectedValue = selectedValue;
        firePropertyChange(SELECTED_VALUE_PROPERTY_NAME, previousValue, selectedValue);
        this.selectedValue.addDeletedEvent(deletedEvent);
    }

}
