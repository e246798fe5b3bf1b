/*
 * Turns the text lines of a tag list into Tag objects built from a ModelTemplate, and writes
 * edited tags back out as text. parseTagList walks the lines with one MutableInt cursor that it
 * shares with parseTag and parseFields, and these move the cursor forward over the state and field
 * lines they consume. generateTagDiff writes a header for each tag, then its name field and every
 * changed field as a SET line. It clears each changed flag as it goes, so a later call lists only
 * edits made after this one.
 */
package com.zalsania.netx.tools.taglist.processor;

import com.zalsania.netx.tools.taglist.model.ModelTemplate;
import com.zalsania.netx.tools.taglist.model.Tag;
import com.zalsania.netx.tools.taglist.model.TagField;
import com.zalsania.netx.tools.taglist.model.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.mutable.MutableInt;

public final class TagListProcessor {
	private static final Logger logger = Logger.getLogger(TagListProcessor.class.getName());
	private static final String DEVICE_HEADER_STRING = "DEVICE_HEADER_V1_T";
	public static final String DEVICE_HEADER_ID = "0xFFFFFFFF";

	/**
	 * A line opens a tag block only if it starts with "Tag " and contains ':', "(0x" and ')', as
	 * in "Tag 3: Name (0x30019000)". A line equal to DEVICE_HEADER_V1_T opens the device header
	 * block, and any other line is passed over.
	 */
	public List<Tag> parseTagList(ModelTemplate modelTemplate, List<String> tagList) {
		List<Tag> list = new ArrayList<>();

		// Passed by reference so that parseTag and parseFields can advance the same position past
		// the lines they read.
		MutableInt line = new MutableInt();
		while (line.intValue() < tagList.size()) {
			String tagLine = tagList.get(line.intValue());

			if (tagLine.startsWith("Tag ") && tagLine.contains(":") && tagLine.contains("(0x") && tagLine.contains(")")) {
				Tag tag = parseTag(modelTemplate, tagList, line, false);
				if (tag == null) {
					logger.log(Level.WARNING, "Unknown tag:" + tagLine +  ". Skipping.");
				} else {
					list.add(tag);
				}
			} else if (tagLine.equals(DEVICE_HEADER_STRING)) {
				list.add(parseTag(modelTemplate, tagList, line, true));
			}
			
			line.increment();
		}

		return list;
	}
	
	/**
	 * For "Tag 3: Name (0x30019000)", the id is the text inside the last parentheses,
	 * "0x30019000", and the number is the trimmed text between "Tag " and ':', 3. The method
	 * returns null when the template has no tag for the id, and the cursor then stays on the
	 * header line. The line after a normal header holds the state: "ENABLED", in any case, enables
	 * the tag, and any other text disables it.
	 */
	private Tag parseTag(ModelTemplate modelTemplate, List<String> tagList, MutableInt line, boolean deviceHeader) {
		String idLine = tagList.get(line.intValue());
		
		String id = null;
		
		if (deviceHeader) {
			id = DEVICE_HEADER_ID;
		} else {
			id = idLine.substring(idLine.lastIndexOf('(') + 1, idLine.lastIndexOf(')'));	
		}

		Tag tag = modelTemplate.createTagInstance(id);
		
		if (tag == null) {
			return null;
		}
		if (deviceHeader) {
			tag.setEnabled(true);
		} else {
			tag.setNumber(Integer.parseInt(idLine.substring("Tag ".length(), idLine.indexOf(':')).trim()));
			line.increment();
			tag.setEnabled(tagList.get(line.intValue()).trim().equalsIgnoreCase("ENABLED"));
		}

		line.increment();
		parseFields(tag, tagList, line);
		
		// For this id, the first N port list fields become read-only, where N is the value of
		// .ulNumberOfProtocolStackPorts; a value of 2 marks .ausPortList_0 and .ausPortList_1.
		if (tag.getId().equals("0x30019000")) {
			TagField portsField = tag.getFields().get(".ulNumberOfProtocolStackPorts");
			if (portsField != null) {
				long portsVal = Util.asNumber(portsField.getValue());	
				for (int i = 0; i < portsVal; i++) {
					tag.getFields().get(".ausPortList_" + i).setMode("read-only");
				}
			} 
		}
		
		return tag;
	}

	/**
	 * Each line is split on '=' into a name and a value, and a value that starts with a double
	 * quote loses its first and last characters. Names that start with .bReserved, or that are not
	 * in the tag's field map, are read but not stored.
	 */
	private void parseFields(Tag tag, List<String> tagList, MutableInt line) {
		// Consumes consecutive lines starting with '.', and stops on the first line that does not.
		// A tag block may also run to the end of the list, with no line after it.
		while (line.intValue() < tagList.size() && tagList.get(line.intValue()).startsWith(".")) {
			String[] nameValue = tagList.get(line.intValue()).split("=");
			String fieldName = nameValue[0].trim();
			String fieldValue = nameValue[1].trim();
			
			if (fieldValue.startsWith("\"")) {
				fieldValue = fieldValue.substring(1, fieldValue.length() - 1);
			}

			if (!fieldName.startsWith(".bReserved")) {					
				TagField field = tag.getFields().get(fieldName);
				if (field != null) {
					field.setValue(fieldValue);
					
					// When the field is the tag's name field, its value also becomes the tag's
					// instance name.
					if (tag.getNameField() != null && fieldName.equals("." + tag.getNameField())) {
						tag.setInstanceName(field.getValue());
					}
				}
			}

			line.increment();
		}
	}
	
	/**
	 * Other tags get a "Tag n: name (id)" line and a SET ENABLED or SET DISABLED line, while the
	 * device header gets only its name line. Every tag block ends with two newlines.
	 */
	public String generateTagDiff(List<Tag> tags) {
		StringBuilder builder = new StringBuilder();
		
		for (int i = 0; i < tags.size(); i++) {
			Tag tag = tags.get(i);
			if (!tag.getId().equals(DEVICE_HEADER_ID)) {
				// The tag keeps the number the tool listed it under, since unknown tags are
				// skipped and the device header takes a slot in this list.
				builder.append("Tag " + tag.getNumber() + ": ");
				builder.append(tag.getName() + " (" + tag.getId() + ")\n");
				builder.append(tag.isEnabled() ? "SET ENABLED" : "SET DISABLED").append("\n");
			} else {
				builder.append(tag.getName() + "\n");
			}
			
			for (Map.Entry<String, TagField> fieldEntry : tag.getFields().entrySet()) {
				TagField field = fieldEntry.getValue();
				
				// The name field is always written, without SET, so each block shows its instance.
				// Other fields appear only when changed, and their flag is reset here.
				if (field.getName() != null && field.getName().equals(tag.getNameField())) {
					builder.append(fieldEntry.getKey()).append(" = ").append(field.getValue());
					builder.append("\n");
				} else if (field.isChanged()) {
					builder.append("SET " + fieldEntry.getKey()).append(" = ").append(field.getValue());
					builder.append("\n");
					
					field.setChanged(false);
				}
			}
			
			builder.append("\n\n");
		}
		
		return builder.toString();
	}
}
