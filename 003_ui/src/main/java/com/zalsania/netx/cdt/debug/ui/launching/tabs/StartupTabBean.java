/*
 * Holds the startup settings of a debug launch tab: initialization commands, whether and from
 * where to load an image and symbols with their offsets, an optional vector table offset symbol,
 * an optional breakpoint symbol, run commands and a resume flag. Each setter records the previous
 * value, stores the new one and calls the inherited firePropertyChange with the matching PROPERTY_
 * name, so bound observers see each edit. Most options are a boolean switch paired with text
 * fields, and the bean keeps them independent: turning a switch off leaves its text untouched.
 * Nothing here parses or checks values.
 */
package com.zalsania.netx.cdt.debug.ui.launching.tabs;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;

class StartupTabBean extends ValidationBean
{
    /**
     * These are the names sent with each change event. Each one matches the property given by its
     * getter and setter; for example, getImageOffset and setImageOffset give imageOffset.
     */
    public static final String PROPERTY_INIT_COMMANDS               = "initCommands";
    public static final String PROPERTY_EXTRA_INIT_COMMANDS         = "extraInitializationCommands";
    public static final String PROPERTY_LOAD_EXECUTABLE             = "loadExecutable";
    public static final String PROPERTY_USE_PROJECT_BINARY_FOR_IMAGE = "useProjectBinaryForImage";
    public static final String PROPERTY_USE_FILE_FOR_IMAGE          = "useFileForImage";
    public static final String PROPERTY_IMAGE_FILE_NAME             = "imageFileName";
    public static final String PROPERTY_IMAGE_OFFSET                = "imageOffset";
    public static final String PROPERTY_LOAD_SYMBOLS                = "loadSymbols";
    public static final String PROPERTY_USE_PROJECT_BINARY_FOR_SYMBOLS = "useProjectBinaryForSymbols";
    public static final String PROPERTY_USE_FILE_FOR_SYMBOLS        = "useFileForSymbols";
    public static final String PROPERTY_SYMBOLS_FILE_NAME           = "symbolsFileName";
    public static final String PROPERTY_SYMBOLS_OFFSET              = "symbolsOffset";
    public static final String PROPERTY_VECTOR_TABLE_OFFSET_AT_ENABLE = "vectorTableOffsetAtEnable";
    public static final String PROPERTY_VECTOR_TABLE_OFFSET_AT_SYMBOL = "vectorTableOffsetAtSymbol";
    public static final String PROPERTY_BREAKPOINT_AT_ENABLE        = "breakpointAtEnable";
    public static final String PROPERTY_BREAKPOINT_AT_SYMBOL        = "breakpointAtSymbol";
    public static final String PROPERTY_RUN_COMMANDS_ENABLE         = "runCommandsEnable";
    public static final String PROPERTY_RUN_COMMANDS                = "runCommands";
    public static final String PROPERTY_RESUME_ENABLE               = "resumeEnable";

    // Tab bean values
    private String initCommands;

    /**
     * Switch for loading the executable. The image source and offset fields keep their values
     * whatever this flag holds.
     */
    private boolean loadExecutable;

    /**
     * useProjectBinaryForImage and useFileForImage are separate booleans, and no setter clears one
     * when the other is set, so both can be true, or both false, at once.
     */
    private boolean useProjectBinaryForImage;
    private boolean useFileForImage;
    private String  imageFileName;
    /**
     * Offsets are kept as text, not numbers, so a value such as 0x1000 or an empty string is
     * stored unchanged. How it is read is left to whoever reads the bean.
     */
    private String  imageOffset;

    private boolean loadSymbols;

    /**
     * Mirrors the image choice for symbols, with two independent flags plus file name and offset
     * text.
     */
    private boolean useProjectBinaryForSymbols;
    private boolean useFileForSymbols;
    private String  symbolsFileName;
    private String  symbolsOffset;

    /**
     * Enable flag paired with a symbol name string. The string is kept while the flag is false, so
     * it is still there when the flag is set again.
     */
    private boolean vectorTableOffsetAtEnable;
    private String  vectorTableOffsetAtSymbol;

    /**
     * Uses the same enable-plus-symbol pairing, this time for a breakpoint target.
     */
    private boolean breakpointAtEnable;
    private String  breakpointAtSymbol;

    /**
     * runCommands holds free text and is null until set, as is every String field here.
     */
    private boolean runCommandsEnable;
    private String  runCommands;

    private boolean resumeEnable;

    public String getInitCommands()
    {
        return initCommands;
    }

    public void setInitCommands(String value)
    {
        // Captures the previous value before assigning, so the event carries the old and new
        // values separately. If the steps were reversed, both arguments would be the new value.
        String oldValue = initCommands;
        initCommands = value;
        firePropertyChange(PROPERTY_INIT_COMMANDS, oldValue, value);
    }

    public void setLoadExecutable(boolean value)
    {
        // Autoboxes the primitive into a Boolean ahead of the field change; every boolean setter
        // in this class follows this pattern.
        Boolean oldValue = loadExecutable;
        loadExecutable = value;
        firePropertyChange(PROPERTY_LOAD_EXECUTABLE, oldValue, value);
    }

    /**
     * This boolean getter uses get rather than is, which JavaBeans naming still accepts as the
     * read method for loadExecutable.
     */
    public boolean getLoadExecutable()
    {
        return loadExecutable;
    }

    public void setUseProjectBinaryForImage(boolean value)
    {
        Boolean oldValue = useProjectBinaryForImage;
        useProjectBinaryForImage = value;
        firePropertyChange(PROPERTY_USE_PROJECT_BINARY_FOR_IMAGE, oldValue, value);
    }

    public boolean getUseProjectBinaryForImage()
    {
        return useProjectBinaryForImage;
    }

    public void setUseFileForImage(boolean value)
    {
        Boolean oldValue = useFileForImage;
        useFileForImage = value;
        firePropertyChange(PROPERTY_USE_FILE_FOR_IMAGE, oldValue, value);
    }

    public boolean getUseFileForImage()
    {
        return useFileForImage;
    }

    /**
     * A null or empty file name is stored and reported like any other value.
     */
    public void setImageFileName(String value)
    {
        String oldValue = imageFileName;
        imageFileName = value;
        firePropertyChange(PROPERTY_IMAGE_FILE_NAME, oldValue, value);
    }

    public String getImageFileName()
    {
        return imageFileName;
    }

    public void setImageOffset(String value)
    {
        String oldValue = imageOffset;
        imageOffset = value;
        firePropertyChange(PROPERTY_IMAGE_OFFSET, oldValue, value);
    }

    public String getImageOffset()
    {
        return imageOffset;
    }

    public void setLoadSymbols(boolean value)
    {
        Boolean oldValue = loadSymbols;
        loadSymbols = value;
        firePropertyChange(PROPERTY_LOAD_SYMBOLS, oldValue, value);
    }

    public boolean getLoadSymbols()
    {
        return loadSymbols;
    }

    public void setUseProjectBinaryForSymbols(boolean value)
    {
        Boolean oldValue = useProjectBinaryForSymbols;
        useProjectBinaryForSymbols = value;
        firePropertyChange(PROPERTY_USE_PROJECT_BINARY_FOR_SYMBOLS, oldValue, value);
    }

    public boolean getUseProjectBinaryForSymbols()
    {
        return useProjectBinaryForSymbols;
    }

    public void setUseFileForSymbols(boolean value)
    {
        Boolean oldValue = useFileForSymbols;
        useFileForSymbols = value;
        firePropertyChange(PROPERTY_USE_FILE_FOR_SYMBOLS, oldValue, value);
    }

    public boolean getUseFileForSymbols()
    {
        return useFileForSymbols;
    }

    public void setSymbolsFileName(String value)
    {
        String oldValue = symbolsFileName;
        symbolsFileName = value;
        firePropertyChange(PROPERTY_SYMBOLS_FILE_NAME, oldValue, value);
    }

    public String getSymbolsFileName()
    {
        return symbolsFileName;
    }

    public void setSymbolsOffset(String value)
    {
        String oldValue = symbolsOffset;
        symbolsOffset = value;
        firePropertyChange(PROPERTY_SYMBOLS_OFFSET, oldValue, value);
    }

    public String getSymbolsOffset()
    {
        return symbolsOffset;
    }

    public boolean getVectorTableOffsetAtEnable()
    {
        return vectorTableOffsetAtEnable;
    }

    public void setVectorTableOffsetAtEnable(boolean value)
    {
        Boolean oldValue = vectorTableOffsetAtEnable;
        vectorTableOffsetAtEnable = value;
        firePropertyChange(PROPERTY_VECTOR_TABLE_OFFSET_AT_ENABLE, oldValue, value);
    }

    public String getVectorTableOffsetAtSymbol()
    {
        return vectorTableOffsetAtSymbol;
    }

    /**
     * Setting the symbol does not turn on vectorTableOffsetAtEnable; callers set that flag
     * separately.
     */
    public void setVectorTableOffsetAtSymbol(String value)
    {
        String oldValue = vectorTableOffsetAtSymbol;
        vectorTableOffsetAtSymbol = value;
        firePropertyChange(PROPERTY_VECTOR_TABLE_OFFSET_AT_SYMBOL, oldValue, value);
    }

    public boolean getBreakpointAtEnable()
    {
        return breakpointAtEnable;
    }

    public void setBreakpointAtEnable(boolean value)
    {
        Boolean oldValue = breakpointAtEnable;
        breakpointAtEnable = value;
        firePropertyChange(PROPERTY_BREAKPOINT_AT_ENABLE, oldValue, value);
    }

    public String getBreakpointAtSymbol()
    {
        return breakpointAtSymbol;
    }

    public void setBreakpointAtSymbol(String value)
    {
        String oldValue = breakpointAtSymbol;
        breakpointAtSymbol = value;
        firePropertyChange(PROPERTY_BREAKPOINT_AT_SYMBOL, oldValue, value);
    }

    public boolean getRunCommandsEnable()
    {
        return runCommandsEnable;
    }

    public void setRunCommandsEnable(boolean value)
    {
        Boolean oldValue = runCommandsEnable;
        runCommandsEnable = value;
        firePropertyChange(PROPERTY_RUN_COMMANDS_ENABLE, oldValue, value);
    }

    public String getRunCommands()
    {
        return runCommands;
    }

    public void setRunCommands(String value)
    {
        String oldValue = runCommands;
        runCommands = value;
        firePropertyChange(PROPERTY_RUN_COMMANDS, oldValue, value);
    }

    public boolean getResumeEnable()
    {
        return resumeEnable;
    }

    public void setResumeEnable(boolean value)
    {
        // This class calls firePropertyChange even when the value is unchanged. Whether events
        // with equal values are dropped depends on the inherited firePropertyChange.
        Boolean oldValue = resumeEnable;
        resumeEnable = value;
        firePropertyChange(PROPERTY_RESUME_ENABLE, oldValue, value);
    }
}
