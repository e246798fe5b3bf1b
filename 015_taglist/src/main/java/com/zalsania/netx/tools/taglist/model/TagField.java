/*
 * Describes one field node of a tag layout: name, datatype, editor kind and editor settings come
 * from JSON, while value and changed hold edited state. A field whose datatype ends in _T carries
 * its own dataLayout of further nodes. cloneNode builds a fresh, unedited copy with a deep-copied
 * data layout and editor settings. When the JSON named no editor, it picks one from the datatype.
 */
package com.zalsania.netx.tools.taglist.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TagField extends TagChild
{
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("desc")
    private String description;
    /**
     * Matched by exact string: the suffix _T marks a field with a data layout, and UINT8, UINT16,
     * UINT32 and bindata choose default editors in cloneNode.
     */
    @Expose
    @SerializedName("datatype")
    private String dataType;
    @Expose
    @SerializedName("dataLayout")
    private TagLayout dataLayout;
    /**
     * Null when the JSON has no editor member or names one Gson cannot map to a constant;
     * cloneNode then picks a default.
     */
    @Expose
    @SerializedName("editor")
    private EditorType editorType;
    @Expose
    @SerializedName("mode")
    private String mode;
    @Expose
    @SerializedName("size")
    private String size;
    @Expose
    @SerializedName("editorParam")
    private EditorParameters editorParameters;
    /**
     * Edited value and its dirty flag; transient and unexposed, so never read from JSON.
     */
    private transient String value;
    private transient boolean changed;

    public TagField()
    {
        super(TagChild.Type.FIELD);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDataType()
    {
        return dataType;
    }

    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }

    public EditorType getEditorType()
    {
        return editorType;
    }

    public void setEditorType(EditorType editorType)
    {
        this.editorType = editorType;
    }

    public EditorParameters getEditorParameters()
    {
        return editorParameters;
    }

    public void setEditorParameters(EditorParameters editorParameters)
    {
        this.editorParameters = editorParameters;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public boolean isChanged()
    {
        return changed;
    }

    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    public TagLayout getDataLayout()
    {
        return dataLayout;
    }

    public void setDataLayout(TagLayout structureLayout)
    {
        this.dataLayout = structureLayout;
    }

    public String getMode()
    {
        return mode;
    }

    public void setMode(String mode)
    {
        this.mode = mode;
    }

    public String getSize()
    {
        return size;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    @Override
    public String toString()
    {
        return "TagField [name=" + name + ", description=" + description + ", dataType=" + dataType + ", dataLayout="
            + dataLayout + ", editorType=" + editorType + ", mode=" + mode + ", size=" + size
            + ", editorParameters="
            + editorParameters + ", value=" + value + ", changed=" + changed + "]";
    }

    public static enum EditorType
    {
        @SerializedName("numedit")
        NUMERIC,
        @SerializedName("comboedit")
        COMBO,
        @SerializedName("checkboxedit")
        CHECKBOX,
        @SerializedName("stringedit")
        STRING,
        @SerializedName("hexedit")
        HEX,
        @SerializedName("rcxveredit")
        RCXVER;

    }

    /**
     * Copies the definition but resets value to null and changed to false, so each instance starts
     * unedited.
     */
    @Override
    TagField cloneNode()
    {
        TagField newObject = new TagField();
        newObject.changed = false;
        newObject.value = null;
        newObject.dataType = dataType;
        newObject.description = description;
        newObject.name = name;
        newObject.mode = mode;
        newObject.size = size;
        // Default editor by exact, case-sensitive datatype: UINT8, UINT16 and UINT32 get NUMERIC,
        // bindata gets HEX, and anything else, e.g. uint8 or X_T, gets STRING; a null datatype
        // here makes the switch throw NullPointerException.
        if (editorType == null)
        {
            switch (dataType)
            {
                case "UINT8":
                case "UINT16":
                case "UINT32":
                    newObject.editorType = TagField.EditorType.NUMERIC;
                    break;
                case "bindata":
                    newObject.editorType = TagField.EditorType.HEX;
                    break;
                default:
                    newObject.editorType = TagField.EditorType.STRING;
                    break;
            }
        }
        else
        {
            newObject.editorType = editorType;
        }
        // Deep copies keep the data layout's nodes apart from the template's; the copied editor
        // settings get valuesMap built from their pairs.
        if (dataLayout != null)
        {
            newObject.dataLayout = dataLayout.cloneNode();
        }
        if (editorParameters != null)
        {
            newObject.editorParameters = editorParameters.cloneParameters();
        }
        return newObject;
    }

}
