package com.zalsania.netx.tools.taglist.model;

import com.google.gson.annotations.SerializedName;

/**
 * A node of a tag layout tree: either a field or a nested layout. The type is written as the JSON
 * "type" member ("field" or "layout"); it is not exposed, so the template parser keeps the type set
 * by the subclass constructor.
 */
public abstract class TagChild
{
    /**
     * The serialized names are the values of the JSON "type" attribute.
     */
    public static enum Type
    {
        /**
         * Gson reads and writes these serialized names. Renaming the constants leaves the JSON
         * unchanged, but changing a name no longer reads existing templates.
         */
        @SerializedName("field")
        FIELD,
        @SerializedName("layout")
        LAYOUT;
    }

    @SerializedName("type")
    private Type type;

    protected TagChild(Type type)
    {
        this.type = type;
    }

    public Type getType()
    {
        return type;
    }

    /**
     * Deep copy of this node for a new tag instance.
     */
    abstract TagChild cloneNode();
}
