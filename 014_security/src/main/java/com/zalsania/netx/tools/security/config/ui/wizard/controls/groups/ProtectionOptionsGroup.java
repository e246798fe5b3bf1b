/*
 * Builds the protection options group. It holds a vertical four-position scale for the security
 * level with a bold title and a wrapping description, check boxes for root keys, INTRAM ECC, debug
 * and console mode, and a panel of eight fixed hint messages. Widget values, enablement and
 * visibility are bound to properties of the security settings bean taken from the wizard bean, so
 * that bean holds the state. The group also listens to both beans. When the level or a disable
 * flag changes, it recomputes which messages show, lays itself out again and runs the caller's
 * size-changed callback.
 */
package com.zalsania.netx.tools.security.config.ui.wizard.controls.groups;

import com.zalsania.netx.cdt.shared.controls.decoration.ZalsaniaControlDecoration;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.security.SecurityPlugin;
import com.zalsania.netx.tools.security.config.ui.wizard.ConfigWizardBean;
import com.zalsania.netx.tools.security.config.ui.wizard.SecurityLevel;
import com.zalsania.netx.tools.security.config.ui.wizard.SecuritySettingsBean;
import com.zalsania.netx.tools.security.config.ui.wizard.controls.CustomScale;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.beans.typed.PojoProperties;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.databinding.observable.masterdetail.MasterDetailObservables;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

/**
 * Registered as a listener on both the settings bean and the wizard bean for every property name.
 * Only four names lead to any work in propertyChange.
 */
public class ProtectionOptionsGroup extends Group implements PropertyChangeListener {

    /**
     * This converter translates from type {@link SecurityLevel} to {@link Integer} on the fly.
     */
    private static class SecurityLevelToIntegerConverter extends Converter<SecurityLevel, Integer> {
        /**
         * Shared stateless instance; the private constructor keeps this as the only one.
         */
        private static final IConverter<SecurityLevel, Integer> CONVERTER =
            new SecurityLevelToIntegerConverter();

        private SecurityLevelToIntegerConverter() {
            super(SecurityLevel.class, Integer.class);
        }

        @Override
        public Integer convert(SecurityLevel fromObject) {
            // A null level passes through as null instead of failing. Otherwise the scale position
            // is the level's getValue().
            if(fromObject != null) {
                return Integer.valueOf(fromObject.getValue());
            } else {
                return null;
            }
        }
    }


    /**
     * This converter translates from type {@link Integer} to {@link SecurityLevel} on the fly.
     */
    private static class IntegerToSecurityLevelConverter extends Converter<Integer, SecurityLevel> {
        /**
         * Shared stateless instance used for the scale-to-bean direction.
         */
        private static final IConverter<Integer, SecurityLevel> CONVERTER =
            new IntegerToSecurityLevelConverter();

        private IntegerToSecurityLevelConverter() {
            super(Integer.class, SecurityLevel.class);
        }

        @Override
        public SecurityLevel convert(Integer fromObject) {
            if(fromObject != null) {
                // A scale position is mapped back with SecurityLevel.findByValue. Whatever that
                // method returns for a given number becomes the bean's new level.
                return SecurityLevel.findByValue(fromObject.intValue());
            } else {
                return null;
            }
        }
    }


    private final ConfigWizardBean wizardBean;
    private final SecuritySettingsBean settingsBean;
    
    private final Scale securityLevelScale;
    private final Label securityLevelTitleLabel;
    private final Label securityLevelDescLabel;
    private final Button disableRootKeysButton;
    private final Button enableECCButton;
    private final ZalsaniaControlDecoration enableECCDecoration;
    private final Button disableDebugButton;
    private final Button disableConsoleModeButton;
    /**
     * Parent of the eight message containers. updateMessages hides every child of it before
     * showing the matching ones, so it must contain nothing but those containers.
     */
    private final Composite messagesComposite;
    // A composite for each possible message
    private final Composite messageComposite0;
    private final Composite messageComposite1;
    private final Composite messageComposite2;
    private final Composite messageComposite3;
    private final Composite messageComposite4;
    private final Composite messageComposite5;
    private final Composite messageComposite6;
    private final Composite messageComposite7;
    /**
     * Supplied by the caller and run at the end of every updateMessages, because showing or hiding
     * messages changes this group's height. It must be non-null, since the constructor already
     * runs it once.
     */
    private final Runnable onCompositeSizeChanged;
    


    /**
     * wizardBean must be non-null and must already hold its settings bean, which is read here and
     * listened to. The steps run in a fixed order: widgets, then listeners, then bindings, then
     * the first message update. This order ensures updateMessages finds every field assigned.
     */
    public ProtectionOptionsGroup(Composite parent, int style, ConfigWizardBean wizardBean, Runnable onCompositeSizeChanged) {
        super(parent, style);

        this.setLayout(GridLayoutFactory.swtDefaults().margins(10, 10).create());
        this.setText("Protection Options");

        this.wizardBean = wizardBean;
        this.settingsBean = this.wizardBean.getSecuritySettingsBean();
        this.onCompositeSizeChanged = onCompositeSizeChanged;
        
        
        // Create the vertical scale for the security levels
        Composite secLevelScaleComposite = new Composite(this, SWT.NONE);
        secLevelScaleComposite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
        secLevelScaleComposite.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        {
            // The scale has positions 1 to 4, and a page step moves it by exactly one. The bound
            // converters translate each position to and from a SecurityLevel.
            this.securityLevelScale = new CustomScale(secLevelScaleComposite, SWT.VERTICAL);
            this.securityLevelScale.setMaximum(4);
            this.securityLevelScale.setMinimum(1);
            this.securityLevelScale.setPageIncrement(1);
            this.securityLevelScale.setLayoutData(GridDataFactory.swtDefaults().hint(SWT.DEFAULT, DPIUtil.scale(90)).create());
            
            Composite securityLevelLabelsComposite = new Composite(secLevelScaleComposite, SWT.NONE);
            securityLevelLabelsComposite.setLayout(GridLayoutFactory.swtDefaults().create());
            securityLevelLabelsComposite.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
            {
                this.securityLevelTitleLabel = new Label(securityLevelLabelsComposite, SWT.NONE);
                this.securityLevelTitleLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
                setBoldFont(this.securityLevelTitleLabel);
                
                this.securityLevelDescLabel = new Label(securityLevelLabelsComposite, SWT.WRAP);
                this.securityLevelDescLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(0, 7).create());
            }
        }
        
        // Create the check boxes for disabling root keys, enabling the ECC feature, disabling debug and disabling console mode
        Composite optionsComposite = new Composite(this, SWT.NONE);
        optionsComposite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(true).create());
        optionsComposite.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(13, 0).create());
        {
            this.disableRootKeysButton = new Button(optionsComposite, SWT.CHECK);
            this.disableRootKeysButton.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());
            this.disableRootKeysButton.setText("Disable Zalsania Root Keys");
            this.disableRootKeysButton.setToolTipText("Disable the Zalsania root keys trusted by the netX 90 ROM code");
            // Starts disabled, as do the debug and console-mode boxes. The enabled bindings in
            // initDataBinding replace this with the bean's matching Enabled property as soon as
            // they first sync.
            this.disableRootKeysButton.setEnabled(false);
            setBoldFont(this.disableRootKeysButton);
            
            // The info decoration for root keys is kept only locally, because nothing changes it
            // later. The ECC decoration, by contrast, is stored in a field so it can be shown and
            // hidden.
            ZalsaniaControlDecoration disableRootKeysDecoration = new ZalsaniaControlDecoration(this.disableRootKeysButton, SWT.RIGHT | SWT.CENTER, optionsComposite);
            disableRootKeysDecoration.setImage(SecurityPlugin.getImage("icons/info.gif"));
            disableRootKeysDecoration.setDescriptionText("The Zalsania root keys are special keys trusted by the netX 90 ROM code.\nThe root keys can be used by Zalsania to restore a device security settings in case it was accidentally locked.");
            disableRootKeysDecoration.setAutoArrowPosition(false);
            disableRootKeysDecoration.setArrowOnLeft(true);
            
            this.enableECCButton = new Button(optionsComposite, SWT.CHECK);
            this.enableECCButton.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());
            this.enableECCButton.setText("Enable INTRAM ECC Feature");
            this.enableECCButton.setToolTipText("Enable the error correction code (ECC) feature for internal RAMs");
            setBoldFont(this.enableECCButton);
            
            this.enableECCDecoration = new ZalsaniaControlDecoration(this.enableECCButton, SWT.RIGHT | SWT.CENTER, optionsComposite);
            this.enableECCDecoration.setImage(SecurityPlugin.getImage("icons/info.gif"));
            this.enableECCDecoration.setDescriptionText("The error correction code (ECC) feature for internal RAMs protects against undetected data corruption.\n" +
                    "It must be noted that initialization of APP internal RAMs INTRAM6 and INTRAM7 can be done only via the COM CPU but \n" +
                    "enabling of the ECC feature has to be done via the APP CPU, because the COM CPU has no access to the required control registers.");
            this.enableECCDecoration.setAutoArrowPosition(false);
            this.enableECCDecoration.setArrowOnLeft(true);
            
            this.disableDebugButton = new Button(optionsComposite, SWT.CHECK);
            // The debug and console-mode boxes span both columns, so each takes a full row under
            // the root-key and ECC pair.
            this.disableDebugButton.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).span(2, 1).create());
            this.disableDebugButton.setText("Disable Debug");
            this.disableDebugButton.setToolTipText("Disable the debug interface");
            this.disableDebugButton.setEnabled(false);
            setBoldFont(this.disableDebugButton);
            
            this.disableConsoleModeButton = new Button(optionsComposite, SWT.CHECK);
            this.disableConsoleModeButton.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).span(2, 1).create());
            this.disableConsoleModeButton.setText("Disable Console Mode");
            this.disableConsoleModeButton.setToolTipText("Disable the console mode interface");
            this.disableConsoleModeButton.setEnabled(false);
            setBoldFont(this.disableConsoleModeButton);
        }
        
        // Create tips/hints/warnings depending on the set configuration
        this.messagesComposite = new Composite(this, SWT.NONE);
        this.messagesComposite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
        this.messagesComposite.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(10, 0).create());
        {
            // Only the first message starts visible; updateMessages() sets all of them at the end of
            // the constructor and after each relevant property change.
            this.messageComposite0 = createMessageComposite(this.messagesComposite, "Open system (this is the default configuration for new chips)", SecurityPlugin.getImage("icons/info.gif"), true);
            this.messageComposite1 = createMessageComposite(this.messagesComposite, "Security settings can be updated without a signed certificate (recommended for development)", SecurityPlugin.getImage("icons/info.gif"), false);
            this.messageComposite2 = createMessageComposite(this.messagesComposite, "Debug interface will be enabled only when the signed firmware is successfully executed", SecurityPlugin.getImage("icons/warn.gif"), false);
            this.messageComposite3 = createMessageComposite(this.messagesComposite, "Security settings can only be updated with a signed certificate (requires the use of the private master key)", SecurityPlugin.getImage("icons/warn.gif"), false);
            this.messageComposite4 = createMessageComposite(this.messagesComposite, "Security settings cannot be updated/restored without the use of the Zalsania root keys", SecurityPlugin.getImage("icons/dang.gif"), false);
            this.messageComposite5 = createMessageComposite(this.messagesComposite, "Security settings cannot be updated/restored", SecurityPlugin.getImage("icons/dang.gif"), false);
            this.messageComposite6 = createMessageComposite(this.messagesComposite, "Zalsania cannot restore the device security settings in case it was accidentally locked", SecurityPlugin.getImage("icons/dang.gif"), false);
            this.messageComposite7 = createMessageComposite(this.messagesComposite, "Security settings cannot be updated without additional support by the firmware", SecurityPlugin.getImage("icons/dang.gif"), false);
        }
        
        // Add a listener to monitor certain property changes of the underlying settings and wizard beans
        this.settingsBean.addPropertyChangeListener(this);
        this.wizardBean.addPropertyChangeListener(this);
        
        // Initialize the data bindings
        initDataBinding();
        
        // Show the messages that match the initial settings
        this.paused = true;
        updateMessages();
        this.paused = false;
    }



    /**
     * True while the messages are being recomputed. Field initializers run before the constructor
     * body, so this is already false when the constructor starts, even though it is declared below
     * it.
     */
    private boolean paused = false;
    
    /**
     * The switch falls through for the four names and has no default case. Any other property,
     * such as the Enabled or Visible ones, does nothing. paused is reset afterwards in every
     * non-throwing case.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Ignore re-entrant events while the messages are being updated
        if(this.paused) return;
        this.paused = true;
        
        switch(e.getPropertyName()) {
            case "securityLevel":
            case "disableRootKeys":
            case "disableConsoleMode":
            case "disableDebug":
                updateMessages();
        }
        
        this.paused = false;
    }
    
    
    

    /**
     * Updates the messages displayed in the "messages" composite based on
     * the current settings.
     */
    private void updateMessages() {
        // Starts from all eight messages hidden, then shows each one whose condition holds, so the
        // result depends only on the current settings. Example: level IMMUTABLE, root keys
        // disabled, debug left on and SIP protection on in the COM settings shows messages 2, 5
        // and 6.
        clearMessages(this.messagesComposite);
        
        // This scheme is from top to bottom -> left to right
        // i.e. the displayed messages in the same order as the if-statements below
        if(this.settingsBean.getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_DISABLED) {
            showMessage(this.messageComposite0);
        }
        if(this.settingsBean.getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_DEVELOPMENT) {
            showMessage(this.messageComposite1);
        }
        // Message 2 needs three things: any level other than DISABLED, debug not disabled, and SIP
        // protection enabled in the wizard bean's COM security settings.
        if(this.settingsBean.getSecurityLevel() != SecurityLevel.SECURITY_LEVEL_DISABLED &&
                !this.settingsBean.getDisableDebug() && this.wizardBean.getSecuritySettingsCom().getSipProtectionEnabled()) {
            showMessage(this.messageComposite2);
        }
        if(this.settingsBean.getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_AUTHENTICATE) {
            showMessage(this.messageComposite3);
        }
        // Messages 4 and 5 split the immutable level on the root-key flag, so exactly one of them
        // shows at that level.
        if(this.settingsBean.getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_IMMUTABLE && !this.settingsBean.getDisableRootKeys()) {
            showMessage(this.messageComposite4);
        }
        if(this.settingsBean.getSecurityLevel() == SecurityLevel.SECURITY_LEVEL_IMMUTABLE && this.settingsBean.getDisableRootKeys()) {
            showMessage(this.messageComposite5);
        }
        // This check ignores the level: disabled root keys add message 6 in every case, even
        // alongside message 5.
        if(this.settingsBean.getDisableRootKeys()) {
            showMessage(this.messageComposite6);
        }
        // Shown only when debug and console mode are both disabled.
        if(this.settingsBean.getDisableDebug() && this.settingsBean.getDisableConsoleMode()) {
            showMessage(this.messageComposite7);
        }
        
        // Excluded children stop taking space only after a layout. So this panel and the parent
        // are laid out again, and then the caller is told the size changed.
        this.messagesComposite.layout();
        this.getParent().layout();
        this.onCompositeSizeChanged.run();
    }


    /**
     * Each message is a full-width row, spanning both columns of the messages grid, with an icon
     * and a wrapping label in its own two-column grid. The GridData set here is what setVisible
     * later casts.
     */
    private static Composite createMessageComposite(Composite parent, String message, Image icon, boolean visible) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
        container.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
        
        Label iconLabel = new Label(container, SWT.NONE);
        iconLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
        iconLabel.setImage(icon);
        
        Label messageLabel = new Label(container, SWT.WRAP);
        messageLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).create());
        messageLabel.setText(message);
        
        setVisible(container, visible);
        return container;
    }

    /**
     * Hides every child of the given composite. Each child must carry GridData layout data, or the
     * cast in setVisible fails.
     */
    private static void clearMessages(Composite parent) {
        for(Control message : parent.getChildren()) {
            setVisible(message, false);
        }
    }

    private static void showMessage(Composite message) {
        setVisible(message, true);
    }

    /**
     * Hiding a control alone leaves an empty cell in a GridLayout. Setting exclude makes the
     * layout skip it too, but that takes effect only when the parent is laid out again.
     */
    private static void setVisible(Control control, boolean visible) {
        control.setVisible(visible);
        ((GridData)control.getLayoutData()).exclude = !visible;
    }

    /**
     * Replaces the control's font with the bold variant that the plugin derives from the control's
     * current font.
     */
    private static void setBoldFont(Control control) {
        Font boldFont = SecurityPlugin.getBoldFont(control.getFont());
        control.setFont(boldFont);
    }

    
    
    /**
     * Initializes (from scratch) the bindings between the widgets in this composite and the values in {@link #settingsBean}.
     */
    private void initDataBinding() {
        // The context is held only in this local variable. The bindings it creates are not
        // disposed here.
        DataBindingContext ctx = new DataBindingContext();
        
        // Bind the numeric value of the scale with the SecurityLevel property in the settings bean
        // There is a coverter needed between two different types:
        //  * SecurityLevel (enum)
        //  * Integer
        UpdateValueStrategy<SecurityLevel, Integer> modelToTargetStrategy = new UpdateValueStrategy<>();
        modelToTargetStrategy.setConverter(SecurityLevelToIntegerConverter.CONVERTER);
        UpdateValueStrategy<Integer, SecurityLevel> targetToModelStrategy = new UpdateValueStrategy<>();
        targetToModelStrategy.setConverter(IntegerToSecurityLevelConverter.CONVERTER);
        
        // When bound, the scale is first set from the bean's current level. After that, each
        // selection change writes back through the converter.
        ctx.bindValue(WidgetProperties.scaleSelection().observe(this.securityLevelScale),
                      BeanProperties.<SecuritySettingsBean, SecurityLevel>value("securityLevel").observe(this.settingsBean),
                      targetToModelStrategy, modelToTargetStrategy);
        
        // The detail observable follows the level. Whenever securityLevel changes, the title shows
        // the new level's label property, and the description label below shows its description
        // property.
        ctx.bindValue(WidgetProperties.text().observe(this.securityLevelTitleLabel),
                      MasterDetailObservables.detailValue(
                                  BeanProperties.<SecuritySettingsBean, SecurityLevel>value("securityLevel").observe(this.settingsBean),
                                  PojoProperties.<SecurityLevel, String>value("label").valueFactory(),
                                  String.class));        
        
        ctx.bindValue(WidgetProperties.text().observe(this.securityLevelDescLabel),
                      MasterDetailObservables.detailValue(
                                  BeanProperties.<SecuritySettingsBean, SecurityLevel>value("securityLevel").observe(this.settingsBean),
                                  PojoProperties.<SecurityLevel, String>value("description").valueFactory(),
                                  String.class));
        
        // The whole scale is enabled or disabled according to the bean's securityLevelEnabled
        // property.
        ctx.bindValue(WidgetProperties.enabled().observe(this.securityLevelScale),
                      BeanProperties.value("securityLevelEnabled").observe(this.settingsBean));
        
        // Bind the disableRootKeys/disableDebug properties with the checkboxes enabled state and with the checkboxes
        // selected state, thereby keeping them all in sync at all times:
        ctx.bindValue(WidgetProperties.buttonSelection().observe(this.disableRootKeysButton),
                      BeanProperties.value("disableRootKeys").observe(this.settingsBean));
        
        // Each check box is bound twice: its selection to the flag and its enabled state to the
        // flag's Enabled property. Together these override the setEnabled(false) calls made during
        // construction.
        ctx.bindValue(WidgetProperties.enabled().observe(this.disableRootKeysButton),
                      BeanProperties.value("disableRootKeysEnabled").observe(this.settingsBean));
        
        ctx.bindValue(WidgetProperties.buttonSelection().observe(this.disableDebugButton),
                      BeanProperties.value("disableDebug").observe(this.settingsBean));
        
        ctx.bindValue(WidgetProperties.enabled().observe(this.disableDebugButton),
                      BeanProperties.value("disableDebugEnabled").observe(this.settingsBean));
        
        ctx.bindValue(WidgetProperties.buttonSelection().observe(this.disableConsoleModeButton),
                      BeanProperties.value("disableConsoleMode").observe(this.settingsBean));
        
        ctx.bindValue(WidgetProperties.enabled().observe(this.disableConsoleModeButton),
                      BeanProperties.value("disableConsoleModeEnabled").observe(this.settingsBean));
        
        // The console-mode and ECC boxes also have their visible state bound. Their GridData
        // exclude is not touched, so a hidden box still keeps its grid cell.
        ctx.bindValue(WidgetProperties.visible().observe(this.disableConsoleModeButton),
                BeanProperties.value("disableConsoleModeVisible").observe(this.settingsBean));
        
        ctx.bindValue(WidgetProperties.buttonSelection().observe(this.enableECCButton),
                BeanProperties.value("enableIntramEcc").observe(this.settingsBean));
        
        ctx.bindValue(WidgetProperties.enabled().observe(this.enableECCButton),
                BeanProperties.value("enableIntramEccEnabled").observe(this.settingsBean));
        
        ctx.bindValue(WidgetProperties.visible().observe(this.enableECCButton),
                BeanProperties.value("enableIntramEccVisible").observe(this.settingsBean));
        
        // The ECC info decoration is not a bound widget, so this listener shows or hides it
        // whenever enableIntramEccVisible changes. It runs only on later changes, not for the
        // value present when it is added.
        this.settingsBean.addPropertyChangeListener("enableIntramEccVisible", e -> {
           if(this.settingsBean.isEnableIntramEccVisible()) {
               this.enableECCDecoration.show();
           } else {
               this.enableECCDecoration.hide();
           }
        });
    }
    
    
    
    
    /**
     * SWT throws when its widgets are subclassed unless checkSubclass is overridden, so this empty
     * body permits extending Group.
     */
    @Override
    protected void checkSubclass() {
        // Allow implementation in subclass.
    }

}
