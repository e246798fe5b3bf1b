/*
 * Builds the file-path part of the signing wizard as a titled group laid out in a three-column
 * grid. There are four rows, for an input path, an extended input path, an output path and an
 * extended output path, and each row holds a label, a text field and a pair of browse buttons. A
 * spacer row separates the input half from the output half. Each text field is bound both ways to
 * a path property of the shared OperationFilesBean, with whitespace trimmed, and shows that
 * property's validation status as a decoration. Listeners on the wizard bean swap the extension
 * filters of the main browse selectors when the operation changes, and listeners on the files bean
 * show or hide rows when its two visibility flags change.
 */
package com.zalsania.netx.tools.security.signing.ui.wizard.controls.groups;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.security.signing.ui.wizard.Operation;
import com.zalsania.netx.tools.security.signing.ui.wizard.OperationFilesBean;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningBean;
import com.zalsania.netx.tools.security.signing.ui.wizard.SigningWizard;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides a group with text fields and browse buttons for the
 * input file, the extended input file, the output file and the extended output file.
 * The group title shows the selected operation (sign, verify or remove).
 *
 */
public class FilesGroup extends Composite {
	/**
	 * Used as the converter in both directions of every text binding, so paths move between widget
	 * and bean without leading or trailing whitespace.
	 */
	private static class TrimStringConverter extends Converter<String, String> {
		private static final IConverter<String, String> CONVERTER = new TrimStringConverter();

		private TrimStringConverter() {
			super(String.class, String.class);
		}

		@Override
		public String convert(String fromObject) {
			// Null passes through unchanged, so an unset bean property stays null; otherwise, for
			// example, "  app.bin " becomes "app.bin".
			return fromObject != null ? fromObject.trim() : null;
		}
	}

	/**
	 * Widths shared by every label and every text field, so the four rows line up in the group's
	 * columns.
	 */
	private static final int LABEL_WIDTH_HINT = DPIUtil.scale(115);
	private static final int TEXT_WIDTH_HINT = DPIUtil.scale(210);

	private final Group grpFiles;
	private final OperationFilesBean filesBean;

	private final Text txtInputFile;
	private final BrowseProjectFileSelector browseProjectInputFileSelector;
	private final BrowseSystemFileSelector browseSystemInputFileSelector;
	
	/**
	 * The extended input row's label, text field and button container are kept as fields so
	 * setExtPathsVisible can hide and show the whole row.
	 */
	private final Label lblInputExtFile;
	private final Text txtInputExtFile;
	
	private final Composite inputExtBrowseButtonsComposite;
	

	/**
	 * A spacer row between the input and output halves; it is hidden together with the extended
	 * input row and is the control asked to relayout after each visibility change.
	 */
	private final Label lblSeparator;
	
	/**
	 * The output rows are kept as fields for the visibility setters, and the output selectors are
	 * kept so onOperationChanged can replace their extension lists.
	 */
	private final Label lblOutputFile;
	private final Text txtOutputFile;
	private final Composite outputBrowseButtonsComposite;
	private final BrowseProjectFileSelector browseProjectOutputFileSelector;
	private final BrowseSystemFileSelector browseSystemOutputFileSelector;
	
	private final Label lblOutputExtFile;
	private final Text txtOutputExtFile;
	private final Composite outputExtBrowseButtonsComposite;
	
	
	/**
	 * wizardBean must already hold an operation, because the title, the initial extension filters
	 * and the output extension choice all read it during construction.
	 */
	public FilesGroup(Composite parent, SigningBean wizardBean, OperationFilesBean filesBean) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutFactory.swtDefaults().create());
		this.filesBean = filesBean;

		this.grpFiles = new Group(this, SWT.NONE);
		this.grpFiles.setLayout(GridLayoutFactory
				.swtDefaults()
				.numColumns(3)
				.margins(10, 10)
				.spacing(10, 0)
				.create());
		this.grpFiles.setLayoutData(GridDataFactory
				.fillDefaults()
				.grab(true, false)
				.create());
		// The title is set from the operation only here; onOperationChanged does not change it, so
		// a caller that needs another title uses setText.
		this.grpFiles.setText(String.format("File to %s", wizardBean.getOperation().getName()));

		final Label lblInputFile = new Label(this.grpFiles, SWT.NONE);
		lblInputFile.setLayoutData(GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.hint(LABEL_WIDTH_HINT, SWT.DEFAULT)
				.create());
		lblInputFile.setText("Input File:");

		this.txtInputFile = new Text(this.grpFiles, SWT.BORDER);
		this.txtInputFile.setLayoutData(GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.hint(TEXT_WIDTH_HINT, SWT.DEFAULT)
				.create());

		final Composite inputBrowseButtonsContainer = new Composite(this.grpFiles, SWT.NONE);
		inputBrowseButtonsContainer.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		inputBrowseButtonsContainer.setLayout(GridLayoutFactory
				.fillDefaults()
				.numColumns(2)
				.spacing(0, 0)
				.create());
		final Button btnInputBrowseProject = new Button(inputBrowseButtonsContainer, SWT.PUSH);
		btnInputBrowseProject.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		btnInputBrowseProject.setText("Browse Project...");
		// The input selectors allow several files (SWT.MULTI) and get the extension list for the
		// current operation; both are kept in fields so onOperationChanged can swap that list
		// later.
		this.browseProjectInputFileSelector = new BrowseProjectFileSelector(getShell(),
				SWT.OPEN | SWT.MULTI,
				this.txtInputFile,
				wizardBean,
				filesBean,
				getInputFileExtensions(wizardBean.getOperation()));
		this.browseProjectInputFileSelector.addSelectionListener(btnInputBrowseProject);
		
		final Button btnInputBrowse = new Button(inputBrowseButtonsContainer, SWT.PUSH);
		btnInputBrowse.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		btnInputBrowse.setText("Browse...");
		this.browseSystemInputFileSelector = new BrowseSystemFileSelector(getShell(),
				SWT.OPEN | SWT.MULTI,
				this.txtInputFile,
				wizardBean,
				filesBean,
				getInputFileExtensions(wizardBean.getOperation()));
		this.browseSystemInputFileSelector.addSelectionListener(btnInputBrowse);

		this.lblInputExtFile = new Label(this.grpFiles, SWT.NONE);
		this.lblInputExtFile.setLayoutData(GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.hint(LABEL_WIDTH_HINT, SWT.DEFAULT)
				.create());
		this.lblInputExtFile.setText("Input Ext. File:");

		this.txtInputExtFile = new Text(this.grpFiles, SWT.BORDER);
		this.txtInputExtFile.setLayoutData(GridDataFactory
				.swtDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.hint(TEXT_WIDTH_HINT, SWT.DEFAULT)
				.create());

		this.inputExtBrowseButtonsComposite = new Composite(this.grpFiles, SWT.NONE);
		this.inputExtBrowseButtonsComposite.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		this.inputExtBrowseButtonsComposite.setLayout(GridLayoutFactory
				.fillDefaults()
				.numColumns(2)
				.spacing(0, 0)
				.create());
		final Button btnInputExtBrowseProject = new Button(this.inputExtBrowseButtonsComposite, SWT.PUSH);
		btnInputExtBrowseProject.setLayoutData(GridDataFactory
				.swtDefaults()
				.create());
		btnInputExtBrowseProject.setText("Browse Project...");
		// The extended-file selectors take a list that does not depend on the operation, so they
		// are left in locals and onOperationChanged never touches them.
		BrowseProjectFileSelector browseProjectInputExtFileSelector = new BrowseProjectFileSelector(getShell(),
				SWT.OPEN,
				this.txtInputExtFile,
				wizardBean,
				filesBean,
				getExtendedFileExtensions());
		
		browseProjectInputExtFileSelector.addSelectionListener(btnInputExtBrowseProject);

		final Button btnInputExtBrowse = new Button(this.inputExtBrowseButtonsComposite, SWT.PUSH);
		btnInputExtBrowse.setLayoutData(GridDataFactory
				.swtDefaults()
				.create());
		btnInputExtBrowse.setText("Browse...");
		BrowseSystemFileSelector browseSystemInputExtFileSelector = new BrowseSystemFileSelector(getShell(),
				SWT.OPEN,
				this.txtInputExtFile,
				wizardBean,
				filesBean,
				getExtendedFileExtensions());
		browseSystemInputExtFileSelector.addSelectionListener(btnInputExtBrowse);

		// A label with no text that spans all three columns with a 5-pixel height hint, giving
		// vertical space between the input rows and the output rows.
		this.lblSeparator = new Label(this.grpFiles, SWT.NONE);
		this.lblSeparator.setLayoutData(GridDataFactory
				.fillDefaults()
				.span(3, 1)
				.hint(SWT.DEFAULT, 5)
				.create());
		
		this.lblOutputFile = new Label(this.grpFiles, SWT.NONE);
		this.lblOutputFile.setLayoutData(GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.hint(LABEL_WIDTH_HINT, SWT.DEFAULT)
				.create());
		this.lblOutputFile.setText("Output File:");
	
		this.txtOutputFile = new Text(grpFiles, SWT.BORDER);
		this.txtOutputFile.setLayoutData(GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.hint(TEXT_WIDTH_HINT, SWT.DEFAULT)
				.create());
		
		this.outputBrowseButtonsComposite = new Composite(this.grpFiles, SWT.NONE);
		this.outputBrowseButtonsComposite.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		this.outputBrowseButtonsComposite.setLayout(GridLayoutFactory
				.fillDefaults()
				.numColumns(2)
				.spacing(0, 0)
				.create());
		
		
		final Button btnOutputBrowseProject = new Button(this.outputBrowseButtonsComposite, SWT.PUSH);
		btnOutputBrowseProject.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		btnOutputBrowseProject.setText("Browse Project...");
		// The output selectors use the SWT.SAVE style and the output extension list, which is
		// taken from another operation's input list, see getOutputFileExtensions.
		this.browseProjectOutputFileSelector = new BrowseProjectFileSelector(getShell(),
				SWT.SAVE,
				this.txtOutputFile,
				wizardBean,
				filesBean,
				getOutputFileExtensions(wizardBean.getOperation()));
		this.browseProjectOutputFileSelector.addSelectionListener(btnOutputBrowseProject);

		final Button btnOutputBrowse = new Button(this.outputBrowseButtonsComposite, SWT.PUSH);
		btnOutputBrowse.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		btnOutputBrowse.setText("Browse...");
		this.browseSystemOutputFileSelector = new BrowseSystemFileSelector(getShell(),
				SWT.SAVE,
				this.txtOutputFile,
				wizardBean,
				filesBean,
				getOutputFileExtensions(wizardBean.getOperation()));
		this.browseSystemOutputFileSelector.addSelectionListener(btnOutputBrowse);
		
		this.lblOutputExtFile = new Label(this.grpFiles, SWT.NONE);
		this.lblOutputExtFile.setLayoutData(GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.hint(LABEL_WIDTH_HINT, SWT.DEFAULT)
				.create());
		this.lblOutputExtFile.setText("Output Ext. File:");
	
		this.txtOutputExtFile = new Text(grpFiles, SWT.BORDER);
		this.txtOutputExtFile.setLayoutData(GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.hint(TEXT_WIDTH_HINT, SWT.DEFAULT)
				.create());
		
		this.outputExtBrowseButtonsComposite = new Composite(this.grpFiles, SWT.NONE);
		this.outputExtBrowseButtonsComposite.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		this.outputExtBrowseButtonsComposite.setLayout(GridLayoutFactory
				.fillDefaults()
				.numColumns(2)
				.spacing(0, 0)
				.create());
		
		
		final Button btnOutputExtBrowseProject = new Button(this.outputExtBrowseButtonsComposite, SWT.PUSH);
		btnOutputExtBrowseProject.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		btnOutputExtBrowseProject.setText("Browse Project...");
		BrowseProjectFileSelector browseProjectOutputExtFileSelector = new BrowseProjectFileSelector(getShell(),
				SWT.SAVE,
				this.txtOutputExtFile,
				wizardBean,
				filesBean,
				getExtendedFileExtensions());
		browseProjectOutputExtFileSelector.addSelectionListener(btnOutputExtBrowseProject);

		final Button btnOutputExtBrowse = new Button(this.outputExtBrowseButtonsComposite, SWT.PUSH);
		btnOutputExtBrowse.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		btnOutputExtBrowse.setText("Browse...");
		BrowseSystemFileSelector browseSystemOutputExtFileSelector = new BrowseSystemFileSelector(getShell(),
				SWT.SAVE,
				this.txtOutputExtFile,
				wizardBean,
				filesBean,
				getExtendedFileExtensions());
		browseSystemOutputExtFileSelector.addSelectionListener(btnOutputExtBrowse);
		
		// Only the main input and output selectors follow the operation; row visibility is driven
		// by filesBean, not by this listener.
		wizardBean.addPropertyChangeListener("operation",
				e -> onOperationChanged(wizardBean.getOperation()),
				this);
		
		// Both visibility listeners pass both flags, because the extended output row is shown only
		// when output paths and extended paths are both visible, and a change to either flag must
		// recompute it. Calling requestLayout on the spacer makes the grid lay out again, so
		// excluded rows give up their space.
		filesBean.addPropertyChangeListener("outputFilePathsVisible",
				e -> {
					setOutputPathVisible(filesBean.isOutputFilePathsVisible(), filesBean.isExtFilePathsVisible());
					this.lblSeparator.requestLayout();
				}, this);
		
		filesBean.addPropertyChangeListener("extFilePathsVisible",
				e -> {
					setExtPathsVisible(filesBean.isExtFilePathsVisible(), filesBean.isOutputFilePathsVisible());
					this.lblSeparator.requestLayout();
				}, this);
		
		// Property listeners fire only on later changes, so the current flags are applied once
		// here. Both calls set the extended output row to the same AND of the two flags, so their
		// order does not change the result.
		setOutputPathVisible(filesBean.isOutputFilePathsVisible(), filesBean.isExtFilePathsVisible());	// To be sure widgets will be set invisible correctly
		setExtPathsVisible(filesBean.isExtFilePathsVisible(), filesBean.isOutputFilePathsVisible());		// To be sure widgets will be set invisible correctly
		
		initDataBindings();
	}

	/**
	 * Replaces the group's title, which otherwise keeps the "File to <operation>" text set at
	 * construction.
	 */
	public void setText(String text) {
		this.grpFiles.setText(text);
	}

	private List<String> getInputFileExtensions(Operation operation) {
		return SigningWizard.getSupportedFileExtensions(operation);
	}
	
	private List<String> getExtendedFileExtensions() {
		return SigningWizard.getExtendedFileExtensions();
	}

	/**
	 * For SIGN the output list is REMOVE's input extension list; for any other operation it is
	 * SIGN's input list. For example, with VERIFY selected the output selectors filter by
	 * getSupportedFileExtensions(SIGN).
	 */
	private List<String> getOutputFileExtensions(Operation operation) {
		return operation == Operation.SIGN
				? getInputFileExtensions(Operation.REMOVE)
				: getInputFileExtensions(Operation.SIGN);
	}
	
	/**
	 * Shows or hides the output row; the extended output row is visible only if both flags are
	 * true. For example, visible=true with extOutputFilePathsVisible=false shows the output row
	 * but hides the extended output row.
	 */
	private void setOutputPathVisible(boolean visible, boolean extOutputFilePathsVisible) {
		setVisible(this.lblOutputFile, visible);
		setVisible(this.txtOutputFile, visible);
		setVisible(this.outputBrowseButtonsComposite, visible);
		
		setVisible(this.lblOutputExtFile, (extOutputFilePathsVisible && visible));
		setVisible(this.txtOutputExtFile, (extOutputFilePathsVisible && visible));
		setVisible(this.outputExtBrowseButtonsComposite, (extOutputFilePathsVisible && visible));
	}
	
	/**
	 * Works like setOutputPathVisible for the extended rows: the extended input row and the spacer
	 * follow visible directly, while the extended output row needs both flags.
	 */
	private void setExtPathsVisible(boolean visible, boolean outputFilePathsVisible) {
		setVisible(this.lblInputExtFile, visible);
		setVisible(this.txtInputExtFile, visible);
		setVisible(this.inputExtBrowseButtonsComposite, visible);
		
		setVisible(this.lblSeparator, visible);
		
		setVisible(this.lblOutputExtFile, (outputFilePathsVisible && visible));
		setVisible(this.txtOutputExtFile, (outputFilePathsVisible && visible));
		setVisible(this.outputExtBrowseButtonsComposite, (outputFilePathsVisible && visible));
	}
	

	/**
	 * Hides the control and sets its GridData exclude flag, so GridLayout also stops reserving
	 * space for it. The cast requires every control passed here to carry GridData; this holds for
	 * all controls the constructor builds through GridDataFactory.
	 */
	private void setVisible(Control control, boolean visible) {
		control.setVisible(visible);
		((GridData) control.getLayoutData()).exclude = !visible;
	}

	/**
	 * Runs on each operation change and gives the four main selectors freshly computed extension
	 * lists, while the extended-file selectors keep theirs.
	 */
	private void onOperationChanged(Operation operation) {
		this.browseProjectInputFileSelector.setExtensions(getInputFileExtensions(operation));
		this.browseSystemInputFileSelector.setExtensions(getInputFileExtensions(operation));
		this.browseProjectOutputFileSelector.setExtensions(getOutputFileExtensions(operation));
		this.browseSystemOutputFileSelector.setExtensions(getOutputFileExtensions(operation));
	}
	

	/**
	 * Must run after all four text fields exist; it binds each one to the filesBean property of
	 * the same path name.
	 */
	private void initDataBindings() {
		DataBindingContext dbc = new DataBindingContext();

		// One strategy instance serves both directions of all four bindings, so the trim converter
		// applies from widget to bean and from bean to widget.
		UpdateValueStrategy<String,String> trimStringStrategy = new UpdateValueStrategy<>();
		trimStringStrategy.setConverter(TrimStringConverter.CONVERTER);

		// Observing SWT.Modify updates the binding on each edit, so the bean property follows the
		// text as it is typed rather than only when focus leaves the field.
		dbc.bindValue(
				WidgetProperties.text(SWT.Modify).observe(txtInputFile),
				BeanProperties.<OperationFilesBean, String>value("inputFilePath").observe(filesBean),
				trimStringStrategy,
				trimStringStrategy);	
		
		dbc.bindValue(
				WidgetProperties.text(SWT.Modify).observe(txtInputExtFile),
				BeanProperties.<OperationFilesBean, String>value("inputExtFilePath").observe(filesBean),
				trimStringStrategy,
				trimStringStrategy);	
		
		dbc.bindValue(
				WidgetProperties.text(SWT.Modify).observe(txtOutputFile),
				BeanProperties.<OperationFilesBean, String>value("outputFilePath").observe(filesBean),
				trimStringStrategy,
				trimStringStrategy);
		
		dbc.bindValue(
				WidgetProperties.text(SWT.Modify).observe(txtOutputExtFile),
				BeanProperties.<OperationFilesBean, String>value("outputExtFilePath").observe(filesBean),
				trimStringStrategy,
				trimStringStrategy);	

		// Each decoration shows the status the bean reports for the given property name; these
		// names must match the property names used in the bindings above.
		ValidationStatusDecoration.create(filesBean.getValidationStatusObservableValue("inputFilePath"), this.txtInputFile);
		ValidationStatusDecoration.create(filesBean.getValidationStatusObservableValue("inputExtFilePath"), this.txtInputExtFile);
		ValidationStatusDecoration.create(filesBean.getValidationStatusObservableValue("outputFilePath"), this.txtOutputFile);
		ValidationStatusDecoration.create(filesBean.getValidationStatusObservableValue("outputExtFilePath"), this.txtOutputExtFile);
	}
}
