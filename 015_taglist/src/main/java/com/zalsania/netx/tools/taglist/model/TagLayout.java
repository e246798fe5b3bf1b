/*
 * Describes a layout node: a sizer kind, optional box text, grid rows and columns and gaps, plus
 * an ordered list of child nodes that are fields or further layouts. cloneNode copies the settings
 * and deep-copies the children one by one through each child's own cloneNode.
 */
package com.zalsania.netx.tools.taglist.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TagLayout extends TagChild
{
    /**
     * JSON sizer values grid, h, v and none map to the SizerType constants below.
     */
    @Expose
    @SerializedName("sizer")
    private SizerType sizerType;
    @Expose
    @SerializedName("box")
    private String boxText;
    /**
     * Grid dimensions and gaps are kept as JSON text and are not parsed here.
     */
    @Expose
    @SerializedName("rows")
    private String rows;
    @Expose@SerializedName("cols")
    private String columns;
    @Expose@SerializedName("hgap")
    private String horizontalGap;
    @Expose

    @SerializedName("vgap")
    private String verticalGap;
    @SerializedName("nodes")
    private List<TagChild> children;

    public TagLayout()
    {
        super(Type.LAYOUT);
    }

    public SizerType getSizerType()
    {
        return sizerType;
    }

    public void setSizerType(SizerType sizerType)
    {
        this.sizerType = sizerType;
    }

    public String getBoxText()
    {
        return boxText;
    }

    public void setBoxText(String boxText)
    {
        this.boxText = boxText;
    }

    public String getRows()
    {
        return rows;
    }

    public void setRows(String rows)
    {
        this.rows = rows;
    }

    public String getColumns()
    {
        return columns;
    }

    public void setColumns(String columns)
    {
        this.columns = columns;
    }

    public String getHorizontalGap()
    {
        return horizontalGap;
    }

    public void setHorizontalGap(String horizontalGap)
    {
        this.horizontalGap = horizontalGap;
    }

    public String getVerticalGap()
    {
        return verticalGap;
    }

    public void setVerticalGap(String verticalGap)
    {
        this.verticalGap = verticalGap;
    }

    public List<TagChild> getChildren()
    {
        return children;
    }

    public void setChildren(List<TagChild> children)
    {
        this.children = children;
    }

    @Override
    public String toString()
    {
        return "TagLayout [sizerType=" + sizerType + ", boxText=" + boxText + ", rows=" + rows + ", columns="
            + columns + ", horizontalGap=" + horizontalGap + ", verticalGap=" + verticalGap + ", children="
            + children + "]";
    }

    public static enum SizerType
    {
        @SerializedName("grid")
        GRID,
        @SerializedName("h")
        HORIZONTAL,
        @SerializedName("v")
        VERTICAL,
        @SerializedName("none")
        NONE;

    }

    /**
     * Children must be non-null or the loop throws; the copy gets a new list in every case, empty
     * when this layout has no children.
     */
    @Override
    TagLayout cloneNode()
    {
        TagLayout newObject = new TagLayout();
        newObject.boxText = boxText;
        newObject.columns = columns;
        newObject.rows = rows;
        newObject.horizontalGap = horizontalGap;
        newObject.verticalGap = verticalGap;
        newObject.sizerType = sizerType;
        newObject.children = new ArrayList<>();
        // Each child dispatches to its own cloneNode, so fields and nested layouts are copied all
        // the way down in the same order.
        for (TagChild child : children)
        {
            newObject.children.add(child.cloneNode());
        }
        return newObject;
    }
}
