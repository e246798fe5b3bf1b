/*
 * Scrolls a scrolled composite by whole vertical scroll-bar increments.
 */
package com.zalsania.netx.cdt.shared.swt;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;

public class ScrollUtil {

	public static void scrollVertically(ScrolledComposite scrolledComposite, int steps) {
		Point origin = scrolledComposite.getOrigin();
		int stepSize = scrolledComposite.getVerticalBar().getIncrement();
		// Positive steps move the origin up, so 2 steps with an increment of 5 subtract 10 from y.
		scrolledComposite.setOrigin(origin.x, origin.y - steps * stepSize);
	}
}
