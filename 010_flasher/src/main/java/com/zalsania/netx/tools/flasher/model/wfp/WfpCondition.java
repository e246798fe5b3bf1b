/*
 * A named condition inside a WfpConditions container, holding an observable list of possible
 * values and an optional default value. The list is registered with itemRemovedListener so that
 * values removed from it are deleted. Deleting the condition clears the list, unregisters it, and
 * takes the condition out of its container.
 */
package com.zalsania.netx.tools.flasher.model.wfp;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.model.wfp.events.AbstractDeletableItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.list.WritableList;

public class WfpCondition extends BaseWfpItem {

    public static final String DEFAULT_VALUE_PROPERTY_NAME = "defaultValue";

    /**
     * A WritableList, so data binding and the removal listener can observe changes.
     */
    private final List<PossibleValue> possibleValues = new WritableList<PossibleValue>(new ArrayList<PossibleValue>(),
            PossibleValue.class);
    private final WfpConditions wfpConditions;

    /**
     * Not checked against possibleValues, and may be null until set.
     */
    private PossibleValue defaultValue;

    public WfpCondition(WfpConditions wfpCondtions, String name) {
        // For conditions made without a source position; location stays null.
        this(null, wfpCondtions, name);
    }

    public WfpCondition(Location location, WfpConditions wfpCondtions, String name) {
        super(location, FlashPlugin.getImage("icons/condition.gif"));
        this.wfpConditions = wfpCondtions;
        this.setDisplayName(name);
        this.itemRemovedListener.addCollection(possibleValues);
    }

    @Override
    public void delete() {
        super.delete();
        // Cleared while still registered, so the listener sees each removed value before the list
        // is unregistered.
        possibleValues.clear();
        itemRemovedListener.removeCollection(possibleValues);
        wfpConditions.getWfpCondtions().remove(this);
    }

    public List<PossibleValue> getPossibleValues() {
        return possibleValues;
    }

    public PossibleValue getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(PossibleValue defaultValue) {
        PossibleValue previousDefaultValue = this.defaultValue;
        this.defaultValue = defaultValue;
        firePropertyChange(DEFAULT_VALUE_PROPERTY_NAME, previousDefaultValue, defaultValue);
    }

    public WfpConditions getWfpConditions() {
        return wfpConditions;
    }

    public static class PossibleValue extends AbstractDeletableItem {

        public static final String VALUE_PROPERTY_NAME = "value";

        private String value;

        /**
         * Leaves value null until setValue is called.
         */
        public PossibleValue() {
        }

        public PossibleValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            String previousValue = this.value;
            this.value = value;
            firePropertyChange(VALUE_PROPERTY_NAME, previousValue, value);
        }

    }

}
