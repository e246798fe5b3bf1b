/*
 * A submenu of five NumberFormatAction items, for codes 0 to 4, all bound to the data model of the
 * same view. Code 5 (string) is not added. setEnabled applies one flag to all five items at once.
 */
package com.zalsania.netx.cdt.debug.liveexpressions.actions;

import com.zalsania.netx.cdt.debug.liveexpressions.ILiveExpressionsView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;

public class NumberFormatMenu extends MenuManager {

	public final static String NUMBER_FORMAT_MENU_LABEL = Messages.NumberFormatMenu_numberFormat;
	public final static String NUMBER_FORMAT_MENU_ID = "number_format_menu_id"; //$NON-NLS-1$
	
	/**
	 * The actions are kept as fields so that setEnabled can reach each of them after construction.
	 */
	private Action actionDef;
	private Action actionHex;
	private Action actionDec;
	private Action actionOct;
	private Action actionBin;
	
	public NumberFormatMenu(ILiveExpressionsView view) {
		super(NUMBER_FORMAT_MENU_LABEL, NUMBER_FORMAT_MENU_ID);
		// Each action reads the model's current format when it is built, so the initial check
		// marks match the format at the time the menu is created.
		actionDef = new NumberFormatAction(0, view.getDataModel());
		actionHex = new NumberFormatAction(1, view.getDataModel());
		actionDec = new NumberFormatAction(2, view.getDataModel());
		actionOct = new NumberFormatAction(3, view.getDataModel());
		actionBin = new NumberFormatAction(4, view.getDataModel());		
		add(actionDef);
		add(actionHex);
		add(actionDec);
		add(actionOct);
		add(actionBin);
	}
	
	/**
	 * Passes the flag to each format action, one by one.
	 */
	public void setEnabled(boolean enabled) {
		actionDef.setEnabled(enabled);
		actionHex.setEnabled(enabled);
		actionDec.setEnabled(enabled);
		actionOct.setEnabled(enabled);
		actionBin.setEnabled(enabled);
	}
}
