/*
 * Draws a bordered group box with a filled title bar, a title string and an optional close image,
 * all painted by hand on a plain composite. getClientArea and computeTrim reserve the one-pixel
 * border and the bar, so child controls are laid out below the bar. Mouse listeners track whether
 * the pointer is over the close image. They swap its image with a redraw of just that rectangle
 * and fire SWT.Close on a click there. paintGroup compares the repaint region with the button and
 * title rectangles to repaint only what changed.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.groups;

import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.flasher.FlashPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * This group differs from default eclipse (SWT) group primarily in the border
 * color. Also, it allows for displaying a small close image on the top side of
 * the group box.
 *
 */
public class NetXGroup extends Composite {
    private static final Color BORDER_COLOR = FlashPlugin.getColor(new RGB(220, 220, 220));
    private static final Image CLOSE_IMAGE = FlashPlugin.getImage("icons/close.png");
    private static final Image CLOSE_HOVER_IMAGE = FlashPlugin.getImage("icons/close_hover.png");

    private static final int BORDER_SIZE = 1;
    private static final int TITLE_X = BORDER_SIZE + 3;
    /**
     * The extra 18 moves the title past the 16-pixel close image: the image spans x 4 to 20 and
     * the title starts at 22.
     */
    private static final int TITLE_CLOSE_X = BORDER_SIZE + 3 + 18;
    private static final int TITLE_Y = BORDER_SIZE + 2;

    private static final int BAR_HEIGHT = DPIUtil.scale(21);

    /**
     * y is half the bar height minus half the 16-pixel image height, which centres the image
     * vertically in the bar.
     */
    private static final Rectangle IMAGE_RECT = new Rectangle(BORDER_SIZE + 3,
            BAR_HEIGHT / 2 - 8, 16, 16);

    private static final int TITLE_WIDTH = DPIUtil.scale(100);
    /**
     * The title region runs from TITLE_Y to the bottom of the bar.
     */
    private static final int TITLE_HEIGHT = BAR_HEIGHT - TITLE_Y;

    private final boolean showClose;
    private String title;
    private String toolTipText = "Close";
    /**
     * Chooses which close image paintCloseButton draws; only paintButtonHovered changes it.
     */
    private boolean hovered;

    /**
     *
     * @param parent the parent component
     * @param style  the style for the newly created group. SWT.CLOSE could be used
     *               if the close button should be visible as the title button
     * @param title the title for the newly created group.
     */
    public NetXGroup(Composite parent, int style, String title) {
        // Only the SWT.CLOSE bit of style is read; the superclass always gets SWT.NONE.
        super(parent, SWT.NONE);
        this.showClose = (style & SWT.CLOSE) != 0;
        this.title = title;
        addPaintListener(this::paintGroup);
        if (showClose) {
            addMouseMoveListener(this::paintButtonHovered);
            addMouseTrackListener(new MouseTrackAdapter() {
                @Override
                public void mouseHover(MouseEvent e) {
                    // The tooltip is set only while hovering over the close image and is cleared
                    // elsewhere, so the rest of the group shows none.
                    if (IMAGE_RECT.contains(e.x, e.y)) {
                        setToolTipText(toolTipText);
                    } else {
                        setToolTipText(null);
                    }
                }
            });
        }
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                if (IMAGE_RECT.contains(e.x, e.y)) {
                    notifyListeners(SWT.Close, new Event());
                }
            }
        });
    }

    public void setText(String title) {
        this.title = title;
        if (showClose) {
            // Redraws exactly the title rectangle that paintGroup recognises, so only the title is
            // repainted.
            redraw(TITLE_CLOSE_X, TITLE_Y, TITLE_WIDTH, TITLE_HEIGHT, false);
        } else {
            redraw(TITLE_X, TITLE_Y, TITLE_WIDTH, TITLE_HEIGHT, false);
        }
    }

    public void setCloseButtonToolTipText(String text) {
        // Takes effect at the next hover over the close image.
        toolTipText = text;
    }

    @Override
    public Rectangle getClientArea() {
        // For a 200x150 group, children get x=1, y=1+BAR_HEIGHT, width 198 and height
        // 148-BAR_HEIGHT.
        Rectangle clientArea = super.getClientArea();
        clientArea.x = BORDER_SIZE;
        clientArea.y = BORDER_SIZE + BAR_HEIGHT;
        clientArea.width -= 2 * BORDER_SIZE;
        clientArea.height -= 2 * BORDER_SIZE + BAR_HEIGHT;
        return clientArea;
    }

    @Override
    public Rectangle computeTrim(int x, int y, int width, int height) {
        // Inverse of getClientArea: it grows a requested client size by the border and the bar, so
        // layouts compute the full group size.
        Rectangle trim = super.computeTrim(x, y, width, height);
        trim.x -= BORDER_SIZE;
        trim.y -= BORDER_SIZE + BAR_HEIGHT;
        trim.width += 2 * BORDER_SIZE;
        trim.height += 2 * BORDER_SIZE + BAR_HEIGHT;
        return trim;
    }

    private void paintGroup(PaintEvent e) {
        // The bar is refilled first for every region, because both the title and the image are
        // drawn over it.
        paintBar(e);
        if (showClose
                && e.x == IMAGE_RECT.x && e.y == IMAGE_RECT.y
                && e.width == IMAGE_RECT.width && e.height == IMAGE_RECT.height) {
            // A region equal to IMAGE_RECT comes from paintButtonHovered, so only the button needs
            // repainting.
            paintCloseButton(e);
        } else if (!(((e.x != TITLE_X && e.x != TITLE_CLOSE_X) || e.y != TITLE_Y
                || e.width != TITLE_WIDTH || e.height != TITLE_HEIGHT))) {
            // Matches the region setText redraws, at either title x and the fixed title size.
            paintTitle(e);
        } else {
            // Any other region, such as a resize or expose, repaints every part.
            if (showClose) {
                paintCloseButton(e);
            }
            paintTitle(e);
            paintBorder(e);
        }
    }

    private void paintBar(PaintEvent e) {
        e.gc.setBackground(BORDER_COLOR);
        e.gc.fillRectangle(0, 0, getBounds().width, BAR_HEIGHT);
    }

    private void paintBorder(PaintEvent e) {
        e.gc.setForeground(BORDER_COLOR);
        // The -1 keeps the right and bottom edges inside the control, since SWT outlines width+1
        // pixels.
        e.gc.drawRectangle(0, BAR_HEIGHT, getBounds().width - 1,
                getBounds().height - BAR_HEIGHT - 1);
    }

    private void paintCloseButton(PaintEvent e) {
        if (hovered) {
            e.gc.drawImage(CLOSE_HOVER_IMAGE, IMAGE_RECT.x, IMAGE_RECT.y);
        } else {
            e.gc.drawImage(CLOSE_IMAGE, IMAGE_RECT.x, IMAGE_RECT.y);
        }
    }

    private void paintTitle(PaintEvent e) {
        if (showClose) {
            // The transparent flag lets the bar colour show behind the text.
            e.gc.drawString(title, TITLE_CLOSE_X, TITLE_Y, true);
        } else {
            e.gc.drawString(title, TITLE_X, TITLE_Y, true);
        }
    }

    private void paintButtonHovered(MouseEvent e) {
        boolean isButtonHovered = IMAGE_RECT.contains(e.x, e.y);
        // Redraws only when the hover state flips, not on every mouse move.
        if (hovered == isButtonHovered) {
            return;
        }
        hovered = isButtonHovered;
        // This region matches IMAGE_RECT exactly, so paintGroup takes its button-only branch.
        redraw(IMAGE_RECT.x, IMAGE_RECT.y, IMAGE_RECT.width, IMAGE_RECT.height, false);
    }
}
