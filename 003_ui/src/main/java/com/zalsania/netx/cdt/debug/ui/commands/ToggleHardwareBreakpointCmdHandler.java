package com.zalsania.netx.cdt.debug.ui.commands;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.model.ICLineBreakpoint;
import org.eclipse.cdt.ui.ICEditor;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class ToggleHardwareBreakpointCmdHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Only C/C++ editors backed by a workspace file are handled; any other editor makes the
		// command a no-op.
		try {
			// get active editor
			IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);

			// only for c/c++ editors continue
			if (activeEditor instanceof ICEditor && activeEditor.getEditorInput() instanceof FileEditorInput) {
				// get file editor input from editor
				FileEditorInput fileInput = (FileEditorInput) activeEditor.getEditorInput();

				// get file from file editor input
				IFile openedFile = fileInput.getFile();

				// check valid CPP file
				if (CoreModel.isTranslationUnit(openedFile)) {
					// get breakpoint line
					int breakpointLine = getBreakpointLine((ICEditor) activeEditor);

					// toggle breakpoint
					toggleBreakpoint(openedFile, breakpointLine);
				}
			}
		} catch (BadLocationException | CoreException ex) {
			// Failures are printed and swallowed, so the command always returns normally.
			ex.printStackTrace();
		}

		// return
		return null;
	}

	/**
	 * Toggle breakpoint
	 * 
	 * @param file File where breakpoint should be toggled
	 * @param line Line where breakpoint should be toggled
	 * @throws CoreException Core exception
	 */
	private void toggleBreakpoint(IFile file, int line) throws CoreException {
		// get source handle
		String sourceHandle = file.getLocation().toOSString();

		// lookup breakpoint
		ICLineBreakpoint breakpoint = CDIDebugModel.lineBreakpointExists(sourceHandle, file, line);

		// create hardware breakpoint if there is none otherwise delete it
		if (breakpoint == null) {
			// Line breakpoint lookup uses a 1-based line; the new breakpoint is enabled, has no
			// ignore count or condition, and is registered immediately.
			CDIDebugModel.createLineBreakpoint(sourceHandle, file, ICLineBreakpoint.HARDWARE, line, true, 0, "", true);
		} else {
			// The second argument also deletes the breakpoint marker, not just the manager entry.
			DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(breakpoint, true);
		}
	}

	/**
	 * Get breakpoint line
	 * 
	 * @param editor ITextEditor Editor
	 * @return Line number
	 * @throws BadLocationException Bad location exception
	 */
	private int getBreakpointLine(ITextEditor editor) throws BadLocationException {
		// get ruler info
		IVerticalRulerInfo rulerInfo = editor.getAdapter(IVerticalRulerInfo.class);

		// get line of last mouse button activity
		int lineOfLastMouseButtonActivity = rulerInfo.getLineOfLastMouseButtonActivity();

		// get text selection
		ITextSelection selection = getTextSelection(editor, lineOfLastMouseButtonActivity);

		// return start line
		return selection.getStartLine() + 1;
	}

	/**
	 * Get text selection
	 * 
	 * @param editor ITextEditor Editor
	 * @param line Line
	 * @return ITextSelection Text selection
	 * @throws BadLocationException Bad location exception
	 */
	private ITextSelection getTextSelection(ITextEditor editor, int line) throws BadLocationException {
		// get some information from editor
		IDocumentProvider documentProvider = editor.getDocumentProvider();
		// The ruler line is 0-based; getBreakpointLine adds 1 to the selection start, e.g. ruler
		// line 9 becomes breakpoint line 10.
		IDocument document = documentProvider.getDocument(editor.getEditorInput());

		// get line information
		IRegion region = document.getLineInformation(line);
		// Defaults to an empty selection at the start of the clicked line when there is no
		// matching editor selection.
		ITextSelection o = new TextSelection(document, region.getOffset(), 0);

		// get selection provider
		ISelectionProvider provider = editor.getSelectionProvider();
		// A selection provider may be absent; then the clicked line alone is used.
		if (provider != null) {
			// get selection
			ISelection selection = provider.getSelection();
			if (selection instanceof ITextSelection) {
				ITextSelection ts = (ITextSelection) selection;

				// validate start- and end line
				if ((ts.getStartLine() <= line) && (ts.getEndLine() >= line)) {
					o = ts;
				}
			}
		}

		// return
		return o;
	}
}
