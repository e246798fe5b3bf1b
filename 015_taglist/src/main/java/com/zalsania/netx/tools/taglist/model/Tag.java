/*
 * Represents one tag template or instance. The exposed members come from JSON, while the transient
 * ones (instance name, enabled flag, number and field index) are runtime state that Gson skips.
 * cloneTag makes an instance by deep-copying the layout and then indexing each TagField in the
 * copy under a dotted path. The layout's own fields are indexed first, then the fields inside the
 * data layouts of _T fields, so the index points at the copy's fields and not the template's.
 */
package com.zalsania.netx.tools.taglist.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Tag
{
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("helpFile")
    private String helpFile;
    @Expose
    @SerializedName("layout")
    private TagLayout layout;
    @Expose
    @SerializedName("nameField")
    private String nameField;
    private transient String instanceName;
    private transient boolean enabled;
    /**
     * Index keyed by path: .name for layout fields and .parent.child for data-layout fields; null
     * until extractLayoutFields runs.
     */
    private transient Map<String, TagField> fields;
    private transient int number;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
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

    public String getHelpFile()
    {
        return helpFile;
    }

    public void setHelpFile(String helpFile)
    {
        this.helpFile = helpFile;
    }

    public TagLayout getLayout()
    {
        return layout;
    }

    public void setLayout(TagLayout layout)
    {
        this.layout = layout;
    }

    public String getNameField()
    {
        return nameField;
    }

    public void setNameField(String nameField)
    {
        this.nameField = nameField;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public Map<String, TagField> getFields()
    {
        return fields;
    }

    /**
     * The tag's number in the tag tool's list ("Tag <n>:"), by which the tool's edit addresses it.
     */
    public int getNumber()
    {
        return number;
    }

    public void setNumber(int number)
    {
        this.number = number;
    }

    public String getInstanceName()
    {
        return instanceName;
    }

    public void setInstanceName(String instanceName)
    {
        this.instanceName = instanceName;
    }

    @Override
    public String toString()
    {
        return "Tag [id=" + id + ", name=" + name + ", description=" + description + ", helpFile=" + helpFile
            + ", layout=" + layout + ", nameField=" + nameField + ", instanceName=" + instanceName + ", enabled="
            + enabled + ", fields=" + fields + "]";
    }

    /**
     * Order matters: the layout is cloned before indexing so the map refers to the new fields, and
     * extractDataFields runs last because it reads the map; number and instanceName are not copied
     * and start at 0 and null.
     */
    Tag cloneTag()
    {
        Tag newObject = new Tag();
        newObject.description = description;
        newObject.helpFile = helpFile;
        newObject.id = id;
        newObject.name = name;
        newObject.nameField = nameField;
        newObject.enabled = enabled;
        newObject.layout = layout.cloneNode();
        newObject.extractLayoutFields();
        newObject.extractDataFields();
        return newObject;
    }

    /**
     * Replaces the index with one built from the current layout alone; data-layout entries are
     * added only by the extractDataFields call in cloneTag. The layout and each nested children
     * list must be non-null.
     */
    public void extractLayoutFields()
    {
        this.fields = new HashMap<>();
        extractLayoutFields(layout);
    }
    
    private void extractLayoutFields(TagLayout layout)
    {
        // Layout nodes add no path segment, so a field at any depth is keyed by its own name, and
        // a repeated name keeps the last field met.
        for (TagChild child : layout.getChildren())
        {
            if (child.getType() == TagChild.Type.FIELD)
            {
                fields.put("."+((TagField) child).getName(), ((TagField) child));
            } else
            {
                extractLayoutFields((TagLayout) child);
            }
        }
    }

    
    private void extractDataFields()
    {
        // Iterates a copy because the loop adds entries to fields, and changing a HashMap while
        // walking its live values view throws ConcurrentModificationException.
        for (TagField field : new ArrayList<>(fields.values()))
        {
            if (field.getDataType().endsWith("_T"))
            {
                // Example: field cfg of datatype X_T holding field speed gives keys .cfg and
                // .cfg.speed; fields added here are not in the copied list, so only one data level
                // is indexed.
                extractDataFields("."+field.getName(), field.getDataLayout());
            }
        }
    }
    
    private void extractDataFields(String prefix, TagLayout dataLayout)
    {
        for (TagChild child : dataLayout.getChildren())
        {
            if (child.getType() == TagChild.Type.FIELD)
            {
                fields.put(prefix+"."+((TagField) child).getName(), (TagField) child);
            } 
            else
            {
                // Layouts nested inside a data layout keep the same prefix.
                extractDataFields(prefix, (TagLayout) child);
            }
        }
    }
    
}
