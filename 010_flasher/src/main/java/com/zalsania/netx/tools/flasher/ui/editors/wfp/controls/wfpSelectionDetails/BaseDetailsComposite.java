/*
 * Base for panels that show one WFP item and edit it through data binding. Each call to
 * updateModel drops the previous binding context and builds a new one. It lets the subclass bind
 * the item in initDatabindings, pushes the model values into the widgets, and then applies the
 * read-only flag to the whole widget tree.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpSelectionDetails;

import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public abstract class BaseDetailsComposite extends Composite{

	protected final boolean isReadOnly;
	private DataBindingContext dbc;

	public BaseDetailsComposite(Composite parent, boolean isReadOnly) {
		super(parent, SWT.NONE);
		this.isReadOnly = isReadOnly;
	}
	
	protected abstract void initDatabindings(DataBindingContext dbc,BaseWfpItem model);
	
	public final void updateModel(BaseWfpItem model) {
		// Disposing the old context unbinds the previous item, so later widget edits no longer
		// reach it.
		if(dbc != null) {
			dbc.dispose();
			dbc = null;
		}
		dbc = new DataBindingContext();
		initDatabindings(dbc,model);
		// Copies model values into the widgets right away, so the panel shows the new item without
		// waiting for a change.
		dbc.updateTargets();
		// Runs after binding on every call, so widgets the subclass made in initDatabindings are
		// covered as well.
		setEnableToChildren(this,!isReadOnly);

	}

	
	private static void setEnableToChildren(Control ctrl, boolean enabled) {
		// Text fields are made non-editable rather than disabled. Combos are Composites in SWT, so
		// they are named explicitly to get disabled along with the non-composite leaf controls.
		if(ctrl instanceof Text) {
			((Text) ctrl).setEditable(enabled);
		} else if(ctrl instanceof StyledText) {
			((StyledText) ctrl).setEditable(enabled);
		} else if(!(ctrl instanceof Composite) || ctrl instanceof CCombo || ctrl instanceof Combo )  {
			// Combining with getEnabled means a control that is already disabled stays disabled,
			// even when enabled is true.
			ctrl.setEnabled(enabled && ctrl.getEnabled());
		} 
		
		// Every Composite, combos included, is descended into so that nested panels get the same
		// treatment.
		if(ctrl instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				setEnableToChildren(child, enabled);
			}
		}
	}
	

}
