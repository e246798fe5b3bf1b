/*
 * Builds an SWT group of controls for one flash operation's parameters: a file path with browse
 * actions, start and end offsets, a size, an entire-memory checkbox, a flash chip combo and a
 * flash-size link. It binds them two-way to an OperationParamsBean through JFace data binding.
 * Property change listeners on the multi-files, device and params beans keep the file label, the
 * file-path visibility, the combo input and the flash-size link in step with the model. The group
 * registers itself with the wizard dialog as an operation listener so it can turn the detect link
 * off and on around running operations, and dispose unregisters it. Every control must exist
 * before initDataBindings runs, because the bindings observe those fields.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.groups;

import com.zalsania.netx.cdt.shared.controls.ButtonWithDropDown;
import com.zalsania.netx.cdt.shared.controls.HexDecField;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.IFlashWizardOperationListener;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.IWizardOperationRunner;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesOperation;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.OperationParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.flasher.FlashDeviceController;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import java.beans.PropertyChangeListener;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * A UI Group that handles the file, offsets, flash chip and flash size of an operation
 */
public class ParametersGroup extends NetXGroup implements IFlashWizardOperationListener
{
	/**
	 * Read when filling the flash chip combo; the SHOW_HIDDEN_FLASH_INTERFACES flag decides
	 * whether hidden interfaces are listed.
	 */
	private static final IPreferenceStore prefStore = FlashPlugin.getDefault().getPreferenceStore();
  /**
   * Width hint shared by the start offset, end offset and size fields, scaled for the display DPI.
   */
  private static final int AREA_FIELD_WIDTH = DPIUtil.scale(70);
  /**
   * Used with String.matches, so the whole text must match; "Flash Size: <a>Detect...</a>"
   * matches, while a plain size text such as "Flash Size: 1 MB" does not.
   */
  private static final String HYPERLINK_REGEX = ".*?<a[^>]*>.*?</a>";

  private final FlashDeviceController flashDeviceController;
	private final FlashWizard wizard;
	private final MultiFilesBean multiFilesBean;
	private final DeviceBean deviceBean;
	private final OperationParamsBean paramsBean;

	private final Label filePathLabel;
	private final Text filePathText;
  private final Composite browseButtonsContainer;
	private final HexDecField startOffsetText;
	private final HexDecField endOffsetText;
	private final HexDecField sizeText;
	private final Button entireMemoryButton;
	private final ComboViewer flashInterfacesComboViewer;
  private final Link detectFlashSizeLink;

	public ParametersGroup (Composite parent, FlashWizard wizard, OperationParamsBean paramsBean)
	{
    // The title takes the operation name at construction; the "operation" listener below refreshes
    // only the file label, not this title.
    super(parent, SWT.SHADOW_ETCHED_OUT, String.format("%s Parameters", wizard.getBean().getMultiFilesBean().getOperation().getName()));
		// Three columns: a label, a field, and a trailing control (browse buttons, checkbox or
		// link).
		setLayout(GridLayoutFactory.fillDefaults().numColumns(3).margins(8, 8).spacing(8, 5).create());
    setCloseButtonToolTipText("Remove");

		this.wizard = wizard;
		this.multiFilesBean = this.wizard.getBean().getMultiFilesBean();
		this.deviceBean = this.wizard.getBean().getDeviceBean();
		this.paramsBean = paramsBean;
    this.flashDeviceController = this.wizard.getFlashDeviceController();

		// file path
		this.filePathLabel = new Label(this, SWT.NONE);
		this.filePathLabel.setText(getFilePathLabel(this.multiFilesBean.getOperation()));
		this.filePathLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

		this.filePathText = new Text(this, SWT.BORDER);
		this.filePathText
				.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(5, 0).grab(true, false).create());

		// file path: browse buttons
		this.browseButtonsContainer = new Composite(this, SWT.NONE);
		// This container is hidden and excluded together with the file label and text by
		// showHideFilePath.
		this.browseButtonsContainer.setLayoutData(GridDataFactory.fillDefaults().create());
		this.browseButtonsContainer.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).create());
		
    final ButtonWithDropDown browseButton = new ButtonWithDropDown(this.browseButtonsContainer, SWT.NONE);
    browseButton.setText("Add Files...");
    browseButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(0, 0).grab(true, false).create());

    // The drop-down menu of the button receives the two browse actions below.
    final Menu browseButtonMenu = browseButton.getMenu();

    final MenuItem browseProjectItemMenu = new MenuItem(browseButtonMenu, SWT.PUSH);
    browseProjectItemMenu.setText("Browse Project...");

    final MenuItem browseFilesystemItemMenu = new MenuItem(browseButtonMenu, SWT.PUSH);
    browseFilesystemItemMenu.setText("Browse Filesystem...");

    // file selectors opened from the drop-down menu items
    final BrowseProjectFileSelector browseProjectFileSelector = new BrowseProjectFileSelector(this.getShell(), this.wizard);
    // Each selector runs from its menu item and writes the chosen path into filePathText, which is
    // bound to the bean's filePath, so a selection reaches the model through the binding.
    browseProjectFileSelector.addSelectionListener(browseProjectItemMenu);
    browseProjectFileSelector.setFilePathText(this.filePathText);

    final BrowseSystemFileSelector browseSystemFileSelector = new BrowseSystemFileSelector(this.getShell(), this.wizard);
    browseSystemFileSelector.addSelectionListener(browseFilesystemItemMenu);
    browseSystemFileSelector.setFilePathText(this.filePathText);

    // the main button browses the project if one is open, otherwise the filesystem
    browseButton.addListener(SWT.Selection, event -> {

      if (browseProjectFileSelector.isProjectOpen()) {

        browseProjectFileSelector.onBrowseProjectButtonClick();
      } else {

        browseSystemFileSelector.onBrowseButtonClick();
      }
    });

		// file path
		this.showHideFilePath(paramsBean.isFilePathVisible());

		// offsets
		final Label startOffsetLabel = new Label(this, SWT.NONE);
		startOffsetLabel.setText("Start Offset");

		// Five columns in one row: start field, end label, end field, size label, size field; the
		// start label sits in the group's first column and the checkbox in its third.
		final Composite secondColumn = new Composite(this, SWT.NONE);
		secondColumn.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		secondColumn.setLayout(GridLayoutFactory.fillDefaults().numColumns(5).create());

		this.startOffsetText = new HexDecField(secondColumn, SWT.BORDER);
		this.startOffsetText.setLayoutData(
				GridDataFactory.fillDefaults().grab(true, true).hint(AREA_FIELD_WIDTH, SWT.DEFAULT).indent(5, 0).create());
		this.startOffsetText.setMenu(new Menu(this.startOffsetText));

		final Label endOffsetLabel = new Label(secondColumn, SWT.NONE);
		endOffsetLabel.setText("End Offset");

		this.endOffsetText = new HexDecField(secondColumn, SWT.BORDER, "-");
		this.endOffsetText
				.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(AREA_FIELD_WIDTH, SWT.DEFAULT).indent(5, 0).create());
		this.endOffsetText.setMenu(new Menu(this.endOffsetText));

		final Label sizeLabel = new Label(secondColumn, SWT.NONE);
		sizeLabel.setText("Size");

		this.sizeText = new HexDecField(secondColumn, SWT.BORDER);
		this.sizeText
				.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(AREA_FIELD_WIDTH, SWT.DEFAULT).indent(5, 0).create());
		this.sizeText.setMenu(new Menu(this.sizeText));

		this.entireMemoryButton = new Button(this, SWT.CHECK);
		this.entireMemoryButton.setText("Entire flash memory");
		this.entireMemoryButton.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).create());

		// flash interface
		final Label flashInterfaceLabel = new Label(this, SWT.NONE);
		flashInterfaceLabel.setText("Flash Chip");

		// Read-only, so only listed interfaces can be chosen; the input list is set from the
		// detected device in initDataBindings.
		this.flashInterfacesComboViewer = new ComboViewer(this, SWT.READ_ONLY);
		this.flashInterfacesComboViewer.getCombo()
				.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).grab(true, false).create());
		this.flashInterfacesComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		this.flashInterfacesComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element)
			{
				if (element instanceof FlashInterface) {
					final FlashInterface flashInterface = (FlashInterface) element;
					// Falls back to the interface id when no display name is set.
					return flashInterface.getDisplayName() != null ? flashInterface.getDisplayName() : flashInterface.getId();
				} else {
					return super.getText(element);
				}
			}
		});

    this.detectFlashSizeLink = new Link(this, SWT.NONE);
    this.detectFlashSizeLink.setLayoutData(GridDataFactory.fillDefaults().indent(5, 5).create());
    // Detection runs for whatever interface is selected when the link is clicked; its result comes
    // back through the "detectedFlashSize" listener below.
    this.detectFlashSizeLink.addListener(SWT.Selection, event -> this.flashDeviceController.detectFlashDevice(paramsBean.getFlashInterface()));
    // Sets the initial link state before any listener has fired.
    this.updateFlashSizeLabel(this.paramsBean.getFlashInterface(), this.wizard.getDialog());

		// listeners
    this.multiFilesBean.addPropertyChangeListener("operation", event -> this.filePathLabel.setText(getFilePathLabel(this.multiFilesBean.getOperation())), this);
		this.paramsBean.addPropertyChangeListener("filePathVisible", event -> this.showHideFilePath(paramsBean.isFilePathVisible()), this);
    this.paramsBean.addPropertyChangeListener("flashInterface", event -> this.updateFlashSizeLabel(this.paramsBean.getFlashInterface(), this.wizard.getDialog()), this);
    // Only a Long value triggers a refresh. The property is then reset to null; that reset arrives
    // here as a non-Long and is ignored, and the next detected size is again a change from null.
    this.multiFilesBean.addPropertyChangeListener("detectedFlashSize", event -> {
      Object newValue = event.getNewValue();
      if(newValue instanceof Long){
        // The label reads the size from the selected interface, not from the event value.
        this.updateFlashSizeLabel(this.paramsBean.getFlashInterface(), this.wizard.getDialog());
        this.multiFilesBean.setDetectedFlashSize(null);
      }
    }, this);

		// data binding
		final DataBindingContext ctx = initDataBindings();

    // When a new device is detected, updateTargets pushes the current bean values back into the
    // widgets. The selected interface is then swapped for the one with the same id from the new
    // device, so it carries that device's data, such as its flash size. With no selection, nothing
    // is swapped.
    this.deviceBean.addPropertyChangeListener("detectedDevice", event -> {
      ctx.updateTargets();
      final FlashInterface selectedFlashInterface = paramsBean.getFlashInterface();
      if (selectedFlashInterface == null) {
        return;
      }
      FlashInterface updatedFlashInterface = this.deviceBean.getDetectedDevice().getFlashInterface(selectedFlashInterface.getId());
      paramsBean.setFlashInterface(updatedFlashInterface);
    }, this);

    // Paired with removeOperationListener in dispose.
    wizard.getDialog().addOperationListener(this);
  }

  /**
   * Three cases: no interface gives an empty, enabled link; an unknown size (null or 0) offers
   * detection; a known size is shown as text, for example 1048576 bytes becomes "Flash Size: 1
   * MB".
   */
  private void updateFlashSizeLabel(FlashInterface flashInterface, IWizardOperationRunner runner)
  {
    if (flashInterface == null) {
      this.detectFlashSizeLink.setText("");
      this.detectFlashSizeLink.setEnabled(true);
    } else {
      Long flashSize = flashInterface.getFlashSize();
      // A size of 0 is treated the same as an unknown size.
      if (flashSize == null || flashSize == 0) {
        this.detectFlashSizeLink.setText("Flash Size: <a>Detect...</a>");
        // Detection is offered only for the ZALSANIA flasher vendor and only while no operation is
        // running, which matches the rule in onOperationStarted.
        this.detectFlashSizeLink.setEnabled((this.wizard.getFlasher().getFlasherVendor() == IFlasher.FlasherVendor.ZALSANIA) && !runner.isOperationRunning());
      } else {
        this.detectFlashSizeLink.setText(String.format("Flash Size: %s", FileUtils.byteCountToDisplaySize(flashSize)));
        this.detectFlashSizeLink.setEnabled(true);
      }
    }
  }

  /**
   * Maps each operation to the label text; ERASE gets an empty label because it works without a
   * file.
   */
  private String getFilePathLabel(MultiFilesOperation operation)
	{
		switch (operation) {
		case READ: // read operation requires a output file
			return "Output File";
		case WRITE: // write/verify operations require an input file
		case VERIFY:
			return "Input File";
		case ERASE: // erase operations don't require any file
			return "";
		default:
			return null; // this will never happen
		}
	}

	/**
	 * Hides the three file-path controls and removes them from the layout, then relayouts the
	 * parent so the group shrinks or grows to fit.
	 */
	private void showHideFilePath(boolean filePathVisible)
	{
		setVisible(this.filePathLabel, filePathVisible);
		setVisible(this.filePathText, filePathVisible);
    setVisible(this.browseButtonsContainer, filePathVisible);
    getParent().layout();
	}

	private void setVisible(Control control, boolean visible)
	{
		control.setVisible(visible);
		((GridData) control.getLayoutData()).exclude = !visible;
	}

  @Override
  public void onOperationStarted(FlashWizardTask task)
  {
    // Only the detect-link form is disabled; a link showing a known size stays enabled during the
    // operation.
    if(this.detectFlashSizeLink.getText().matches(HYPERLINK_REGEX)){
      this.detectFlashSizeLink.setEnabled(false);
    }
  }

  @Override
  public void onOperationFinished(FlashWizardTask task)
  {
    // This re-enables the link whenever the flasher vendor is ZALSANIA, whatever its current text
    // is. It does not re-check the flash size the way updateFlashSizeLabel does.
    this.detectFlashSizeLink.setEnabled(this.wizard.getFlasher().getFlasherVendor() == IFlasher.FlasherVendor.ZALSANIA);
  }

	@Override
	public void dispose()
	{
		// Unregisters from the dialog before the widget is disposed, so finished or started
		// operations no longer reach this group.
		wizard.getDialog().removeOperationListener(this);
		super.dispose();
	}

	// [ data binding ]

	private DataBindingContext initDataBindings()
	{
		// A local context; the constructor keeps it for the detectedDevice listener.
		final DataBindingContext ctx = new DataBindingContext();

		// file path (string)
		final UpdateValueStrategy<String, String> trimStringStrategy = new UpdateValueStrategy<>();
		// The same strategy is used in both directions, so " app.bin " typed in the field reaches
		// the bean as "app.bin". Binding on SWT.Modify updates the bean on every keystroke.
		trimStringStrategy.setConverter(TrimStringConverter.CONVERTER);
		ctx.bindValue(WidgetProperties.text(SWT.Modify).observe(this.filePathText), BeanProperties.<OperationParamsBean, String>value("filePath").observe(paramsBean),
				trimStringStrategy, trimStringStrategy);

		// start offset (hex/dec text)
		ctx.bindValue(this.startOffsetText.getValue(), BeanProperties.value("startOffset").observe(paramsBean));
		// The *Enabled flags drive editability, not enablement, so these fields stay enabled but
		// become read-only.
		ctx.bindValue(WidgetProperties.editable().observe(this.startOffsetText),
				BeanProperties.value("startOffsetEnabled").observe(paramsBean));

		// end offset (hex/dec text)
		ctx.bindValue(this.endOffsetText.getValue(), BeanProperties.value("endOffset").observe(paramsBean));
		ctx.bindValue(WidgetProperties.editable().observe(this.endOffsetText),
				BeanProperties.value("endOffsetEnabled").observe(paramsBean));

		// size (hex/dec text)
		ctx.bindValue(this.sizeText.getValue(), BeanProperties.value("size").observe(paramsBean));
		ctx.bindValue(WidgetProperties.editable().observe(this.sizeText), BeanProperties.value("sizeEnabled").observe(paramsBean));

		// entire memory (checkbox)
		ctx.bindValue(WidgetProperties.buttonSelection().observe(this.entireMemoryButton),
				BeanProperties.value("entireMemory").observe(paramsBean));
		// The checkbox uses real enablement, unlike the text fields above.
		ctx.bindValue(WidgetProperties.enabled().observe(this.entireMemoryButton),
				BeanProperties.value("entireMemoryEnabled").observe(paramsBean));

		// flash interfaces (combo viewer)
		ctx.bindValue(ViewerProperties.singleSelection().observe(this.flashInterfacesComboViewer),
				BeanProperties.value("flashInterface").observe(paramsBean));

		// validation statuses
		ValidationStatusDecoration.create(paramsBean.getValidationStatusObservableValue("filePath"), this.filePathText);
		ValidationStatusDecoration.create(paramsBean.getValidationStatusObservableValue("startOffset"), this.startOffsetText);
		ValidationStatusDecoration.create(paramsBean.getValidationStatusObservableValue("endOffset"), this.endOffsetText);
		ValidationStatusDecoration.create(paramsBean.getValidationStatusObservableValue("size"), this.sizeText);
		ValidationStatusDecoration.create(paramsBean.getValidationStatusObservableValue("flashInterface"),
				this.flashInterfacesComboViewer.getCombo());

		// update flash interface viewer's input upon change of detected device
		final Runnable flashInterfacesComboViewerInputUpdate = () -> {
			if (deviceBean.getDetectedDevice() == null) {
				return;
			}
			final boolean showHidden = prefStore.getBoolean("SHOW_HIDDEN_FLASH_INTERFACES");
			final List<FlashInterface> flashInterfaces = deviceBean.getDetectedDevice().getFlashInterfaces(showHidden);
			flashInterfacesComboViewer.setInput(flashInterfaces);
		};
		final PropertyChangeListener detectedDevicePropChangeListener = event -> flashInterfacesComboViewerInputUpdate.run();
		deviceBean.addPropertyChangeListener("detectedDevice", detectedDevicePropChangeListener);
		// Removing the listener on dispose stops the bean from updating a combo that no longer
		// exists.
		addDisposeListener(e -> deviceBean.removePropertyChangeListener("detectedDevice", detectedDevicePropChangeListener));
		// Runs once so that a device detected before this group was built fills the combo.
		flashInterfacesComboViewerInputUpdate.run();

		return ctx;
	}

	/**
	 * Trims surrounding whitespace in both binding directions and passes null through unchanged.
	 */
	private static class TrimStringConverter extends Converter<String, String>
	{
		private static final IConverter<String, String> CONVERTER = new TrimStringConverter();

		private TrimStringConverter ()
		{
			super(String.class, String.class);
		}

		@Override
		public String convert(String fromObject)
		{
			if (fromObject != null) {
				return fromObject.trim();
			} else {
				return null;
			}
		}
	}

}
