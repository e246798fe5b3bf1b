/*
 * Keeps the selection of the pin options tree and the BGA grid in step, so that selecting in one
 * viewer selects the same items in the other. Both viewers' listeners feed one handler. That
 * handler reads the event's source to pick the direction. A shared paused flag stops the change it
 * pushes into the other viewer from being mirrored back again.
 */
package com.zalsania.netx.tools.hwconfig.editor.pinAssignment;

import com.zalsania.netx.tools.hwconfig.editor.HwConfigEditorController;
import com.zalsania.netx.tools.hwconfig.editor.pinOptionsTree.PinOptionsTree;
import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;

public class OptionsSelectionListener
{
  private final HwConfigEditorController controller;
  private final PinOptionsTree optionsTree;
  private final BGAGrid bgaGrid;
  /**
   * True only while a selection is being mirrored, so that the other viewer's resulting event
   * returns early instead of echoing back.
   */
  private boolean paused;

  public OptionsSelectionListener(PinOptionsTree optionsTree, BGAGrid bgaGrid, HwConfigEditorController controller)
  {
    this.controller = controller;
    this.optionsTree = optionsTree;
    optionsTree.getTreeViewer().addSelectionChangedListener(e ->
    {
      onSelectionChanged(e);
    });
    this.bgaGrid = bgaGrid;
    this.bgaGrid.addSelectionChangedListener(e ->
    {
      onSelectionChanged(e);
    });
  }

  private void onSelectionChanged(SelectionChangedEvent e)
  {
    // prevent repeated execution when the other viewer changes selection
    if (paused)
      return;

    try
    {
      paused = true;

      // Tree selections are narrowed to assigned options before the grid sees them, while grid
      // selections reach the tree unchanged.
      if (e.getSelectionProvider() instanceof TreeViewer)
        bgaGrid.setSelectedOptions(getSelectedAssignedOptions(e.getSelection()));
      if (e.getSelectionProvider() instanceof BGAGrid)
        optionsTree.getTreeViewer().setSelection(e.getSelection());
    } finally
    {
      // Resetting in finally matters: if a setter threw and the flag stayed true, every later
      // selection event would be ignored.
      paused = false;
    }
  }

  /**
   * Assumes a structured selection. Categories and unassigned options are dropped, so the result
   * can be empty.
   */
  private Set<PinSharingOption> getSelectedAssignedOptions(ISelection selection)
  {
    Set<PinSharingOption> selectedOptions = new HashSet<>();
    List<?> selectedElements = ((IStructuredSelection) selection).toList();
    for (Object selectedElement : selectedElements)
    {
      if (selectedElement instanceof PinSharingOption option && controller.isAssigned(option))
        selectedOptions.add(option);
    }
    return selectedOptions;
  }
}
