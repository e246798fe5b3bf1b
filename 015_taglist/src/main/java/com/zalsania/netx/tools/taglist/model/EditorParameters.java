/*
 * Holds one field's editor settings as read from JSON by Gson, with each bound member marked
 * @Expose and kept as the JSON gives it, numbers included as strings. Combo choices arrive as an
 * ordered list of ComboPair entries. cloneParameters copies the scalar settings and turns that
 * list into the name-to-value map returned by getValuesMap. The map has no @Expose, so a Gson
 * instance that binds only exposed fields, like the one in ModelTemplate, never fills it from
 * JSON.
 */
package com.zalsania.netx.tools.taglist.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EditorParameters
{
    /**
     * Bit width as text, read from the JSON key nBits rather than a key matching the field name.
     */
    @Expose
    @SerializedName("nBits")
    private String bits;
    @Expose

    @SerializedName("format")
    private String format;
    /**
     * The range bounds stay strings; nothing here parses them or checks that minValue is below
     * maxValue.
     */
    @Expose
    @SerializedName("minValue")
    private String minValue;
    @Expose
    @SerializedName("maxValue")
    private String maxValue;
    @Expose
    @SerializedName("onValue")
    private String onValue;
    @Expose
    @SerializedName("offValue")
    private String offValue;
    @Expose
    @SerializedName("label")
    private String label;
    
    @Expose@SerializedName("byteSeparatorChar")
    private String byteSeparatorChar;
    @Expose
    @SerializedName("addrFormat")
    private String addrFormat;
    @Expose
    @SerializedName("bytesPerLine")
    private String bytesPerLine;
    /**
     * Booleans missing from the JSON stay false, since Gson fills an object made by the
     * no-argument constructor.
     */
    @Expose
    @SerializedName("showAscii")
    private boolean showAscii;
    @Expose
    @SerializedName("multiLine")
    private boolean multiLine;
    /**
     * Combo choices in JSON order, each with a string name and a string value.
     */
    @Expose
    @SerializedName("values")
    private List<ComboPair> values;
    /**
     * Lookup form of values; it is null on parsed instances and is built only when cloneParameters
     * makes a copy.
     */
    private Map<String, String> valuesMap;

    public static class ComboPair
    {
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("value")
        private String value;

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return "ComboPair{" + "name=" + name + ", value=" + value + '}';
        }

        /**
         * Builds a new pair holding the same name and value strings without calling Object.clone,
         * so ComboPair does not need to implement Cloneable.
         */
        @Override
        public Object clone()
        {
            ComboPair newObject = new ComboPair();
            newObject.name = name;
            newObject.value = value;
            return newObject;
        }
    }

    public EditorParameters()
    {
    }

    public String getBits()
    {
        return bits;
    }

    public void setBits(String bits)
    {
        this.bits = bits;
    }

    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public String getMinValue()
    {
        return minValue;
    }

    public void setMinValue(String minValue)
    {
        this.minValue = minValue;
    }

    public String getMaxValue()
    {
        return maxValue;
    }

    public void setMaxValue(String maxValue)
    {
        this.maxValue = maxValue;
    }

    public String getOnValue()
    {
        return onValue;
    }

    public void setOnValue(String onValue)
    {
        this.onValue = onValue;
    }

    public String getOffValue()
    {
        return offValue;
    }

    public void setOffValue(String offValue)
    {
        this.offValue = offValue;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getByteSeparatorChar()
    {
        return byteSeparatorChar;
    }

    public void setByteSeparatorChar(String byteSeparatorChar)
    {
        this.byteSeparatorChar = byteSeparatorChar;
    }

    public String getAddrFormat()
    {
        return addrFormat;
    }

    public void setAddrFormat(String addrFormat)
    {
        this.addrFormat = addrFormat;
    }

    public String getBytesPerLine()
    {
        return bytesPerLine;
    }

    public void setBytesPerLine(String bytesPerLine)
    {
        this.bytesPerLine = bytesPerLine;
    }

    public boolean isShowAscii()
    {
        return showAscii;
    }

    public void setShowAscii(boolean showAscii)
    {
        this.showAscii = showAscii;
    }

    public boolean isMultiLine()
    {
        return multiLine;
    }

    public void setMultiLine(boolean multiLine)
    {
        this.multiLine = multiLine;
    }

    public void setValues(List<ComboPair> values)
    {
        this.values = values;
    }

    public List<ComboPair> getValues()
    {
        return values;
    }

    /**
     * Null unless this instance came from cloneParameters on parameters whose values list was set.
     */
    public Map<String, String> getValuesMap()
    {
        return valuesMap;
    }

    @Override
    public String toString()
    {
        return "EditorParameters [bits=" + bits + ", format=" + format + ", minValue=" + minValue + ", maxValue="
            + maxValue + ", onValue=" + onValue + ", offValue=" + offValue + ", label=" + label + ", byteSeparatorChar="
            + byteSeparatorChar + ", addrFormat=" + addrFormat + ", bytesPerLine=" + bytesPerLine + ", showAscii="
            + showAscii + ", multiLine=" + multiLine + ", values=" + values + ", valuesMap=" + valuesMap + "]";
    }

    /**
     * Copies each scalar setting (strings by reference, booleans by value) and builds valuesMap
     * from values; the copy's own values list is left unset, so its pairs are reached through
     * getValuesMap.
     */
    EditorParameters cloneParameters()
    {
        EditorParameters newObject = new EditorParameters();
        newObject.bits = bits;
        newObject.format = format;
        newObject.label = label;
        newObject.maxValue = maxValue;
        newObject.minValue = minValue;
        newObject.offValue = offValue;
        newObject.onValue = onValue;
        newObject.byteSeparatorChar = byteSeparatorChar;
        newObject.addrFormat = addrFormat;
        newObject.bytesPerLine = bytesPerLine;
        newObject.multiLine = multiLine;
        newObject.showAscii = showAscii;
        // With no values list, the copy's valuesMap stays null rather than empty.
        if (values != null)
        {
            // LinkedHashMap keeps the JSON order of choices; a repeated name keeps its first
            // position but takes the last value, e.g. pairs (A,1) then (A,2) give {A=2}.
            newObject.valuesMap = new LinkedHashMap<>();
            final Iterator<ComboPair> iterator = values.iterator();
            while (iterator.hasNext())
            {
                final ComboPair next = iterator.next();
                newObject.valuesMap.put(next.getName(), next.getValue());
            }
        }
        return newObject;
    }
}
