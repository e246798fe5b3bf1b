/*
 * Turns a JSON object of tag templates into a map from each member name to a parsed Tag, and hands
 * out independent copies through createTagInstance. The Gson it builds binds only @Expose fields,
 * and layout nodes are not exposed. fromJson therefore walks each layout's nodes array itself with
 * getChildrenForLayout, choosing TagField or TagLayout by each node's type member. It recurses
 * into nested layouts and into the data layouts of fields whose datatype ends in _T.
 */
package com.zalsania.netx.tools.taglist.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ModelTemplate extends HashMap<String, Tag>
{

    private ModelTemplate()
    {
    }
    
    /**
     * Returns a deep copy, so edits to the instance's values never reach the stored template; an
     * unknown name gives null.
     */
    public Tag createTagInstance(String name)
    {
        if (containsKey(name)) return get(name).cloneTag();
        return null;
    }

    /**
     * A null array returns null rather than an empty list, so a layout without a nodes array ends
     * up with null children.
     */
    private static List<TagChild> getChildrenForLayout(final JsonArray nodes, final Gson gson)
    {
        if (nodes == null)
        {
            return null;
        }
        final List<TagChild> list = new ArrayList<>();
        for (JsonElement element : nodes)
        {
            final JsonObject nodeObject = element.getAsJsonObject();
            // Only a type of field, in any letter case, makes a TagField; every other type value
            // is parsed as a layout.
            if (nodeObject.get("type").getAsString().equalsIgnoreCase("field"))
            {
                final TagField newField = gson.fromJson(nodeObject, TagField.class);
                if (newField.getDataType().endsWith("_T"))
                {
                    newField.getDataLayout().setChildren(getChildrenForLayout(nodeObject.get("dataLayout").getAsJsonObject().getAsJsonArray("nodes"), gson));
                }
                list.add(newField);
            }
            else
            {
                final TagLayout layout = gson.fromJson(nodeObject, TagLayout.class);
                layout.setChildren(getChildrenForLayout(nodeObject.getAsJsonArray("nodes"), gson));
                list.add(layout);
            }
        }
        return list;
    }

    public static ModelTemplate fromJson(JsonObject object)
    {
        final GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        final Gson gson = builder.create();
        final ModelTemplate model = new ModelTemplate();
        for (Map.Entry<String, JsonElement> entry : object.entrySet())
        {
            final Tag tag = gson.fromJson(entry.getValue(), Tag.class);
            // Each template must be a JSON object with a layout object, or the cast or lookup
            // throws.
            final JsonObject layoutObject = ((JsonObject) entry.getValue()).get("layout").getAsJsonObject();
            tag.getLayout().setChildren(getChildrenForLayout(layoutObject.getAsJsonArray("nodes"), gson));
            model.put(entry.getKey(), tag);
        }
        return model;
    }
}
