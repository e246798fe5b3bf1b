/*
 * Shows one FilesGroup for each operation files bean in the wizard bean and keeps the groups in
 * step with the bean's observable list, creating a group when a bean is added and disposing it
 * when the bean is removed. After each change it resizes the surrounding scrolled composite to the
 * parent's preferred height and lays the parent out again. Group titles follow the current
 * operation and whether extension paths are shown, and a mouse wheel over a combo scrolls the
 * container instead of changing the combo.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard.controls.groups;

import com.zalsania.netx.cdt.shared.swt.ScrollUtil;
import com.zalsania.netx.tools.security.signing.ui.wizard.Operation;
import com.zalsania.netx.tools.security.signing.ui.wizard.OperationFilesBean;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningBean;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.ListChangeEvent;
import org.eclipse.core.databinding.observable.list.ListDiffVisitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FilesContainer extends Composite implements IListChangeListener<OperationFilesBean>
{

  private final ScrolledComposite scrolledComposite;

  private final SigningBean wizardBean;

  /**
   * Maps each bean to its group so removal can dispose the right widget; a bean must be present
   * here before removeFiles is called for it.
   */
  private final Map<OperationFilesBean, Composite> files = new HashMap<>();

  public FilesContainer( Composite parent,
                         ScrolledComposite scrolledComposite,
                         SigningBean wizardBean )
  {
    super( parent, SWT.NONE );
    setLayout( GridLayoutFactory.fillDefaults()
                                .create() );
    this.scrolledComposite = scrolledComposite;
    this.wizardBean = wizardBean;

    // Existing beans are added before the list listener is registered, so none of them gets a
    // second group.
    for (OperationFilesBean filesBean : wizardBean.getOperationFiles()) {
      addFiles( filesBean );
    }

    this.wizardBean.getOperationFilesObservableList()
                   .addListChangeListener( this );
    this.wizardBean.addPropertyChangeListener( "operation",
                                               e -> resetLayout(),
                                               this );
  }

  @Override
  public void handleListChange( ListChangeEvent<? extends OperationFilesBean> event )
  {
    // The diff index is ignored, so a new group is always appended at the end of the container.
    event.diff.accept( new ListDiffVisitor<OperationFilesBean>()
    {
      @Override
      public void handleAdd( int index, OperationFilesBean element )
      {
        addFiles( element );
      }

      @Override
      public void handleRemove( int index, OperationFilesBean element )
      {
        removeFiles( element );
      }
    } );
    // One relayout per list event, after all of its adds and removes have been applied.
    resetLayout();
  }

  private void addFiles( OperationFilesBean filesBean )
  {
    FilesGroup filesGroup = new FilesGroup( this, wizardBean, filesBean );
    filesGroup.setLayoutData( GridDataFactory.fillDefaults()
                                             .grab( true, false )
                                             .create() );
    // Closing a group removes its bean from the wizard bean; the resulting list event then
    // disposes the group in removeFiles.
    filesGroup.addListener( SWT.Close,
                            e -> wizardBean.removeOperationFilesBean( filesBean ) );

    // Showing or hiding extension paths changes both the title and the group's height, hence the
    // relayout.
    filesBean.addPropertyChangeListener( "extFilePathsVisible",
                                         e -> {
                                           updateGroupLabel( filesGroup,
                                                             wizardBean.getOperation(),
                                                             filesBean.isExtFilePathsVisible() );
                                           resetLayout();
                                         },
                                         filesGroup );
    wizardBean.addPropertyChangeListener( "operation",
                                          e -> updateGroupLabel( filesGroup,
                                                                 wizardBean.getOperation(),
                                                                 filesBean.isExtFilePathsVisible() ),
                                          filesGroup );

    files.put( filesBean, filesGroup );
    addMouseWheelListenerRecursive( filesGroup );
  }

  private void updateGroupLabel( FilesGroup filesGroup,
                                 Operation operation,
                                 boolean isExtFilePathsVisible )
  {
    // For example, with extension paths visible and an operation named "Sign" the title reads
    // "Files to Sign".
    filesGroup.setText( String.format( "%s to %s",
                                       isExtFilePathsVisible ? "Files" : "File",
                                       operation.getName() ) );
  }

  private void removeFiles( OperationFilesBean filesBean )
  {
    // Looks up and disposes the group first, then drops the map entry.
    files.get( filesBean )
         .dispose();
    files.remove( filesBean );
  }

  private void resetLayout()
  {
    // The minimum height is the parent's preferred height, so the scrolled area can reach every
    // group.
    scrolledComposite.setMinHeight( getParent().computeSize( SWT.DEFAULT,
                                                             SWT.DEFAULT ).y );
    getParent().layout( false );
  }

  /**
   * doit = false stops the combo from changing its selection on the wheel event, and the event's
   * count scrolls the container instead.
   */
  private void addMouseWheelListenerRecursive( Control control )
  {
    if (control instanceof Combo) {
      control.addListener( SWT.MouseWheel, e -> {
        e.doit = false;
        ScrollUtil.scrollVertically( scrolledComposite,
                                     e.count );
      } );
    }
    // Walks only the children present now; controls created later in a group get no such listener.
    if (control instanceof Composite) {
      Composite composite = (Composite)control;
      for (Control child : composite.getChildren()) {
        addMouseWheelListenerRecursive( child );
      }
    }
  }
}
