/*
 * Shows a borderless tool shell with a drawn arrow that points at a decoration next to a control,
 * holding either a read-only wrapped text box or content built by an IRichStatus. Callers call one
 * of the initialize methods, then setLocationAndSize to shape and place the shell, then
 * setVisible. A static list of visible tooltips ensures that showing one hides all others. Hiding
 * is deferred while the mouse is near the shell or focus is inside it. Focus listeners are
 * attached to every child on show and detached on hide. Disposing the shell runs the cleanup of
 * the region, the rich status and the listeners.
 */
package com.zalsania.netx.cdt.shared.controls.decoration;

import com.zalsania.netx.cdt.shared.databinding.validation.IRichStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * CC DecorationToolTip
 * 
 *
 */
public class DecorationToolTip {

   /*-------------------------------------------------------------------------+
   |                               Type definitions                           |
   +--------------------------------------------------------------------------*/

   /**
    * CC ValidationShellComposite
    * 
    */
   public class ValidationShellComposite extends Composite {

      /**
       * An inner class, so it reads the enclosing tooltip's shellComposite rather than its own
       * state.
       */
      public ValidationShellComposite(Composite parent, int style) {
         super(parent, style);
      }

      public String getValidationText() {
         // Returns the texts of all text-bearing controls inside the tooltip, one per line.
         return getDescriptionFromChildControls();
      }


   }


   /*-------------------------------------------------------------------------+
   |                              Global variables                            |
   +--------------------------------------------------------------------------*/
   private static final List<DecorationToolTip>    VISIBLE_TOOLTIPS              = new ArrayList<>();
   /**
    * Shared by all instances; decides whether the border outline is painted.
    */
   private static boolean                          MAC                           = Util.isMac();
   private static final String                     EMPTY                         = "";                                              //$NON-NLS-1$
   /**
    * Pixels of tolerance around the shell inside which the cursor still counts as near and keeps
    * the tooltip open.
    */
   private static final int                        TOOLTIP_HOVER_HIDE_OFFSET     = 5;


   /** The hover arrow offset. */
   private int hoverArrowOffset = 10;

   /** The hover arrow width. */
   private int hoverArrowWidth = 8;

   /** The hover arrow height. */
   private int hoverArrowHeight = 10;

   /**
    * Padding on each side between the shell edge and the content composite. getExtent adds it
    * twice per axis.
    */
   private int hoverMargin = 1;

   /** The hover shell. */
   private Shell hoverShell;

   /** The text box. */
   private StyledText textBox;

   /** The region. */
   private Region region;

   /** The arrow on left. */
   private boolean arrowOnLeft = true;

   /** The auto arrow position. */
   private boolean autoArrowPosition = true;

   /** The Validation Description. */
   private ValidationShellComposite shellComposite;

   /**
    * The decorated control; its parent's coordinates are the frame for the decoration rectangle
    * passed to setLocationAndSize.
    */
   private final Control           control;

   /** The focus */
   private final FocusAdapter                      focusListener;
   /**
    * Attached to the shell so that Escape closes the tooltip.
    */
   private final TraverseListener                  traverseListener;
   private final PaintListener                     paintListener;

   /**
    * Stays null in plain-text mode, where hideToolTip resets textBox instead.
    */
   private IRichStatus richStatus;

   /**
    * Holds the most recently requested state; the delayed recheck in setVisible reads it, so a
    * later call overrides a pending hide.
    */
   private volatile boolean visible = false;

   /*-------------------------------------------------------------------------+
   |                             Constructor & Destructor                     |
   +--------------------------------------------------------------------------*/
   DecorationToolTip(Shell parent, Control control) {
      this.control = control;
      Display display = parent.getDisplay();

      // NO_FOCUS keeps showing the tooltip from taking focus from the edited control; NO_TRIM
      // removes the title bar so the region alone gives the shape.
      hoverShell = new Shell(parent, SWT.NO_FOCUS | SWT.NO_TRIM | SWT.TOOL);

      hoverShell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
      hoverShell.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
      hoverShell.setText("Validation_ToolTip_Dialog"); //$NON-NLS-1$
      hoverShell.addDisposeListener(new DisposeListener() {

         @Override
         public void widgetDisposed(DisposeEvent e) {
            onShellDispose();
         }
      });

      GridLayout gridLayout = new GridLayout();
      gridLayout.marginRight = hoverMargin;
      gridLayout.marginLeft = hoverMargin;
      gridLayout.marginTop = hoverMargin;
      // The bottom margin reserves hoverArrowHeight pixels under the content for the arrow that
      // getPolygon draws there.
      gridLayout.marginBottom = hoverArrowHeight;
      // Zeroed so that only the per-side margins set above apply.
      gridLayout.marginHeight = 0;
      gridLayout.marginWidth = 0;
      hoverShell.setLayout(gridLayout);

      shellComposite = new ValidationShellComposite(hoverShell, SWT.NONE);
      shellComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      shellComposite.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
      shellComposite.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
      GridLayout compositeLayout = new GridLayout();
      compositeLayout.marginHeight = 5;
      compositeLayout.marginWidth = 5;
      compositeLayout.horizontalSpacing = 5;
      compositeLayout.verticalSpacing = 5;
      shellComposite.setLayout(compositeLayout);

      paintListener = new PaintListener() {
         @Override
         public void paintControl(PaintEvent pe) {
            if (!MAC) {
               // Passing true draws the outline one pixel inside the region edge; with the
               // region's own outline the line would fall outside the clipped shape.
               pe.gc.drawPolygon(getPolygon(true));
            }
         }
      };

      focusListener = new FocusAdapter() {
         
         @Override
         public void focusLost(FocusEvent e) {
            // Deferred so that focus has already moved to its new owner before isTooltipFocused is
            // checked; moving between the tooltip's own children does not hide it.
            e.display.asyncExec(() -> {
              if (!hoverShell.isDisposed() && !isTooltipFocused()) {
                 hideToolTip();
              }
           });
        }
      };

      traverseListener = new TraverseListener() {
         @Override
         public void keyTraversed(TraverseEvent e) {
            if (e.detail == SWT.TRAVERSE_ESCAPE) {
               // Cancels the default Escape traversal so only the tooltip hides.
               e.doit = false;
               hideToolTip();
            }
         }
      };

      hoverShell.addPaintListener(paintListener);
      hoverShell.addTraverseListener(traverseListener);

   }

   /*-------------------------------------------------------------------------+
   |                           Public methods                                 |
   +--------------------------------------------------------------------------*/
   public void initialize() {
      // Plain-text mode: must be called before setDescription, which reads textBox.
      textBox = new StyledText(shellComposite, SWT.NONE);
      textBox.setWordWrap(true);
      textBox.setEditable(false);
      textBox.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      textBox.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
      textBox.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
   }

   /**
    * Rich mode: the status fills shellComposite itself, then every created control is given the
    * info background.
    */
   public void initialize(IRichStatus status) {
      this.richStatus = status;
      richStatus.createTooltipContent(shellComposite);
      setBackgroundColorForAllCtrls();
   }

   public void setDescription(String string) {
      if (string == null) {
         string = EMPTY;
      }
      // Skips setText when the text is the same.
      if (textBox.getText().equals(string)) {
         return;
      }

      textBox.setText(string);

   }

   /**
    * Packs the shell, reshapes it with the arrow on the side chosen here, then places it so that
    * the arrow tip lands at the decoration. decorationRectangle is given in the control's parent
    * coordinates.
    */
   public void setLocationAndSize(Rectangle decorationRectangle, Control targetControl) {
      // force redraw 
      hoverShell.redraw();

      if (autoArrowPosition) {
         // The arrow goes on the left when the decoration is at or left of the target control's x.
         arrowOnLeft = decorationRectangle.x <= targetControl.getLocation().x;
      }

      // calculate shape
      setNewShape();

      // calculate offset for hoverArrow
      Point extent = getExtent();
      // Places the shell above the decoration: its top is content height plus arrow height above,
      // so the arrow tip ends one pixel below decorationRectangle.y.
      int y = -extent.y - hoverArrowHeight + 1;
      // With offset 10 and width 8, the left case gives x = -6 and the arrow tip at shell x + 14,
      // i.e. decoration x + 8. The right case with extent width 100 gives x = -86, putting the tip
      // exactly at decoration x.
      int x = arrowOnLeft ? -hoverArrowOffset + (hoverArrowWidth / 2)
         : -extent.x + hoverArrowOffset + (hoverArrowWidth / 2);

      // Read after getExtent has packed the shell, so this is the current size.
      Point hoverSize = hoverShell.getSize();

      // Converts from the parent's coordinates to display coordinates, which a top-level shell's
      // location needs.
      Rectangle hoverBounds = control.getDisplay().map(
         control.getParent(),
         null,
         decorationRectangle.x + x,
         decorationRectangle.y + y,
         hoverSize.x,
         hoverSize.y);

      hoverShell.setLocation(hoverBounds.x, hoverBounds.y);
   }

   public boolean isVisible() {
      return hoverShell.isVisible();
   }

   public void finalRelease() {
      if (!hoverShell.isDisposed()) {
         // Disposing the shell triggers onShellDispose, which does the rest of the cleanup.
         hoverShell.dispose();
      }
   }

   public boolean isDisposed() {
      return hoverShell.isDisposed();
   }
   
   public void setVisible(boolean visible) {
      this.visible = visible;
      if (this.visible) {
         if (hoverShell.isVisible()) {
            return;
         }

         // Copied to an array first because hideToolTip removes entries from VISIBLE_TOOLTIPS,
         // which would break a direct iteration.
         DecorationToolTip[] visibleToolTips = VISIBLE_TOOLTIPS.stream().filter(t -> t != this)
            .toArray(size -> new DecorationToolTip[size]);
         for (DecorationToolTip visbleTooltip : visibleToolTips) {
            visbleTooltip.hideToolTip();
         }
         showToolTip();
      } else {
         if (!hoverShell.isVisible()) {
            return;
         }
         // A hide request is ignored while any control in the tooltip has focus; the focus
         // listener hides it later when focus leaves.
         if (isTooltipFocused()) {
            return;
         }

         boolean mouseOverOrNearTooltipShell = isMouseOverOrNearTooltipShell();
         // Near the shell means within TOOLTIP_HOVER_HIDE_OFFSET pixels. Instead of hiding, it
         // retries every 100 ms with the latest requested state until the cursor moves away or a
         // show request arrives.
         if (mouseOverOrNearTooltipShell) {
            // prüfe in ein paar ms erneut ob Tooltip versteckt werden soll
            hoverShell.getDisplay().timerExec(100, () -> {
               if (hoverShell.isDisposed()) {
                  return;
               }
               setVisible(this.visible);
            });
         } else {
            hideToolTip();
         }
      }
   }

   /**
    * Checks if is arrow on left.
    *
    * @return true, if is arrow on left
    */
   public boolean isArrowOnLeft() {
      // Overwritten by setLocationAndSize while autoArrowPosition is true.
      return arrowOnLeft;
   }

   /**
    * Sets the arrow on left.
    *
    * @param arrowOnLeft the new arrow on left
    */
   public void setArrowOnLeft(boolean arrowOnLeft) {
      this.arrowOnLeft = arrowOnLeft;
   }

   /**
    * Checks if is auto set arrow position.
    *
    * @return true, if is auto set arrow position
    */
   public boolean isAutoArrowPosition() {
      return autoArrowPosition;
   }

   /**
    * Sets the auto arrow position.
    *
    * @param autoArrowPosition the new auto arrow position
    */
   public void setAutoArrowPosition(boolean autoArrowPosition) {
      this.autoArrowPosition = autoArrowPosition;
   }



   /*-------------------------------------------------------------------------+
   |                          Private auxiliary methods                       |
   +--------------------------------------------------------------------------*/
   private String getDescriptionFromChildControls() {
      // Walks the tree depth-first, parents before children, so the joined lines follow the order
      // in which the controls were created within each composite.
      List<String> texts = new ArrayList<>();
      executeForAllChildren(shellComposite, c -> {
         if (c instanceof StyledText) {
            StyledText styledText = (StyledText) c;
            texts.add(styledText.getText());
         } else if (c instanceof Text) {
            Text textControl = (Text) c;
            texts.add(textControl.getText());
         } else if (c instanceof Label) {
            Label label = (Label) c;
            texts.add(label.getText());
         }
      });

      return String.join("\n", texts);
   }

   private void addOrRemoveAllFocusListeners(boolean add) {
      // Includes shellComposite itself and every nested child, so focus loss from any of them is
      // noticed.
      executeForAllChildren(shellComposite, ctrl -> {
         if (add) {
            ctrl.addFocusListener(focusListener);
         } else {
            ctrl.removeFocusListener(focusListener);
         }
      });
   }

   private boolean isTooltipFocused() {
      return checkTrueForAnyChildren(shellComposite, ctrl -> {
         return ctrl.isFocusControl();
      });
   }

   private void setBackgroundColorForAllCtrls() {
      executeForAllChildren(shellComposite, ctrl -> ctrl.setBackground(hoverShell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND)));
   }

   /**
    * Preorder recursion: the function runs on ctrl before any descendant, at any depth.
    */
   private void executeForAllChildren(Control ctrl, Consumer<Control> func) {
      func.accept(ctrl);
      if (ctrl instanceof Composite) {
         Composite comp = (Composite) ctrl;
         for (Control child : comp.getChildren()) {
            executeForAllChildren(child, func);
         }
      }
   }

   /**
    * Stops at the first control for which the predicate holds; the remaining children are not
    * visited.
    */
   private boolean checkTrueForAnyChildren(Control ctrl, Predicate<Control> func) {
      boolean result = func.test(ctrl);
      if (result) {
         return true;
      }
      if (ctrl instanceof Composite) {
         Composite comp = (Composite) ctrl;
         for (Control child : comp.getChildren()) {
            result = checkTrueForAnyChildren(child, func);
            if (result) {
               return true;
            }
         }
         return false;
      } else {
         return false;
      }
   }


   /**
    * The polygon for border and paint purpose.
    *
    * @param border the border
    * @return the polygon
    */
   private int[] getPolygon(boolean border) {
      // getExtent repacks the shell, so every call reflects the current content size.
      Point e = getExtent();

      int borderOffset = border ? 1 : 0;

      if (arrowOnLeft) {
         // Eight x,y points; entries left unset stay 0. For the left arrow they trace (0,0), top
         // right, bottom right, the arrow's right base, the tip, the left base, bottom left and
         // back to (0,0). With offset 10, width 8, height 10, an extent of 100 by 40 and no
         // border, the arrow base runs from x 18 to x 10 at y 40, with the tip at (14,50).
         int[] polygon = new int[16];
         polygon[2] = e.x - borderOffset;
         polygon[4] = e.x - borderOffset;
         polygon[5] = e.y - borderOffset;
         polygon[6] = hoverArrowOffset + hoverArrowWidth;
         polygon[7] = e.y - borderOffset;
         polygon[8] = hoverArrowOffset + (hoverArrowWidth / 2);
         polygon[9] = e.y + hoverArrowHeight - borderOffset;
         polygon[10] = hoverArrowOffset;
         polygon[11] = e.y - borderOffset;
         polygon[13] = e.y - borderOffset;
         return polygon;
      } else {
         // Same outline mirrored: the arrow sits hoverArrowOffset from the right edge, with its
         // base from e.x - 10 down to e.x - 18 and its tip at e.x - 14.
         int[] polygon = new int[16];
         polygon[2] = e.x - borderOffset;
         polygon[4] = e.x - borderOffset;
         polygon[5] = e.y - borderOffset;
         polygon[6] =  e.x - hoverArrowOffset - borderOffset;
         polygon[7] = e.y - borderOffset;
         polygon[8] = e.x - hoverArrowOffset - (hoverArrowWidth / 2);
         polygon[9] = e.y + hoverArrowHeight - borderOffset;
         polygon[10] = e.x - hoverArrowOffset - hoverArrowWidth;
         polygon[11] = e.y - borderOffset;
         polygon[13] = e.y - borderOffset;
         return polygon;
      }
   }

   private boolean isMouseOverOrNearTooltipShell() {
      Point cursorLocation = hoverShell.getDisplay().getCursorLocation();
      Rectangle bounds = hoverShell.getBounds();
      // Inclusive box test on the shell bounds grown by the offset on every side; e.g. bounds x
      // 100 width 50 accept cursor x from 95 to 155.
      if (cursorLocation.x + TOOLTIP_HOVER_HIDE_OFFSET >= bounds.x
         && cursorLocation.x - TOOLTIP_HOVER_HIDE_OFFSET <= bounds.x + bounds.width
         && cursorLocation.y + TOOLTIP_HOVER_HIDE_OFFSET >= bounds.y
         && cursorLocation.y - TOOLTIP_HOVER_HIDE_OFFSET <= bounds.y + bounds.height) {
         return true;
      }
      return false;
   }

   /**
    * Gets the extent of the shell.
    *
    * @return the extent
    */
   private Point getExtent() {
      // Pack and layout first, so the composite size includes the current text or rich content.
      hoverShell.pack();
      hoverShell.layout();

      Point e = shellComposite.getSize();
      // Adds the left and right or top and bottom hoverMargin. The arrow height is not included;
      // getPolygon adds it below e.y.
      e.x += hoverMargin * 2;
      e.y += hoverMargin * 2;
      return e;
   }

   /**
    * Sets the new shape.
    */
   private void setNewShape() {
      Region oldRegion = region;
      region = new Region();
      region.add(getPolygon(false));
      // The shell is switched to the new region before the old one is disposed, so it never holds
      // a disposed region.
      hoverShell.setRegion(region);

      if (oldRegion != null) {
         oldRegion.dispose();
      }
   }

   private void hideToolTip() {
      if (richStatus != null) {
         // Lets rich content reset its own state; in plain mode the text selection is cleared
         // instead.
         richStatus.onTooltipHiding();
      } else {
         textBox.setSelection(0);
      }
      addOrRemoveAllFocusListeners(false);
      hoverShell.setVisible(false);
      // Keeps the static list limited to visible tooltips so setVisible(true) elsewhere does not
      // hide this one again.
      VISIBLE_TOOLTIPS.remove(this);
   }

   private void showToolTip() {
      // Listeners are added at show and removed at hide, so they are attached only while the
      // tooltip is visible.
      addOrRemoveAllFocusListeners(true);
      hoverShell.setVisible(true);
      VISIBLE_TOOLTIPS.add(this);
   }

   private void onShellDispose() {

      // Hiding first removes this instance from VISIBLE_TOOLTIPS, so the static list does not keep
      // a disposed tooltip.
      if (hoverShell.isVisible()) {
         hideToolTip();
      }

      if (region != null) {
         region.dispose();
      }

      if (richStatus != null) {
         richStatus.dispose();
      }

      hoverShell.removePaintListener(paintListener);
      hoverShell.removeTraverseListener(traverseListener);

   }

}
