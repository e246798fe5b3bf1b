package com.zalsania.netx.tools.taglist.ui;

import com.zalsania.netx.tools.taglist.model.Util;

import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Der HexEditor ermöglicht das bearbeiten von Byte-Sequenzen in der Hex-Repräsentation.
 * 
 * 
 */
public class HexEditor extends Text implements ModifyListener {
    /**
     * Der Listener kann implementiert werden, um die Änderungen am HexEditor mitzubekommen.
     * 
     * 
     */
    public static interface HexEditorChangeListener {
        /**
         * Wird aufgerufen, wenn der Inhalt des Editors sich verändert hat.
         * 
         * @param editor Editor, der verändert wurde
         * @param oldValue alter Wert des Editors
         */
        void editorChanged(HexEditor editor, char[] oldValue);
    }

    /**
     * Interner Puffer
     */
    private char[] bytes;
    /**
     * Separator um die verschiedenen Bytes voneinander zu trennen
     */
    private String separator = " ";
    /**
     * Veränderungen am Text prüfen
     */
    private volatile boolean checkModify;
    /**
     * Länge des Textes beim letzten modify-Event
     */
    private int textLen;
    /**
     * Listener für die Änderungen am HexEditor.
     */
    private HexEditorChangeListener changeListener;
    
    /**
     * Erzeugt einen Hex-Editor.
     * 
     * @param parent
     */
    public HexEditor(final Composite parent) {
        // MULTI lets the editor wrap a long byte list; the editor registers itself so every
        // keystroke passes through modifyText.
        super(parent, SWT.MULTI | SWT.BORDER);
        addModifyListener(this);
    }

    /**
     * Setzt den Listener, der benachrichtigt wird, wenn sich der Text des Editors geändert hat.
     * 
     * @param changeListener
     */
    public void setChangeListener(final HexEditorChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Setzt den Separator (Default: blank), der verwendet wird, um die einzelnen Bytes zu trennen.
     * 
     * @param separator
     */
    public void setSeparator(final String separator) {
        this.separator = separator;
    }

    @Override
    public void setText(final String text) {
        // Kommata und/oder Leerzeichen werden als Separatoren verwendet
        final StringTokenizer tokenizer = new StringTokenizer(text, ", ");
        // The buffer length is fixed here by the token count; later edits only overwrite existing
        // bytes and never grow or shrink it.
        bytes = new char[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens()) {
            // Both commas and blanks split tokens, so "0x1A, 0x2B" and "1A 2B" style inputs yield
            // two bytes each.
            bytes[i++] = (char) Util.asNumber(tokenizer.nextToken().trim());
        }
        updateEditor();
    }

    /**
     * The returned text uses ", " between values regardless of the display separator, so it can be
     * fed back into setText.
     */
    @Override
    public String getText() {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            builder.append(Util.asHex(bytes[i]));
            if (i + 1 != bytes.length) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }

    /**
     * Erzeugt eine Kopie des internen Byte Puffers.
     * 
     * @return Kopie des internen Puffers
     */
    public char[] copyBytesOut() {
        final char[] c = new char[bytes.length];
        System.arraycopy(bytes, 0, c, 0, bytes.length);
        return c;
    }

    /**
     * Kopiert den übergebenen Puffer in den internen Byte Puffer und aktualisiert den Editor.
     * 
     * @param c
     *            Puffer
     */
    public void copyBytesIn(final char[] c) {
        // The source must not be longer than the buffer, or arraycopy throws; a shorter array
        // leaves the trailing bytes unchanged.
        System.arraycopy(c, 0, bytes, 0, c.length);
        updateEditor();
    }

    /**
     * Aktualisiert den Editor
     */
    private synchronized void updateEditor() {
        // Cleared so the super.setText below does not re-enter modifyText and treat the
        // reformatting as user input.
        checkModify = false;
        final int caret = getCaretPosition();
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Pads to two digits, e.g. 0x0A becomes "0A", so each byte takes exactly two
            // characters plus the separator.
            if (bytes[i] < 0x10) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(bytes[i]).toUpperCase());
            if (i + 1 != bytes.length) {
                builder.append(separator);
            }
        }
        super.setText(builder.toString());
        textLen = super.getText().length();
        // Restores the caret after the whole text is replaced, which would otherwise move it.
        setSelection(caret);
        checkModify = true;
    }

    @Override
    protected void checkSubclass() {
        // disable subclass check.
    }

    public synchronized void modifyText(final ModifyEvent e) {
        if (checkModify) {
            int caret = getCaretPosition();
            // Only growth counts as input; deletions fall through to updateEditor, which rewrites
            // the text from the buffer and so undoes them.
            if (super.getText().length() > textLen) {
                final String h = "0x" + super.getText().substring(caret - 1, caret);
                // Position math assumes a one-character separator: with "AB CD", caret 4 after
                // typing gives b = 1, r = 0, the high nibble of the second byte.
                final int b = (caret - 1) / 3;
                final int r = (caret - 1) % 3;
                if (Util.isNumeric(h)) {
                    // Typing past the last byte jumps the caret back to the end instead of growing
                    // the buffer.
                    if (b >= bytes.length) {
                        setSelection(bytes.length * 3 - 1);
                    } else if (r == 0) {
                        final char[] oldBytes = this.copyBytesOut();
                        bytes[b] = (char) (bytes[b] & 0x0F);
                        // The typed digit is shifted into the high nibble, e.g. typing "7" over
                        // 0x3C gives 0x7C.
                        bytes[b] = (char) (bytes[b] | (char) (Util.asNumber(h) * 16));
                        if (changeListener != null) {
                            changeListener.editorChanged(this, oldBytes);
                        }
                    } else if (r == 1) {
                        final char[] oldBytes = this.copyBytesOut();
                        bytes[b] = (char) (bytes[b] & 0xF0);
                        bytes[b] = (char) (bytes[b] | (char) Util.asNumber(h));
                        // Skips over the separator so the next digit lands on the following byte.
                        setSelection(caret + 1);
                        if (changeListener != null) {
                            changeListener.editorChanged(this, oldBytes);
                        }
                    }
                } else if (r != 2) {
                    // A non-hex character moves the caret back so the rejected character leaves no
                    // gap.
                    setSelection(caret - 1);
                }
            }
            updateEditor();
            // Recorded after reformatting so the next event compares against the rebuilt text
            // length.
            textLen = super.getText().length();
        }
    }
}
