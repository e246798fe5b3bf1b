/*
 * Shows a modal warning with a message and a text field, and lets the user confirm only after
 * typing a given keyword. Confirm starts disabled and is enabled only while the typed text equals
 * the keyword, ignoring case. The static open helpers build the dialog, block until it closes, and
 * turn the result into a boolean. JFace builds the dialog area before the button bar, so the text
 * listener runs only once btnConfirm exists.
 */
package com.zalsania.netx.tools.hwconfig.editor;

import com.zalsania.netx.cdt.shared.swt.DPIUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class KeywordDialog extends IconAndMessageDialog {
    
    /**
     * Width hint for the dialog area, passed through DPIUtil.scale and computed once when the
     * class loads.
     */
    private static final int DIALOG_WIDTH = DPIUtil.scale(450);
    
    private final String keyword;
    private final String message;
    private final String keywordMessage;
    
    private Button btnConfirm;
    
    /**
     * Returns true only when the dialog closes with Confirm; Cancel or closing the window gives
     * false. It uses the default keyword prompt.
     */
    public static boolean open(Shell shell, String keyword, String message) {
        if (new KeywordDialog(shell, keyword, message, null).open() == IDialogConstants.OK_ID) {
            return true;
        }
        return false;
    }
    
    /**
     * Same as the three-argument form, but with a caller-supplied prompt above the text field; a
     * null prompt falls back to the default.
     */
    public static boolean open(Shell shell, String keyword, String message, String keywordMessage) {
        if (new KeywordDialog(shell, keyword, message, keywordMessage).open() == IDialogConstants.OK_ID) {
            return true;
        }
        return false;
    }
    
    private KeywordDialog(Shell parentShell, String keyword, String message, String keywordMessage) {
        super(parentShell);
        this.keyword = keyword;
        // Turns literal backslash-n sequences into real line breaks, so "Line1\\nLine2" is shown
        // as two lines; a null message shows an empty label.
        this.message = message != null ? message.replace("\\n", "\n") : "";
        this.keywordMessage = keywordMessage != null ? keywordMessage : "Please enter the keyword provided by Example Corp to confirm the parameter:";
    }
    
    @Override
    protected Control createDialogArea(Composite composite) {
        Composite container = new Composite(composite, SWT.NONE);
        // Two columns: the icon on the left and the message on the right; the keyword area below
        // spans both.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
        // The width is fixed by the hint, and -1 lets the layout compute the height from the
        // wrapped message.
        GridDataFactory.fillDefaults().grab(true, true).hint(DIALOG_WIDTH, -1).applyTo(container);
        
        Label imgWarning = new Label(container, SWT.NONE);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.TOP).applyTo(imgWarning);
        // getImage is overridden below, so this label always shows the warning icon.
        imgWarning.setImage(getImage());
        
        // SWT.WRAP together with horizontal grab makes long messages wrap inside the hinted width
        // instead of widening the dialog.
        Label lblMessage = new Label(container, SWT.WRAP);
        lblMessage.setText(message);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.TOP).applyTo(lblMessage);
        
        Composite keywordComposite = new Composite(container, SWT.NONE);
        // Adds 10 pixels of space above and below the prompt and text field.
        GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0, 0, 10, 10).applyTo(keywordComposite);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.TOP).span(2, 1).applyTo(keywordComposite);
        
        Label lblKeyword = new Label(keywordComposite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).span(2, 1).applyTo(lblKeyword);
        lblKeyword.setText(keywordMessage);
        
        Text txtKeyword = new Text(keywordComposite, SWT.BORDER);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, false).applyTo(txtKeyword);
        
        // Confirm is only enabled while the entered text matches the keyword (case-insensitive)
        txtKeyword.addListener(SWT.Modify, e -> {
            // For example, keyword "RESET" with typed text "reset" enables Confirm, while "rese"
            // disables it again; a null keyword never matches, so Confirm stays disabled.
            btnConfirm.setEnabled(txtKeyword.getText().equalsIgnoreCase(keyword));
        });
        
        return container;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Confirm carries OK_ID, which is what the open helpers test for, and starts disabled
        // until the keyword matches.
        btnConfirm = createButton(parent, IDialogConstants.OK_ID, "Confirm", true);
        btnConfirm.setEnabled(false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Warning");
    }
    
    @Override
    protected Image getImage() {
        // Supplies the warning icon that createDialogArea places next to the message.
        return getWarningImage();
    }
    
}
