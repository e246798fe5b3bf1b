/*
 * Shows the details of the package root, a read-only version field and a checkbox for allowing
 * directories inside the archive. WfpDetailsViewer stacks this composite and, when the single
 * selected item's exact class is WfpRoot, passes it in through updateModel. initDatabindings then
 * binds both widgets to the root's bean properties, so edits flow between widgets and model
 * without listeners here.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpSelectionDetails;

import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpRoot;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class WfpPackageDetailsComposite extends BaseDetailsComposite
{
	private final Text version;
	private final Button allowSubDirsBtn;



	public WfpPackageDetailsComposite(Composite parent, boolean isReadOnly)
	{
		super(parent, isReadOnly);
		// Two columns: the version row holds label and text, and the checkbox below spans both
		// columns.
		setLayout(GridLayoutFactory.fillDefaults().spacing(8, 5).numColumns(2).create());

		// version
		Label versionLabel = new Label(this, SWT.NONE);
		versionLabel.setText("Version:");
		versionLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

		this.version = new Text(this, SWT.BORDER);
		this.version.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// Disabled so the user cannot type a version; the binding still fills the text from the
		// model's "version" property.
		this.version.setEnabled(false);

		// subdirs
		this.allowSubDirsBtn = new Button(this, SWT.CHECK);
		this.allowSubDirsBtn.setText("Enable directories inside archive");
		this.allowSubDirsBtn.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).align(SWT.FILL, SWT.CENTER).create());
	}


	// -------------------------------------------------------------------------
	// databinding
	// -------------------------------------------------------------------------

	@Override
	protected void initDatabindings(DataBindingContext dbc, BaseWfpItem model)
	{
		// The cast holds because WfpDetailsViewer looks up this composite only for items whose
		// class is exactly WfpRoot.
		WfpRoot wfpPackage = (WfpRoot) model;

		// subdirs
		dbc.bindValue(WidgetProperties.buttonSelection().observe(this.allowSubDirsBtn), BeanProperties.value("allowSubdirs").observe(wfpPackage));

		// version
		dbc.bindValue(WidgetProperties.text().observe(this.version), BeanProperties.value("version").observe(wfpPackage));
	}
}
