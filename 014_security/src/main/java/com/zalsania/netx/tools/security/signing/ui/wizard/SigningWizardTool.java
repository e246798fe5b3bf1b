/*
 * Runs the signing wizard's work as tasks inside an IRunnableContext: detecting the tool version,
 * and running the chosen sign, verify or remove operation once per file set held in the wizard
 * bean. Each task is wrapped in a runnable that marks it succeeded only when it finishes without
 * an exception, and that reports start, finish, cancellation or failure through the messages
 * printer on the UI thread. executeOperations walks the file sets in list order and stops at the
 * first task that did not succeed, or at the first verify task with any failed result.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard;

import com.zalsania.netx.tools.hboot.sign.HBootImageSignException;
import com.zalsania.netx.tools.hboot.sign.IHBootImageSign;
import com.zalsania.netx.tools.hboot.sign.model.Bindings;
import com.zalsania.netx.tools.hboot.sign.model.VerifyResult;
import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.signing.ui.wizard.tasks.DetectHBootImageSignVersionTask;
import com.zalsania.netx.tools.security.signing.ui.wizard.tasks.RemoveTask;
import com.zalsania.netx.tools.security.signing.ui.wizard.tasks.SignTask;
import com.zalsania.netx.tools.security.signing.ui.wizard.tasks.VerifyTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class SigningWizardTool
{

  private final SigningWizard wizard;

  /**
   * Taken once in the constructor; the operation, key file and signature values are read from it
   * again each time operations run.
   */
  private final SigningBean wizardBean;

  private final IHBootImageSign hbootImageSign;

  /**
   * Receives task start, finish, cancel and failure events, always posted through asyncExec on the
   * default display.
   */
  private final SigningWizardMessagesPrinter messagesPrinter;

  public SigningWizardTool( SigningWizard wizard, IHBootImageSign hbootImageSign )
  {
    this.wizard = wizard;
    wizardBean = wizard.getWizardBean();
    this.hbootImageSign = hbootImageSign;
    messagesPrinter = new SigningWizardMessagesPrinter( wizard );
  }

  /**
   * An HBootImageSignException from the tool is caught and logged inside the runnable, not
   * rethrown, so this method then returns whatever version value the task holds at that point.
   */
  public String detectHBootImageSignVersion( IRunnableContext context )
      throws InvocationTargetException,
             InterruptedException
  {
    DetectHBootImageSignVersionTask task = new DetectHBootImageSignVersionTask( hbootImageSign );
    runTask( task, context );
    return task.getHBootImageSignVersion();
  }

  public boolean executeOperations( IRunnableContext context )
      throws InterruptedException,
             InvocationTargetException
  {
    // Operation and key file are read once, before the loop, so every file set in one run uses the
    // same operation and key.
    Operation operation = wizardBean.getOperation();
    File keyFile = wizardBean.getSignatureBean().getKeyFile();

    for (OperationFilesBean bean : wizardBean.getOperationFiles()) {
      SigningWizardTask task = createOperationTask( operation, bean, keyFile );
      runTask( task, context );
      // hasSucceeded is set only after execute returns normally, so a tool error, which the
      // runnable swallows, surfaces here as a false result instead of an exception.
      if (task == null || !task.hasSucceeded()) {
        return false;
      }
      // If VERIFY operation has been performed, check the results of verification.
      // Operation is treated as failed if ANY of the inputs fails to verify.
      if (task instanceof VerifyTask) {
        List<VerifyResult> verifyResults = ((VerifyTask)task).getResults();
        // A verify task can succeed as a run but still report per-file failures; for example, main
        // and extension inputs where only the extension fails to verify still make the whole call
        // return false.
        if (verifyResults.stream().anyMatch( r -> !r.isVerifySuccessful() )) {
          return false;
        }
      }
    }

    return true;
  }

  private SigningWizardTask createOperationTask( Operation operation,
                                                 OperationFilesBean bean,
                                                 File keyFile )
  {
    // Each branch builds its own file lists, with the main file at index 0 and the optional
    // extension file at index 1; a null or empty extension path leaves a one-element list.
    switch (operation) {
      case SIGN:
        List<File> inputFiles = new ArrayList<>();
        inputFiles.add( new File( bean.getInputFilePath() ) );
        List<File> outputFiles = new ArrayList<>();
        outputFiles.add( new File( bean.getOutputFilePath() ) );
        if (bean.getInputExtFilePath() != null && !bean.getInputExtFilePath()
                                                       .isEmpty()) {
          inputFiles.add( new File( bean.getInputExtFilePath() ) );
        }
        if (bean.getOutputExtFilePath() != null && !bean.getOutputExtFilePath()
                                                        .isEmpty()) {
          outputFiles.add( new File( bean.getOutputExtFilePath() ) );
        }
        // Signing always passes all four binding values, whatever the bind flags say, each turned
        // into lowercase hex by HexFormat.of(); for example, bytes 0x1A and 0xFF become "1aff".
        Bindings bindings = new Bindings( HexFormat.of()
                                                   .formatHex( wizardBean.getSignatureBean()
                                                                         .getAnchor() ),
                                          HexFormat.of()
                                                   .formatHex( wizardBean.getSignatureBean()
                                                                         .getUniqueID() ),
                                          HexFormat.of()
                                                   .formatHex( wizardBean.getSignatureBean()
                                                                         .getAnchorMask() ),
                                          HexFormat.of()
                                                   .formatHex( wizardBean.getSignatureBean()
                                                                         .getUniqueIDMask() ) );
        return new SignTask( hbootImageSign, inputFiles, outputFiles, keyFile, bindings,
                             wizardBean.getSignatureBean()
                                       .getNetXType() );
      case VERIFY:
        inputFiles = new ArrayList<>();
        inputFiles.add( new File( bean.getInputFilePath() ) );
        if (bean.getInputExtFilePath() != null && !bean.getInputExtFilePath()
                                                       .isEmpty()) {
          inputFiles.add( new File( bean.getInputExtFilePath() ) );
        }
        // Verification passes the anchor and unique ID hex only when the matching bind flag is
        // set, null otherwise, and passes no masks.
        bindings = new Bindings( wizardBean.getSignatureBean()
                                           .isBindToAnchor() ?
                                             HexFormat.of()
                                                      .formatHex( wizardBean.getSignatureBean()
                                                                            .getAnchor() ) :
                                             null,
                                 wizardBean.getSignatureBean()
                                           .isBindToUniqueID() ?
                                             HexFormat.of()
                                                      .formatHex( wizardBean.getSignatureBean()
                                                                            .getUniqueID() ) :
                                             null );
        return new VerifyTask( hbootImageSign, inputFiles, keyFile, bindings,
                               wizardBean.getSignatureBean()
                                         .getNetXType() );

      // Removing needs only input and output files; no key file or bindings are passed.
      case REMOVE:
        inputFiles = new ArrayList<>();
        inputFiles.add( new File( bean.getInputFilePath() ) );
        outputFiles = new ArrayList<>();
        outputFiles.add( new File( bean.getOutputFilePath() ) );
        if (bean.getInputExtFilePath() != null && !bean.getInputExtFilePath()
                                                       .isEmpty()) {
          inputFiles.add( new File( bean.getInputExtFilePath() ) );
        }
        if (bean.getOutputExtFilePath() != null && !bean.getOutputExtFilePath()
                                                        .isEmpty()) {
          outputFiles.add( new File( bean.getOutputExtFilePath() ) );
        }
        return new RemoveTask( hbootImageSign, inputFiles, outputFiles );
      default:
        // Operations not handled above produce no task.
        return null;
    }
  }

  private void runTask( SigningWizardTask task, IRunnableContext context )
      throws InterruptedException,
             InvocationTargetException
  {
    // With fork and cancelable both true, JFace may run the task off the UI thread and lets the
    // user cancel it through the progress monitor.
    context.run( true, true, new SigningWizardTaskRunnable( task ) );
  }

  /**
   * Adapts a SigningWizardTask to IRunnableWithProgress and turns its outcome into messages,
   * dialogs, log entries or exceptions.
   */
  private class SigningWizardTaskRunnable implements IRunnableWithProgress
  {

    private final SigningWizardTask task;

    public SigningWizardTaskRunnable( SigningWizardTask task )
    {
      this.task = task;
    }

    @Override
    public void run( IProgressMonitor monitor )
        throws InvocationTargetException,
               InterruptedException
    {
      try {
        // The total work is unknown, so the progress monitor shows indeterminate progress.
        monitor.beginTask( task.getTaskName(), IProgressMonitor.UNKNOWN );
        // Printer calls go through asyncExec because a forked run executes outside the UI thread.
        asyncExec( () -> messagesPrinter.printTaskStarted( task ) );
        task.execute( monitor );
        task.setSucceeded( true );
        asyncExec( () -> messagesPrinter.printTaskFinished( task ) );
      }
      catch (OperationCanceledException ex) {
        asyncExec( () -> messagesPrinter.printTaskCancelled( task ) );
        // Rethrown so the runnable context sees the cancellation; the task stays not succeeded.
        throw ex;
      }
      catch (HBootImageSignException ex) {
        // The dialog shows element 1 of the failing command list as the command name, so that list
        // must hold at least two entries.
        asyncExec( () -> {
          messagesPrinter.printTaskFailed( task );
          SecurityPlugin.showErrorDialog( wizard.getShell(), "Error",
                                          String.format( "Couldn't execute '%s' command. The tool returned error status.",
                                                         ex.getCommand()
                                                           .get( 1 ) ),
                                          ex.getMessage(),
                                          ex.getHBootImageSignErrorOutput() );
        } );
        // The error is logged here and not rethrown, so callers learn of it only through the
        // task's unset success flag.
        SecurityPlugin.log( String.format( "Signing Tool '%s' task failed. hboot_image_sign output:%n%s",
                                           task.getTaskName(),
                                           ex.getHBootImageSignErrorOutput() ) );
      }
      catch (IOException ex) {
        asyncExec( () -> messagesPrinter.printTaskFailed( task ) );
        // IOException is wrapped in InvocationTargetException, the checked type run may throw, so
        // it propagates out of context.run to the caller.
        throw new InvocationTargetException( ex );
      }
    }

    private void asyncExec( Runnable runnable )
    {
      Display.getDefault()
             .asyncExec( runnable );
    }
  }
}
