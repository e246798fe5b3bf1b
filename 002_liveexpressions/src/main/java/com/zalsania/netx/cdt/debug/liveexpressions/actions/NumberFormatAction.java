/*
 * A check-box menu item for one fixed number-format code. The constructor picks its label from the
 * code and checks it when the shared LiveExpressions model already uses that code. Running it
 * stores the code in the model.
 */
package com.zalsania.netx.cdt.debug.liveexpressions.actions;

import com.zalsania.netx.cdt.debug.liveexpressions.LiveExpressions;

import org.eclipse.jface.action.Action;

public class NumberFormatAction extends Action {

	public final static String FORMAT_DEFAULT_LABEL = Messages.NumberFormatAction_default;
	public final static String FORMAT_HEX_LABEL = Messages.NumberFormatAction_hex;
	public final static String FORMAT_DEC_LABEL = Messages.NumberFormatAction_decimal;
	public final static String FORMAT_OCTAL_LABEL = Messages.NumberFormatAction_octal;
	public final static String FORMAT_BINARY_LABEL = Messages.NumberFormatAction_binary;
	public final static String FORMAT_STRING_LABEL = Messages.NumberFormatAction_string;
	
	/**
	 * The format code that this action applies, numbered as in the switch below.
	 */
	private final int type;
	private final LiveExpressions expressions;
	
	public NumberFormatAction(int type, LiveExpressions expressions) {
		// AS_CHECK_BOX makes the item a toggle. Its text starts empty and is set by the switch, so
		// a code outside 0 to 5 keeps the empty label.
		super("", Action.AS_CHECK_BOX); //$NON-NLS-1$
		this.type = type;
		this.expressions = expressions;
		// type: 0 default, 1 hex, 2 decimal, 3 octal, 4 binary, 5 string
		switch (type) {
		case 0:
			setText(FORMAT_DEFAULT_LABEL);
			break;
		case 1:
			setText(FORMAT_HEX_LABEL);
			break;
		case 2:
			setText(FORMAT_DEC_LABEL);
			break;
		case 3:
			setText(FORMAT_OCTAL_LABEL);
			break;
		case 4:
			setText(FORMAT_BINARY_LABEL);
			break;
		case 5:
			setText(FORMAT_STRING_LABEL);
			break;
		}
		// The check mark only reflects the model at construction time. For example, if the model
		// format is 1, only the hex item starts checked.
		setChecked(expressions.getNumberFormat() == type);
	}
	
	@Override
	public void run() {
		// The model is updated before the inherited run is called.
		expressions.setNumberFormat(type);
		super.run();
	}
}
