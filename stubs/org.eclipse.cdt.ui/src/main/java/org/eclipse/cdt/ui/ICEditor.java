/* Stand-in for CDT (org.eclipse.cdt.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.ui;

import org.eclipse.ui.texteditor.ITextEditor;

/** A C/C++ source editor. */
public interface ICEditor extends ITextEditor {
}
