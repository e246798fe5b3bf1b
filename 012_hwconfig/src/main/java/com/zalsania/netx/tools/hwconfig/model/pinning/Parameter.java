package com.zalsania.netx.tools.hwconfig.model.pinning;

/**
 * A parameter of a peripheral or configuration. Value, data type and read-only flag stay null
 * where the description leaves them out.
 */
public class Parameter {

    private String id;
    private String name;
    /**
     * Kept as text whatever the data type says.
     */
    private String value;
    private DataType dataType;
    /**
     * Boxed so an absent flag is told apart from an explicit false.
     */
    private Boolean readOnly;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public String toString() {
        return id;
    }
}
