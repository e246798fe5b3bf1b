/*
 * Turns the JSON object written by the tag tool's dump into Tag objects keyed by tag id. The first
 * pass builds each tag from its entry under "tags" and the struct under "structDefs" named by its
 * datatype. A second pass, run after every tag exists, gives each field whose datatype ends in
 * "_T" the layout of the struct with that name. Layouts come from a struct's "fields" array and
 * its optional "layout" tree.
 */
package com.zalsania.netx.tools.taglist.migration;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalsania.netx.tools.taglist.model.Tag;
import com.zalsania.netx.tools.taglist.model.TagChild;
import com.zalsania.netx.tools.taglist.model.TagField;
import com.zalsania.netx.tools.taglist.model.TagLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagMigrator {

	private final Gson gson = new Gson();
	private final JsonObject root;


	public TagMigrator(JsonObject root) {
		this.root = root;
	}

	/**
	 * Each tag needs "id", "desc" and a "datatype" naming an existing struct, or the getters fail
	 * with an exception. Tags sharing an id overwrite each other in the map, so the last one wins.
	 */
	public Map<String, Tag> migrate() {
		// Retrieve tags and struct definitions (objects of type JsonObject)
		JsonObject tags = root.getAsJsonObject("tags");
		JsonObject structs = root.getAsJsonObject("structDefs");

		Map<String, Tag> tagMap = new HashMap<String, Tag>();
		for (Map.Entry<String, JsonElement> tagEntry : tags.entrySet()) {
			JsonObject tag = (JsonObject) tagEntry.getValue();

			Tag tagObject = new Tag();
			tagObject.setId(tag.get("id").getAsString());
			tagObject.setName(tagEntry.getKey());
			tagObject.setDescription(tag.get("desc").getAsString());

			JsonElement helpfile = tag.get("helpfile");
			if (helpfile != null) {
				tagObject.setHelpFile(helpfile.getAsString());
			}

			JsonObject struct = structs.getAsJsonObject(tag.get("datatype").getAsString());
			JsonElement nameField = struct.get("nameField");
			if (nameField != null) {
				tagObject.setNameField(nameField.getAsString());
			}

			JsonArray fields = struct.getAsJsonArray("fields");
			JsonObject layout = struct.getAsJsonObject("layout");

			tagObject.setLayout(constructLayout(fields, layout));
			tagObject.extractLayoutFields();

			tagMap.put(tagObject.getId(), tagObject);
		}

		for (Tag tag : tagMap.values()) {
			// Try to resolve actual datatypes
			for (TagField field : tag.getFields().values()) {
				// For example, a datatype of "ABC_T" gets the layout of structDefs.ABC_T, while
				// "ABC" is skipped.
				if (!field.getDataType().endsWith("_T")) {
					continue;
				}

				// If no struct has this name, struct is null and the next line throws.
				JsonObject struct = structs.getAsJsonObject(field.getDataType());

				JsonArray fields = struct.getAsJsonArray("fields");
				JsonObject layout = struct.getAsJsonObject("layout");

				field.setDataLayout(constructLayout(fields, layout));
			}
		}

		return tagMap;
	}

	/**
	 * Every entry of the fields array is deserialized with Gson. With no layout object, the result
	 * is a flat layout with sizer type NONE that lists all fields in array order. Otherwise only
	 * the fields the layout tree names are used, in its order.
	 */
	private TagLayout constructLayout(JsonArray fields, JsonObject layout) {
		List<TagChild> fieldList = new ArrayList<TagChild>();
		for (JsonElement fieldElement : fields) {
			TagField field = gson.fromJson(fieldElement, TagField.class);
			fieldList.add(field);
		}

		if (layout == null) {
			TagLayout newLayout = new TagLayout();
			newLayout.setSizerType(TagLayout.SizerType.NONE);
			newLayout.setChildren(fieldList);

			return newLayout;
		} else {
			return parseLayout(layout, fieldList);
		}
	}

	/**
	 * Works recursively: an object child becomes a nested layout, a JSON null becomes a
	 * placeholder field with datatype "NONE", and a string must name a field or a RuntimeException
	 * stops the migration. The child list Gson builds is replaced at the end by the rebuilt one.
	 */
	private TagLayout parseLayout(JsonObject layout, List<TagChild> fields) {
		TagLayout tagLayout = gson.fromJson(layout, TagLayout.class);

		List<TagChild> children = new ArrayList<TagChild>();
		JsonArray jsonChildren = layout.getAsJsonArray("children");

		if (jsonChildren != null) {
			for (JsonElement jsonChild : jsonChildren) {
				if (jsonChild.isJsonObject()) {
					children.add(parseLayout((JsonObject) jsonChild, fields));
				} else if(jsonChild.isJsonNull()) {
					TagField newField = new TagField();
					newField.setDataType("NONE");
					children.add(newField);
				} else {
					TagField child = findFieldWithName(fields, jsonChild.getAsString());
					if (child != null) {
						children.add(child);
					} else {
						throw new RuntimeException(
								"Field is not defined but mentioned in layout: " + jsonChild.getAsString());
					}
				}
			}
		}

		tagLayout.setChildren(children);
		return tagLayout;
	}

	/**
	 * Returns the first field whose name matches, or null. The cast relies on the list holding
	 * only TagField objects, as the one from constructLayout does.
	 */
	private TagField findFieldWithName(List<TagChild> fields, String name) {
		for (TagChild child : fields) {
			if (((TagField) child).getName().equals(name)) {
				return (TagField) child;
			}
		}

		return null;
	}
}
