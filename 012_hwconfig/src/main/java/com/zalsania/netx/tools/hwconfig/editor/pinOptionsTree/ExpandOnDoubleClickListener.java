/*
 * Toggles the expansion of the first selected element of its TreeViewer on each double click,
 * ignoring empty selections and leaves.
 */
package com.zalsania.netx.tools.hwconfig.editor.pinOptionsTree;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Expands a collapsed tree node on double click, and collapses an expanded one.
 */
public class ExpandOnDoubleClickListener implements IDoubleClickListener {

	private final TreeViewer treeViewer;

	public ExpandOnDoubleClickListener(TreeViewer treeViewer) {
		this.treeViewer = treeViewer;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		// Assumes a structured selection; with several elements selected, only the first is
		// toggled.
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		// An empty selection gives null, and elements the viewer cannot expand are left alone.
		if (element == null || !treeViewer.isExpandable(element)) {
			return;
		}
		treeViewer.setExpandedState(element, !treeViewer.getExpandedState(element));
	}
}
