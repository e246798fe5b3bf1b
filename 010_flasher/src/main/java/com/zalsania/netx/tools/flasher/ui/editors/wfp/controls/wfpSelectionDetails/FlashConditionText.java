/*
 * Wraps a bordered SWT text field in JFace content assist that offers the display names of a set
 * of WFP conditions. The proposal list is empty until setConditions fills it.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpSelectionDetails;

import com.zalsania.netx.tools.flasher.model.wfp.WfpCondition;
import com.zalsania.netx.tools.flasher.model.wfp.WfpConditions;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Text field for the condition of a flash operation; it proposes the names of the package's
 * conditions while typing.
 */
public class FlashConditionText {

	private final Text text;
	/**
	 * The provider is created once with no proposals. setConditions swaps its array, so the
	 * adapter bound in the constructor sees new names without being rebuilt.
	 */
	private final SimpleContentProposalProvider proposalProvider = new SimpleContentProposalProvider(new String[0]);

	public FlashConditionText(Composite parent) {
		text = new Text(parent, SWT.BORDER);
		// With both the key stroke and the auto-activation characters null, typing any
		// alphanumeric character opens the proposal popup.
		ContentProposalAdapter adapter = new ContentProposalAdapter(text, new TextContentAdapter(), proposalProvider, null, null);
		// An accepted name is inserted at the cursor instead of replacing the whole field.
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
	}

	public void setLayoutData(Object layoutData) {
		text.setLayoutData(layoutData);
	}

	public Text getControl() {
		return text;
	}

	public void setConditions(WfpConditions conditions) {
		// Each condition adds its display name in list order, and a repeated name is offered
		// twice.
		proposalProvider.setProposals(conditions.getWfpCondtions().stream()
				.map(WfpCondition::getDisplayName).toArray(String[]::new));
	}
}
