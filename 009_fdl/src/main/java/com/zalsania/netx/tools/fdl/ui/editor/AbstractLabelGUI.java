package com.zalsania.netx.tools.fdl.ui.editor;

import com.zalsania.netx.cdt.shared.controls.HexDecField;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeEnum;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeString;
import com.zalsania.netx.cdt.shared.datatypes.DataTypeUnsigned;
import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.tools.fdl.model.DataTypeMacAddress;
import com.zalsania.netx.tools.fdl.model.DeviceLabel;
import com.zalsania.netx.tools.fdl.ui.editor.composites.ProductionDateComposite;
import com.zalsania.netx.tools.fdl.ui.editor.controls.AdvancedEnumField;
import com.zalsania.netx.tools.fdl.ui.editor.controls.MACAddressField;

import java.nio.charset.CharsetEncoder;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Abstract class for providing graphical user interface to device labels.
 */
public abstract class AbstractLabelGUI
{
    /**
     * Number of characters allocated for a single field.
     */
    public static final int NUMBER_OF_CHARACTERS = 19;
    
    /**
     * Right margin in pixel added to single text boxes.
     */
    public static final int RIGHT_MARGIN = 2;
    
    /**
     * Toolkit to be used for painting the form.
     */
    protected final FormToolkit toolkit;
    
    /**
     * Form object where input fields will be placed.
     */
    protected final Form form;
    
    /**
     * Model object containing all field data.
     */
    protected final DeviceLabel label;
    
    /**
     * Data binding context for binding values to input fields.
     */
    protected final DataBindingContext dbc = new DataBindingContext();
    
    /**
     * Constructor for device label graphical user interface.
     * 
     * @param toolkit toolkit to be used for painting the form.
     * @param form form object where input fields will be placed.
     * @param label device label model object.  
     */
    public AbstractLabelGUI(FormToolkit toolkit, Form form, DeviceLabel label)
    {
        // Store form and model object.
        this.toolkit = toolkit;
        // The subclass places its sections on the body of this form, and addControlsListener walks
        // that same body.
        this.form = form;
        // This is the model that supplies the observables for every binding created by the
        // createXxxField methods.
        this.label = label;
    }
    
    /**
     * Create expandable form section for input fields.
     * @param name readable section name.
     * @param active if the section is initially expanded.
     * @return section for input fields.
     */
    protected Composite createSection(String name, boolean active)
    {
        // Read requested style of section.
        int style = Section.TITLE_BAR | Section.TWISTIE;
        // Without EXPANDED the section starts collapsed, but it can still be opened with the
        // twistie.
        if (active)
            style |= Section.EXPANDED;
        // Construct new section as client for form editor.
        Section section = this.toolkit.createSection(this.form.getBody(), style);
        // Matching the section background to the form body keeps the title bar from showing a
        // different colour.
        section.setBackground(this.form.getBody().getBackground());
        section.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        section.setText(name);
        // Add new form component to section.
        Composite container = this.toolkit.createComposite(section, SWT.NONE);
        // Two columns hold one label and its control per row, which is why every createXxxField
        // call begins with createLabel.
        container.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(20, 5).margins(10, 15).create());
        // The container becomes the section's client so that it is shown and hidden when the
        // section is expanded and collapsed.
        section.setClient(container);
        // Return container for fields.
        return container;
    }
    
    /**
     * Create labelled input field matching the data type of the field.
     * @param container where field will be allocated.
     * @param field of the field such as name and type.
     * @return control that can handle requested field.
     */
    protected Control createField(Composite container, Field field)
    {
        // Create field label.
        createLabel(container, field);
        
        // Examine requested intended type.
        if (field.getDataType() instanceof DataTypeEnum)
            return createEnumField(container, field, (DataTypeEnum) field.getDataType());
        else if (field.getDataType() instanceof DataTypeUnsigned)
            return createUnsignedField(container, field, (DataTypeUnsigned) field.getDataType());
        else if (field.getDataType() instanceof DataTypeMacAddress)
            return createMacAddressField(container, field);
        else if (field.getDataType() instanceof DataTypeString)
            return createTextField(container, field, (DataTypeString) field.getDataType());
        else
            return null;
    }
    
    /**
     * Create field label.
     * @param container where field will be allocated.
     * @param field of the field such as name and type.
     * @return label that is bound to the field.
     */
    protected Label createLabel(Composite container, Field field)
    {
        // Create transient field label.
        return createLabel(container, field.getName(), field.getDescription());
    }
    
    /**
     * Create field label.
     * @param container where field will be allocated.
     * @param name textual information about field content.
     * @param tooltip textual description of field content.
     * @return label that is bound to the field.
     */
    protected Label createLabel(Composite container, String name, String tooltip)
    {
        // Create text field label.
        Label label = new Label(container, SWT.NONE);
        // The label does not grab extra space, so any spare width goes to the input control beside
        // it.
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).indent(0, 5).applyTo(label);
        label.setToolTipText(tooltip);
        label.setText(name + ":");
        // Return label.
        return label;
    }
    
    /**
     * Create numeric field acting as input to a numeric value.
     * @param container where field will be allocated.
     * @param field of the field such as name and type.
     * @param type of the field value such as size and maximum value.
     * @return number field.
     */
    protected HexDecField createUnsignedField(Composite container, Field field, DataTypeUnsigned type)
    {
        // Create numeric field text handler.
        HexDecField numberField = new HexDecField(container, SWT.BORDER, type.getMaxValue());
        // A monospaced font makes the average character width used by computeControlWidthHint
        // match the real glyph width.
        numberField.setFont(getMonospacedFont());
        // For example, an average width of 7 px gives 7 * 19 + 2 = 135 px.
        int widthHint = computeControlWidthHint(numberField, NUMBER_OF_CHARACTERS);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).indent(0, 5).hint(widthHint, SWT.DEFAULT).applyTo(numberField);

        // Bind source model and target observable value.
        IObservableValue<Long> target = numberField.getValue();
        // The type is inferred from the assignment; the field must be backed by a Long observable
        // or the binding fails at runtime.
        IObservableValue<Long> model = this.label.getObservableValue(field);
        // The binding stays in dbc for the life of this object; no method here disposes of it.
        this.dbc.bindValue(target, model);
        // Return field.
        return numberField;
    }
    
    /**
     * Create field acting as enumeration selector for numeric value.
     * @param container where field will be allocated.
     * @param field of the field such as name and type.
     * @param type of the field value such as size and possible selections.
     * @return selection field.
     */
    protected Control createEnumField(Composite container, Field field, DataTypeEnum type)
    {
        // Check if current value can be represented in list of enumerated values.
        boolean advencedField = type.getEnumValue((Long)this.label.getValue(field)) != null;
        
        // Create combo box for selecting an enumerated value.
        AdvancedEnumField enumField = new AdvancedEnumField(container, type, advencedField);
        
        // Bind source model and target observable value.
        IObservableValue<Long> target = enumField.getValue();
        // An enum field holds its number (DataTypeEnum's value type is Long), like the target.
        IObservableValue<Long> model = this.label.getObservableValue(field);
        this.dbc.bindValue(target, model);
        // Return field.
        return enumField;
    }
    
    /**
     * Create field acting as input to a byte array value.
     * @param container where field will be allocated.
     * @param field of the field such as name and type.
     * @return MAC address field.
     */
    protected MACAddressField createMacAddressField(Composite container, Field field)
    {
        // Create byte array field text handler.
        MACAddressField byteArrayField = new MACAddressField(container, SWT.BORDER);
        // The same monospaced font as the other fields, so the width hint below stays accurate.
        byteArrayField.setFont(getMonospacedFont());
        // The width comes from the field's own text limit and not from NUMBER_OF_CHARACTERS,
        // because a formatted MAC address can be longer than 19 characters.
        int widthHint = computeControlWidthHint(byteArrayField, byteArrayField.getTextLimit());
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).indent(0, 5).hint(widthHint, SWT.DEFAULT).applyTo(byteArrayField);

        // Bind source model and target observable value.
        IObservableValue<byte[]> target = byteArrayField.getValue();
        // The field must be backed by a byte array observable.
        IObservableValue<byte[]> model = this.label.getObservableValue(field);
        this.dbc.bindValue(target, model);
        // Return field.
        return byteArrayField;
    }
    
    /**
     * Create input field for a text format and length.
     * @param container where field will be allocated.
     * @param field of the field such as name and type.
     * @param type of the field value such as size and format.
     * @return text field.
     */
    protected Text createTextField(Composite container, Field field, DataTypeString type)
    {
        // Create text field text handler.
        Text textField = new Text(container, SWT.BORDER);
        // A monospaced font, so NUMBER_OF_CHARACTERS maps to a predictable width.
        textField.setFont(getMonospacedFont());
        int widthHint = computeControlWidthHint(textField, NUMBER_OF_CHARACTERS);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).indent(0, 5).hint(widthHint, SWT.DEFAULT).applyTo(textField);

        // Allow only encodable characters.
        CharsetEncoder charsetEncoder = type.getCharset().newEncoder();
        // The check runs on every change, including pasted text; if any character in the inserted
        // text cannot be encoded, the whole edit is rejected.
        textField.addVerifyListener((e) ->
        {
            // Check if all characters can be encoded properly.
            e.doit = charsetEncoder.canEncode(e.text);
        });
        // Use default text field limit for byte length of text.
        textField.setTextLimit(type.getByteSize());
        
        // Bind source model and target observable value.
        IObservableValue<String> target = WidgetProperties.text(SWT.Modify).observe(textField);
        // SWT.Modify pushes each keystroke to the model at once, not only when focus leaves the
        // field.
        IObservableValue<String> model = this.label.getObservableValue(field);
        this.dbc.bindValue(target, model);
        // Return field.
        return textField;
    }
    
    /**
     * Create date field acting as production date of device.
     * @param container where field will be allocated.
     * @param field of the field such as name and type.
     * @return production date field.
     */
    protected ProductionDateComposite createProductionDateField(Composite container, Field field)
    {
        // Create label for date selection for OEM production date.
        createLabel(container, field);
        // Create production date composite.
        ProductionDateComposite productionDate = new ProductionDateComposite(container);
        // The font is set on the composite itself; its child widgets may not inherit it.
        productionDate.setFont(getMonospacedFont());
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).indent(0, 5).applyTo(productionDate);
        
        // Bind source model and target observable value.
        IObservableValue<Long> target = productionDate.getValue();
        // Here no cast is needed because the call infers the type; the field must still be backed
        // by a Long observable.
        IObservableValue<Long> model = this.label.getObservableValue(field);
        this.dbc.bindValue(target, model);
        // Return production date field.
        return productionDate;
    }
    
    /**
     * Add control event listener to all form fields.
     * @param eventType type of the SWT event.
     * @param listener object listening to specific control event types.
     */
    public void addControlsListener(int eventType, Listener listener)
    {
        // Recursively search for all controls that might invoke a listener.
        addListenerRecursive(this.form.getBody(), eventType, listener);
    }
    
    /**
     * Add control event handler recursively to controls of a composite or a single control.
     * @param control base composite or control.
     * @param eventType type of the SWT event.
     * @param listener object listening to specific control event types.
     */
    private void addListenerRecursive(Control control, int eventType, Listener listener)
    {
        // Special treatment for selection events.
        if (eventType != SWT.Selection)
            control.addListener(eventType, listener);
        else
        {
            // Check if control is suitable for selection.
            if (control instanceof Button)
                control.addListener(eventType, listener);
        }
        // Check if current control is a composite.
        if (control instanceof Composite)
        {
            // Go through all controls and add listener recursively.
            Control[] controls = ((Composite)control).getChildren();
            // The listener is added to the composite itself before its children, so a composite
            // and each of its children can both receive the same event.
            for (Control child : controls)
                addListenerRecursive(child, eventType, listener);            
        }
    }
    
    /**
     * Computes the width of a control by its content length.
     * @param control where content length can be measured.
     * @param numberOfCharacters number of characters to accommodate.
     * @return width hint for numberOfCharacters.
     */
    private int computeControlWidthHint(Control control, int numberOfCharacters)
    {
        // Determine the average character size.
        GC gc = new GC(control);
        // Converting to int drops the fractional part, so wide text may be cut off by a few pixels
        // per character.
        int averageCharWidth = (int)gc.getFontMetrics().getAverageCharacterWidth();
        int widthHint = averageCharWidth * numberOfCharacters + RIGHT_MARGIN;
        // The GC holds a native resource, so it must be disposed of; if getFontMetrics threw, the
        // GC would not be released.
        gc.dispose();
        // Use computed width.
        return widthHint;
    }
    
    /**
     * Return monospaced text font.
     * @return monospaced text font.
     */
    protected Font getMonospacedFont()
    {
        // Use monospaced font from JFace for displaying bytes.
        return JFaceResources.getTextFont();
    }
}
