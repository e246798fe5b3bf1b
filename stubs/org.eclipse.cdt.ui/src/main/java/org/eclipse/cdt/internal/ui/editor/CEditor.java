/* Stand-in for CDT (org.eclipse.cdt.ui): the C/C++ source editor, a plain text editor. */
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.cdt.ui.ICEditor;
import org.eclipse.ui.editors.text.TextEditor;

/** Edits C/C++ sources as text, with the text editor's ruler (breakpoints, its context menu #TextRulerContext). */
public class CEditor extends TextEditor implements ICEditor {
}
