package com.zalsania.netx.cdt.shared.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;

/**
 * CC StyledTextMessage
 * Supports a message (hint) on a styled text that is only shown
 * when the control text is empty.
 * 
 *
 */
public class StyledTextMessage {

   /*-------------------------------------------------------------------------+
   |                              Global variables                            |
   +--------------------------------------------------------------------------*/  
   private static final int MARGIN = 2; 
   
   /** The styled text. */
   private final StyledText styledText; 
   /**
    * Never null after construction, since the paint listener calls isEmpty on it.
    */
   private String message; 
   
   /*-------------------------------------------------------------------------+
   |                             Constructor & Destructor                     |
   +--------------------------------------------------------------------------*/      
   public StyledTextMessage(StyledText styledText) {
      this.styledText = styledText;
      // Starting empty means no hint is drawn until setMessage is called.
      this.message = "";
      initialize();
   }

   /*-------------------------------------------------------------------------+
   |                           Public methods                                 |
   +--------------------------------------------------------------------------*/

   /**
    * Sets the message to be shown if the control is empty.
    *
    * @param message the message
    */
   public void setMessage (String message) {
      this.message = message; 
      // Redraw so a new or cleared hint shows up at once, even while the control stays empty.
      styledText.redraw();      
   }

   /*-------------------------------------------------------------------------+
   |                          Private auxiliary methods                       |
   +--------------------------------------------------------------------------*/

   /**
    * Initializes the styled text message.
    */
   private void initialize() {
      // Resize triggers a full redraw so a hint painted at the old size does not linger.
      styledText.addListener(SWT.Resize, e -> {styledText.redraw(); });
      styledText.addListener(SWT.Paint, e -> {
         // The hint appears only when a message is set and the content has zero characters; the
         // first typed character hides it.
         if (!message.isEmpty() && (styledText.getContent().getCharCount() == 0)) {
            // Draws at the paint event's x,y, i.e. relative to the damaged area, offset by MARGIN.
            drawHint(e.gc, e.x, e.y); 
         }
      });
   }

   /**
    * Draws the hint.
    *
    * @param gc the GC
    * @param x x-position
    * @param y y-position
    */
   private void drawHint(GC gc, int x, int y) {
      gc.setForeground(styledText.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
      // DRAW_DELIMITER allows a multi-line hint; DRAW_TRANSPARENT keeps the control background
      // behind it.
      gc.drawText(message, x + MARGIN, y + MARGIN, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
   }
}
