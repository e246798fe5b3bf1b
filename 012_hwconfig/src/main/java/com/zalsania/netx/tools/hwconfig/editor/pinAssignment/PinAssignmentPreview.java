/*
 * Marks on the BGA grid the cells that pending pin assignments would occupy, flagging each as OK
 * or conflicting, and clears those marks on dispose.
 */
package com.zalsania.netx.tools.hwconfig.editor.pinAssignment;

import com.zalsania.netx.tools.hwconfig.model.pinning.Pin;
import com.zalsania.netx.tools.hwconfig.model.pinning.Signal;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PinAssignmentPreview
{

  private final BGAGrid bgaGrid;
  private Set<BGACell> previewCells = new HashSet<>();
  private boolean conflicted = false;

  public PinAssignmentPreview(BGAGrid bgaGrid)
  { this.bgaGrid = bgaGrid;   }

  public void addPinAssignment(Map<Pin, Signal> pinAssignment)
  {
    for (Pin pin : pinAssignment.keySet())
    {
      BGACell cell = bgaGrid.getCell(pin);
      // A cell conflicts if it already carries a signal or an earlier preview pin used it, e.g.
      // two added assignments sharing one pin mark the second as conflicting.
      boolean conflict = cell.getSignal() != null || previewCells.contains(cell);
      // Sticky: once any cell conflicts, the preview stays conflicted.
      conflicted |= conflict;
      previewCells.add(cell);
      cell.setHighlight(!conflict ? BGACell.Highlight.ASSIGN_OK : BGACell.Highlight.ASSIGN_CONFLICT);
    }
  }

  public boolean isConflicted()
  { return conflicted; }

  public void dispose()
  {
    for (BGACell cell : previewCells)
      cell.setHighlight(null);

    bgaGrid.refreshSelection();
  }

}
