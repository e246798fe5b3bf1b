/*
 * Lets the user choose a .usp configuration file, validates it in a background, cancellable
 * runnable and stores the result in the wizard bean. The path text is read-only: it changes only
 * through the Browse dialog, Backspace/Delete or the context menu's Clear. Every change fires
 * onConfigurationPathSelected, which first clears the bean's imported chunks and path, then checks
 * the path and runs ValidateUSIPRunnable. On success it stores the chunks and path and moves to
 * the next page. A change of the bean's detected interface clears the text, which resets the
 * import through the same modify listener.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.pages;

import com.zalsania.netx.cdt.shared.wizards.consoleWizard.IMessagePrintService;
import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.config.ui.wizard.ConfigWizard;
import com.zalsania.netx.tools.security.config.ui.wizard.ConfigWizardBean;
import com.zalsania.netx.tools.security.config.ui.wizard.runnables.ValidateUSIPRunnable;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public class ImportPage extends WizardPage {

  // IDs
  private static final String PAGE_ID = "Import_Page";

  private final ConfigWizard wizard;
  private final ConfigWizardBean wizardBean;

  // widgets
  private Text configText;

  public ImportPage(ConfigWizard wizard) {
    super(PAGE_ID, "Import Configuration", SecurityPlugin.WIZARD_NETX90_ICON); // setup page name, title, image

    // The page stays incomplete until a file has passed validation.
    this.setPageComplete(false);

    this.wizard = wizard;
    wizardBean = wizard.getWizardBean();
  }

  @Override
  public void createControl(Composite parent) {
    final Composite container = new Composite(parent, SWT.NONE);
    container.setLayout(GridLayoutFactory.swtDefaults().create());

    setControl(container);

    // import description
    final Label configLabel = new Label(container, SWT.NONE);
    configLabel.setText("Select a configuration to import:");

    // import path select composite
    configText = new Text(container, SWT.BORDER);
    configText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
    configText.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
    // Because the text is read-only, typing cannot produce a partial path; only the handlers below
    // change it.
    configText.setEditable(false);
    // Item enablement is computed when the menu is built, so the items are disposed and rebuilt on
    // each menu request to match the current selection and text.
    configText.addMenuDetectListener(event -> {
      // remove existing context menu after every click to update states
      if(configText.getMenu() != null)
        for(MenuItem menuItem : configText.getMenu().getItems())
          menuItem.dispose();
      fillMenu(configText); // rebuild the context menu every time
    });
    configText.addListener(SWT.KeyDown, event -> {
      // Because the text cannot be edited, these keys clear the whole path instead of deleting one
      // character. The resulting Modify event resets the imported configuration.
      if (event.keyCode == SWT.BS || event.keyCode == SWT.DEL) {
        configText.setText("");
      }
    });

    final Button browseButton = new Button(container, SWT.NONE);
    browseButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
    browseButton.setText("Browse...");
    browseButton.addListener(SWT.Selection, event -> {
      final FileDialog dialog = new FileDialog(this.getShell());
      dialog.setText("Import Configuration");
      dialog.setFilterExtensions(new String[]{"*.usp"});
      String selectedFile = dialog.open();
      // A cancelled dialog returns null and keeps the previous path.
      if (selectedFile != null) {
        configText.setText(selectedFile);
      }
    });

    // listeners
    configText.addListener(SWT.Modify, event -> onConfigurationPathSelected());
    // A newly detected interface makes the imported configuration stale, so the path is cleared
    // and the modify listener resets the bean.
    wizardBean.addPropertyChangeListener("detectedInterface", event -> configText.setText(""));
  }

  // utility methods

  private static void fillMenu(Text widget) {
    Menu menu = new Menu(widget);

    final MenuItem copyMenuItem = new MenuItem(menu, SWT.NONE);
    copyMenuItem.setText("Copy");
    // Copy is enabled only while text is selected, and Clear only while the field is not empty.
    copyMenuItem.setEnabled(!widget.getSelectionText().isEmpty());
    copyMenuItem.addListener(SWT.Selection, event -> {
      widget.copy();
    });

    final MenuItem deleteMenuItem = new MenuItem(menu, SWT.NONE);
    deleteMenuItem.setText("Clear");
    deleteMenuItem.setEnabled(!widget.getText().isEmpty());
    deleteMenuItem.addListener(SWT.Selection, event -> {
      widget.setText("");
    });

    widget.setMenu(menu);
  }

  private void onConfigurationPathSelected() {
    final IMessagePrintService messagePrintService = wizard.getMessagePrintService();

    // reset
    this.setMessage(""); //$NON-NLS-1$
    // Marks the page complete first; each failed check below sets it back to false. Clearing the
    // bean's chunks and path first means a rejected file never leaves data from an earlier import
    // behind.
    this.setPageComplete(true);
    wizardBean.setImportedConfigurationChunks(Collections.emptyList());
    wizardBean.setImportedConfigurationPath(null);

    String path = configText.getText();
    if (path == null) {
      this.setPageComplete(false);
      return;
    }

    if (path.isEmpty()) {
      this.setPageComplete(false);
      return;
    }

    // Checks only the string's syntax as an Eclipse path; whether the file exists is checked next.
    if (!Path.EMPTY.isValidPath(path)) {
      messagePrintService.printMessage(String.format("<err>Error!</err> '%s' is not a valid path", path));
      this.setPageComplete(false);
      return;
    }

    File file = new File(path);
    // isFile is false both for a directory and for a missing path.
    if (!file.isFile()) {
      messagePrintService.printMessage(String.format("<err>Error!</err> '%s' is not a file or does not exist.", path));
      this.setPageComplete(false);
      return;
    }

    try {
      File usipFile = new File(path);
      ValidateUSIPRunnable runnable = new ValidateUSIPRunnable(wizard.getHBootImageSign(), wizard.getMapper(), usipFile, wizard, wizardBean, messagePrintService);
      // run blocks until the runnable finishes; with fork true it runs off the UI thread, and with
      // cancelable true the user can stop it.
      this.getContainer().run(true, true, runnable); // fork and cancellable
      // Compared by identity, so only the shared OK_STATUS instance counts as success; any other
      // status keeps the page incomplete.
      if (runnable.getStatus() != Status.OK_STATUS) {
        this.setPageComplete(false);
        return;
      }
      wizardBean.setImportedConfigurationChunks(runnable.getImportedConfigurationSettings());
      wizardBean.setImportedConfigurationPath(path);
      // After a successful validation the wizard moves on without the user pressing Next.
      this.getContainer().showPage(this.getNextPage());
    } catch (InvocationTargetException e) {
      // The container wraps exceptions thrown by the runnable, so the cause is the error actually
      // logged.
      SecurityPlugin.log("An error occurred while processing security configuration", e.getCause());
      this.setPageComplete(false);
    } catch (InterruptedException e) {
      // The container signals a user cancel by throwing InterruptedException.
      messagePrintService.printMessage("Cancelled.");
      this.setPageComplete(false);
    }
  }
}
