/*
 * Builds the pin options panel. It holds a toolbar with an assigned-only filter toggle, collapse
 * and expand buttons, then a tree viewer over the controller's pinning, then a link to the general
 * configuration dialog. The content provider shapes the tree and the label provider picks icons
 * from controller state. Callers report state changes through the two update methods. Each update
 * passes a property name that the label provider and filter check to decide whether to relabel or
 * refilter.
 */
package com.zalsania.netx.tools.hwconfig.editor.pinOptionsTree;

import com.zalsania.netx.tools.hwconfig.editor.HwConfigEditorController;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;

import java.util.Collection;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class PinOptionsTree extends Composite
{
  /**
   * Both names make the label provider recompute labels, but only the assigned one makes the
   * filter re-run.
   */
  static final String PROPERTY_ASSIGNED="assigned";
  static final String PROPERTY_DISABLED = "disabled";
	private final HwConfigEditorController controller;
	private final TreeViewer treeViewer;

	public PinOptionsTree(Composite parent, HwConfigEditorController controller)
	{
		super(parent, SWT.NONE);
		this.controller = controller;
		setLayout(GridLayoutFactory.swtDefaults().create());
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		PinOptionsTreeContentProvider contentProvider = new PinOptionsTreeContentProvider();
		PinOptionsTreeLabelProvider labelProvider = new PinOptionsTreeLabelProvider(controller);

		ToolBar toolbar = new ToolBar(this, SWT.FLAT);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.TOP).applyTo(toolbar);

		// A check item keeps a pressed state, which the listener reads to decide whether to add or
		// remove the filter.
		ToolItem btnFilter = new ToolItem(toolbar, SWT.CHECK);
		btnFilter.setImage(labelProvider.getAssignedOptionImage());
		btnFilter.setToolTipText("Assigned Options");

		new ToolItem(toolbar, SWT.SEPARATOR);

		ToolItem btnCollapseAll = new ToolItem(toolbar, SWT.NONE);
		btnCollapseAll.setImage(ResourceManager.getPluginImage("com.zalsania.netx.tools.hwconfig", "icons/collapseall.gif"));
		btnCollapseAll.setToolTipText("Collapse All");

		ToolItem btnExpandAll = new ToolItem(toolbar, SWT.NONE);
		btnExpandAll.setImage(ResourceManager.getPluginImage("com.zalsania.netx.tools.hwconfig", "icons/expandall.gif"));
		btnExpandAll.setToolTipText("Expand All");

		// Multi-selection lets several options be selected at once. OptionsSelectionListener
		// mirrors them to the grid.
		treeViewer = new TreeViewer(this, SWT.MULTI | SWT.FULL_SELECTION);
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(labelProvider);
		// The content provider records this pinning when the input is set. Its getElements returns
		// null for any other input, so the provider must be set first.
		treeViewer.setInput(this.controller.getPinning());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeViewer.getTree());

		Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		ImageHyperlink generalConfig = new ImageHyperlink(this, SWT.NONE);
		generalConfig.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		generalConfig.setImage(ResourceManager.getPluginImage("com.zalsania.netx.tools.hwconfig", "icons/general_config.png"));
		generalConfig.setText("General Configuration...");
		generalConfig.addHyperlinkListener(new HyperlinkAdapter(){
		  @Override
		  public void linkActivated(HyperlinkEvent e)
		  { controller.openGeneralConfigurationDialog(controller.getOptionById("general")); }
		});
		// One instance is created so that removeFilter removes the same object that addFilter
		// added.
		AssignedPinOptionsFilter filter = new AssignedPinOptionsFilter(controller);
		btnFilter.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
			  if (btnFilter.getSelection())
			  {
          // Expanding right after filtering reveals assigned options nested inside collapsed
          // categories.
          treeViewer.addFilter(filter);
  		    treeViewer.expandAll();
			  }
			  else
			    treeViewer.removeFilter(filter);
			}

		});
		btnCollapseAll.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{ treeViewer.collapseAll(); }
		});
		btnExpandAll.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{ treeViewer.expandAll(); }
		});
		treeViewer.addDoubleClickListener(new ExpandOnDoubleClickListener(treeViewer));
	}

  public TreeViewer getTreeViewer()
  { return treeViewer; }

  /**
   * Refreshes only the given elements: the label provider redraws their icons and the assigned
   * filter re-evaluates them.
   */
  public void updateAssignedState(Collection<PinSharingOption> options)
  { treeViewer.update(options.toArray(), new String[] { PROPERTY_ASSIGNED }); }

	/**
	 * Relabels only. The filter ignores the disabled property, so visibility does not change.
	 */
	public void updateDisabledState(Collection<PinSharingOption> options)
	{ treeViewer.update(options.toArray(), new String[] { PROPERTY_DISABLED }); }

}
