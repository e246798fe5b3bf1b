/*
 * Builds the context menu entries shared by the grid and tree handlers for a set of selected pin
 * sharing options, reading state from the editor controller and sending edits back to it. fillMenu
 * picks the entries in order: an MMIO selection cascade when a single option's pins carry an MMIO
 * signal, then Remove, then Properties for a single option. Each entry's listener captures the
 * selection or pin at build time and calls the controller when chosen.
 */
package com.zalsania.netx.tools.hwconfig.editor.menu;

import com.zalsania.netx.tools.hwconfig.editor.HwConfigEditorController;
import com.zalsania.netx.tools.hwconfig.model.pinning.MmioOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.MmioOptionCategory;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pin;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;
import com.zalsania.netx.tools.hwconfig.model.pinning.Signal;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public abstract class MenuHandler {
	
	protected final HwConfigEditorController controller;
	/**
	 * When true, Remove and the MMIO Selection cascade are created disabled, while Properties
	 * stays usable.
	 */
	private final boolean readonlyMode;
	
	public MenuHandler(HwConfigEditorController controller, boolean readonlyMode) {
		this.controller = controller;
		this.readonlyMode = readonlyMode;
	}
	
	protected void fillMenu(Menu menu, Collection<PinSharingOption> selected) {
		// MMIO selection if just one option is selected and this option has an MMIO signal assigned
		if (selected.size() == 1) {
			// Takes the pins of the single selected option; with several options selected this
			// block is skipped and no MMIO entry appears.
			Set<Pin> pins = selected.iterator().next().getPinAssignment().keySet();
			if (!pins.isEmpty()) {
				Signal signal = null;
				Pin pin = null;
				Iterator<Pin> it = pins.iterator();
				// Walks the pins until one has an assigned signal, so only that first signal is
				// tested for MMIO and pin is left pointing at its pin. For example, with pins A
				// (no signal), B (MMIO signal) and C in iteration order, the loop stops at B and
				// the submenu targets B.
				while (it.hasNext() && signal == null) {
					pin = it.next();
					signal = controller.getAssignedSignal(pin);
				}
				if (signal != null && signal.isMmio()) {
					createMMIOSelectionMenuEntry(menu, pin);
					new MenuItem(menu, SWT.SEPARATOR);
				}
			}
		}
		createRemoveMenuEntry(menu, selected);
		// Properties opens a single option, so it is offered only when exactly one is selected.
		if (selected.size() == 1) {
			new MenuItem(menu, SWT.SEPARATOR);
			createPropertiesMenuEntry(menu, selected);
		}
	}
	
	private void createRemoveMenuEntry(Menu menu, Collection<PinSharingOption> selected) {
		MenuItem removeItem = new MenuItem(menu, SWT.NONE);
		removeItem.setText("Remove");
		// Enabled only if the controller allows removing the whole selection and the editor is not
		// read-only.
		removeItem.setEnabled(controller.canRemove(selected) && !readonlyMode);
		removeItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				controller.unassignOptions(selected);
			}
		});
	}
	
	private void createPropertiesMenuEntry(Menu menu, Collection<PinSharingOption> selected) {
		MenuItem propertiesItem = new MenuItem(menu, SWT.NONE);
		propertiesItem.setText("Properties...");
		propertiesItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// This entry exists only for a one-element selection, so the first element is that
				// option.
				controller.openPropertiesDialog(selected.iterator().next());
			}
		});
	}
	
	private void createMMIOSelectionMenuEntry(Menu menu, Pin pin) {
		MenuItem mmioSelection = new MenuItem(menu, SWT.CASCADE);
		mmioSelection.setText("MMIO Selection");
		mmioSelection.setEnabled(!readonlyMode);
		Menu sub = new Menu(menu);
		mmioSelection.setMenu(sub);

		// One cascade per top-level category; addMmioSelectionOptions recurses into subcategories.
		for (MmioOptionCategory category: controller.getPinning().getMmioOptionCategories()) {
			addMmioSelectionOptions(category, sub, pin);
		}
		new MenuItem(sub, SWT.SEPARATOR);
		MenuItem clearMenuItem = new MenuItem(sub, SWT.NONE);
		clearMenuItem.setText("Clear");
		// Clear is enabled only when the pin already has an MMIO option.
		clearMenuItem.setEnabled(controller.getAssignedMmioOption(pin) != null);
		clearMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				controller.unassignMmioOption(pin);
			}
		});
	}
	
	/**
	 * Builds a cascade for the category, nesting its subcategories first and then its own options;
	 * any option the controller reports as assigned is shown disabled so it cannot be picked
	 * again.
	 */
	private void addMmioSelectionOptions(MmioOptionCategory category, Menu menu, Pin pin) {
		MenuItem categoryMenuItem = new MenuItem(menu, SWT.CASCADE);
		categoryMenuItem.setText(category.getName());
		Menu categoryPopupMenu = new Menu(menu);
		categoryMenuItem.setMenu(categoryPopupMenu);

		for (MmioOptionCategory subCategory: category.getCategories()) {
			addMmioSelectionOptions(subCategory, categoryPopupMenu, pin);
		}
		for (final MmioOption mmioOption: category.getOptions()) {
			MenuItem mmioOptionMenuItem = new MenuItem(categoryPopupMenu, SWT.NONE);
			mmioOptionMenuItem.setText(mmioOption.getName());
			mmioOptionMenuItem.setEnabled(!controller.isMmioOptionAssigned(mmioOption));
			mmioOptionMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					controller.assignMmioOption(pin, mmioOption);
				}
			});
		}
	}

}
