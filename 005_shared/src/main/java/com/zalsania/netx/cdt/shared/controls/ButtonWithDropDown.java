/*
 * Push button that paints its own label and reserves a right-hand strip, marked by a separator
 * line and a downward triangle. A left click inside that strip opens the popup menu returned by
 * getMenu. setText only stores the string for painting and sizing, and the platform context menu
 * is suppressed.
 */
package com.zalsania.netx.cdt.shared.controls;

import com.zalsania.netx.cdt.shared.swt.DPIUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

public class ButtonWithDropDown extends Button {
	/**
	 * Width of the drop-down strip, scaled for the display's DPI.
	 */
	final private static int DROP_DOWN_AREA_WIDTH = DPIUtil.scale(20);

	private final Menu menu;
	/**
	 * Kept here instead of being passed to super.setText, so only the painted label appears.
	 */
	private String text = "";

	public ButtonWithDropDown(Composite parent, int style) {
		super(parent, style);

		addPaintListener();
		addMouseDownListener();
		// Vetoing MenuDetect stops the right-click context menu, so the menu opens only through
		// the left-click handler.
		super.addListener(SWT.MenuDetect, e -> e.doit = false);

		// Parented to the shell; getMenu below returns this menu instead of the Button's own.
		menu = new Menu(getShell(), SWT.POP_UP);
	}

	private void addPaintListener() {
		super.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				drawText(e);
				drawLine(e);
				drawTriangle(e);
			}

			private void drawText(PaintEvent e) {
				Rectangle rect = getBounds();
				e.gc.setForeground(isEnabled() ?
						getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND) :
						getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY)
				);
				// Centers the text in the area left of the strip. For example, width 120, strip 20
				// and text 40 give x = 60 - 10 - 20 = 30.
				e.gc.drawText(
					text,
					rect.width / 2 - DROP_DOWN_AREA_WIDTH / 2 - e.gc.textExtent(text).x / 2,
					rect.height / 2 - e.gc.textExtent(text).y / 2,
					SWT.DRAW_TRANSPARENT
				);
			}

			private void drawLine(PaintEvent e) {
				Rectangle rect = getBounds();
				e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				e.gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				e.gc.drawLine(
					rect.width - DROP_DOWN_AREA_WIDTH,
					DPIUtil.scale(5),
					rect.width - DROP_DOWN_AREA_WIDTH,
					rect.height - DPIUtil.scale(6)
				);
			}

			private void drawTriangle(PaintEvent e) {
				Rectangle rect = getBounds();
				e.gc.setForeground(isEnabled() ?
						getDisplay().getSystemColor(SWT.COLOR_BLACK) :
						getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				e.gc.setBackground(isEnabled() ?
						getDisplay().getSystemColor(SWT.COLOR_BLACK) :
						getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));

				// At scale 1 with width 120 and strip 20, the points are (106, h/2-1), (113,
				// h/2-1) and (109, h/2+3).
				e.gc.fillPolygon(
					new int[] {
							rect.width - DROP_DOWN_AREA_WIDTH / 2 - DPIUtil.scale(4),
							rect.height / 2 - DPIUtil.scale(1),
							rect.width - DROP_DOWN_AREA_WIDTH / 2 + DPIUtil.scale(3),
							rect.height / 2 - DPIUtil.scale(1),
							rect.width - DROP_DOWN_AREA_WIDTH / 2 - DPIUtil.scale(1),
							rect.height / 2 + DPIUtil.scale(3)
					}
				);
			}
		});
	}

	@Override
	public void setText(String string) {
		text = string;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		Point size = gc.textExtent(text);
		gc.dispose();

		// Padding only for PUSH or TOGGLE styles.
		if ((getStyle() & (SWT.PUSH | SWT.TOGGLE)) != 0) {
			size.x += 12;
			size.y += 10;
		}

		int border = getBorderWidth();
		size.x += border * 2;
		size.y += border * 2;

		// Adds twice the strip width. For example, text 40x15, PUSH, no border and strip 20 give
		// 92x25.
		size.x += 2 * DROP_DOWN_AREA_WIDTH;

		// Explicit hints replace the measured size.
		if (wHint != SWT.DEFAULT) {
			size.x = wHint;
		}
		if (hHint != SWT.DEFAULT) {
			size.y = hHint;
		}

		return size;
	}

	private void addMouseDownListener() {
		super.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.button == 1 && shouldShowMenu(event.x)) {
					Button button = (Button) event.widget;
					Rectangle rect = button.getBounds();
					// After the rect offsets cancel, this is the display point just below the
					// button's bottom-left corner.
					Point point = button.toDisplay(rect.x,  rect.y + rect.height);

					getMenu().setLocation(point.x - rect.x, point.y - rect.y);
					getMenu().setVisible(true);
				}
			}

			private boolean shouldShowMenu(int x) {
				// x is relative to the button, so this tests the rightmost DROP_DOWN_AREA_WIDTH
				// pixels.
				if (x >= getBounds().width - DROP_DOWN_AREA_WIDTH) {
					return true;
				}

				return false;
			}
		});
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Repaints so the painted text and triangle pick up the enabled or disabled colors.
		redraw();
		super.setEnabled(enabled);
	}

	public Menu getMenu() {
		checkWidget();
		return menu;
	}

	@Override
	protected void checkSubclass() {
		return;
	}
}
