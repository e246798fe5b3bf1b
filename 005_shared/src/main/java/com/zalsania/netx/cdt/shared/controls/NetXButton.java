/*
 * Draws a flat, custom-painted button whose look depends on three pieces of state: enabled,
 * hovered and selected. Every paint fills the whole area with the background color, then draws the
 * text centered in white or, when disabled, gray. When the button is selected or hovered, it then
 * draws a bar along the bottom edge. Mouse enter and exit flip the hovered flag and repaint. A
 * mouse press sets selected and fires SWT.Selection to the button's listeners. Only setSelection
 * can clear selected again, so a group of these buttons acts like tabs when callers reset the
 * others.
 */
package com.zalsania.netx.cdt.shared.controls;

import com.zalsania.netx.cdt.shared.swt.DPIUtil;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class NetXButton extends Composite {
   
   /*-------------------------------------------------------------------------+
   |                              Global variables                            |
   +--------------------------------------------------------------------------*/   
   private static final int        WIDTH           = DPIUtil.scale(160);
   /**
    * Used by computeSize when the layout passes SWT.DEFAULT, so without hints every button gets
    * the same fixed size whatever its text length.
    */
   private static final int        HEIGHT          = DPIUtil.scale(25);
   /**
    * Height of the bar painted along the bottom edge; drawAccent paints it over the lower pixels
    * of the background.
    */
   private static final int        ACCENT_HEIGHT   = DPIUtil.scale(4);
   
   /**
    * Owned by resourceManager and released with it; the system colors below belong to the Display
    * and are never disposed here.
    */
   private Color backgroundColor;
   private Color textColor;
   private Color disabledTextColor;
   private Color accentColor;
   
   /**
    * Used only when the button is hovered and not selected; selection takes precedence in
    * drawButton.
    */
   private Color hoverAccentColor;
   
   private boolean selected;
   private boolean hovered;
 
   private final String text;
   
   private final ResourceManager resourceManager;
   /*-------------------------------------------------------------------------+
   |                             Constructor & Destructor                     |
   +--------------------------------------------------------------------------*/      
   public NetXButton(Composite parent, String text) {
      // DOUBLE_BUFFERED lets each redraw repaint the full background without visible flicker.
      super(parent, SWT.DOUBLE_BUFFERED);
      this.text = text;
      // The manager is tied to this widget, so the two colors it creates are freed when the button
      // is disposed. It must exist before initColors runs.
      resourceManager = new LocalResourceManager(JFaceResources.getResources(), this);
      initColors();
      // Only width and height of getBounds() are used; painting starts at 0,0 in the button's own
      // coordinates.
      this.addPaintListener(e -> drawButton(e.gc, getBounds(), text));
      addMouseTrackListener(new MouseTrackAdapter() {
         
         @Override
         public void mouseEnter(MouseEvent e) {
            hovered = true;
            redraw();
         }
         public void mouseExit(MouseEvent e) {
            hovered = false;
            redraw();
         }
      });
      
      addMouseListener(new MouseAdapter() {
         @Override
         public void mouseDown(MouseEvent e) {
            selected = true;
            // Listeners registered with addListener(SWT.Selection, ...) on this button receive
            // this event; it carries no extra data.
            notifyListeners(SWT.Selection, new Event());
         }
      });
   }
   
   /*-------------------------------------------------------------------------+
   |                                Overrides                                 |
   +--------------------------------------------------------------------------*/
   @Override
   public Point computeSize(int wHint, int hHint, boolean changed) {
      // A caller-supplied hint wins for each axis on its own, e.g. wHint 200 with hHint DEFAULT
      // gives 200 by HEIGHT.
      int width = wHint != SWT.DEFAULT ? wHint : WIDTH;
      int height = hHint != SWT.DEFAULT ? hHint : HEIGHT;
      return new Point(width, height);
   }
   
   @Override   
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      // Repaint so the text switches between textColor and disabledTextColor.
      redraw();
   }
   
   /*-------------------------------------------------------------------------+
   |                           Public methods                                 |
   +--------------------------------------------------------------------------*/
   public boolean getSelection() {
      return selected;
   }
   
   public void setSelection(boolean selected) {
      this.selected = selected;
      redraw();
   }

   public String getText() {
      return text;
   }
   
   /*-------------------------------------------------------------------------+
   |                          Private auxiliary methods                       |
   +--------------------------------------------------------------------------*/

   private void drawButton(GC gc,  Rectangle bounds, String text) {
      // Order matters: the text and the accent are painted on top of the background, so the accent
      // overdraws the bottom strip.
      drawRectangle(gc, bounds, backgroundColor);

      drawText(gc, bounds, text, getEnabled() ? textColor : disabledTextColor);

      if (selected) {
         drawAccent(gc, bounds, accentColor);
      } else if (hovered) {
         drawAccent(gc, bounds, hoverAccentColor);
      }
   }

   private void drawRectangle(GC gc, Rectangle bounds, Color color) {      
      gc.setBackground(color);
      gc.fillRectangle(0, 0, bounds.width, bounds.height);
   }

   private void drawText(GC gc, Rectangle bounds, String text, Color color) {
      int stringWidth  = gc.stringExtent(text).x;
      int stringHeight = gc.stringExtent(text).y;
      // Centering uses integer division; e.g. width 160 and a 50-pixel-wide string gives x = 80 -
      // 25 = 55. Text wider than the button gets a negative x and is clipped on both sides.
      int x = bounds.width / 2 - stringWidth / 2;
      int y = bounds.height / 2 - stringHeight / 2;
      gc.setForeground(color);
      gc.drawString(text, x, y);
   }
   
   private void drawAccent(GC gc, Rectangle bounds, Color color) {
      gc.setBackground(color);
      // For a 25-pixel-high button and a 4-pixel accent, the bar covers rows 21 to 24.
      gc.fillRectangle(0, bounds.height - ACCENT_HEIGHT, bounds.width, ACCENT_HEIGHT);
   }

   private void initColors() {
      backgroundColor = resourceManager.get(ColorDescriptor.createFrom(new RGB(84, 89, 93)));
      textColor = getDisplay().getSystemColor(SWT.COLOR_WHITE);
      disabledTextColor = getDisplay().getSystemColor(SWT.COLOR_GRAY);
      accentColor = resourceManager.get(ColorDescriptor.createFrom(new RGB(0xE3, 0x00, 0x1B)));
      hoverAccentColor = getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
   }
}
