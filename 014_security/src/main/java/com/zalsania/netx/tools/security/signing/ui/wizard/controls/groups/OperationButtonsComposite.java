/*
 * Shows one button per operation (sign, verify, remove) in an equal-width row and keeps their
 * selection in step with the operation held by the shared SigningBean. Clicking a button stores
 * its operation in the bean, and a bean listener resyncs the buttons when the operation is changed
 * elsewhere. The mode decides whether the unselected buttons can be clicked.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard.controls.groups;

import com.zalsania.netx.cdt.shared.controls.NetXButton;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.security.signing.ui.wizard.Operation;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningBean;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * This class handles three buttons to select the operation to be performed - sign, verify or remove.
 *
 */
public class OperationButtonsComposite extends Composite {
	public enum Mode {
		ENABLED,
		DISABLED
	}

	private static final int BUTTON_HEIGHT = DPIUtil.scale(25);

	private final SigningBean bean;
	private final List<NetXButton> buttons;
	/**
	 * In DISABLED mode only the selected button stays enabled, so the operation cannot be switched
	 * from this row.
	 */
	private Mode mode;

	public OperationButtonsComposite(Composite parent, SigningBean bean) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutFactory
				.swtDefaults().numColumns(3).equalWidth(true)
				.create());
		this.bean = bean;
		this.mode = Mode.ENABLED;
		this.buttons = new ArrayList<>();
		buttons.add(createOperationButton(this, Operation.SIGN));
		buttons.add(createOperationButton(this, Operation.VERIFY));
		buttons.add(createOperationButton(this, Operation.REMOVE));
		updateButtonsSelection();
		this.bean.addPropertyChangeListener("operation", e -> updateButtonsSelection(), this);
	}

	private NetXButton createOperationButton(Composite parent, Operation operation) {
		NetXButton button = new NetXButton(parent, operation.getName());
		button.setLayoutData(GridDataFactory
				.fillDefaults()
				.grab(true, false)
				.hint(SWT.DEFAULT, BUTTON_HEIGHT)
				.create());
		// The button's data holds its Operation, and onOperationChanged and updateButtonsSelection
		// read it back from there.
		button.setData(operation);
		button.addListener(SWT.Selection, this::onOperationChanged);
		return button;
	}

	private void onOperationChanged(Event e) {
		NetXButton button = (NetXButton) e.widget;
		Operation operation = (Operation) button.getData();
		this.bean.setOperation(operation);
		updateButtonsSelection();
	}

	/**
	 * The bean's operation must be non-null, because equals is called on it. For example,
	 * operation VERIFY with mode DISABLED selects and enables only the VERIFY button and disables
	 * the other two.
	 */
	private void updateButtonsSelection() {
		for (NetXButton button : this.buttons) {
			button.setSelection(this.bean.getOperation().equals(button.getData()));
			button.setEnabled(this.mode == Mode.ENABLED || button.getSelection());
		}
	}

	public Mode getMode() {
		return this.mode;
	}

	/**
	 * Only the enabled state is recomputed; the selection is left as it is.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
		for (NetXButton button : this.buttons) {
			button.setEnabled(this.mode == Mode.ENABLED || button.getSelection());
		}
	}
}
