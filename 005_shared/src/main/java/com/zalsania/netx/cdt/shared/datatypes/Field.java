/*
 * Immutable description of one struct member. The shorter constructors set the display name to the
 * id and leave the description or the default value null. Equality and hash code use only the id
 * and the data type, so two fields that differ only in name, description or default compare equal.
 * toString gives the id.
 */
package com.zalsania.netx.cdt.shared.datatypes;

import java.util.Objects;

/**
 * One named member of a {@link Struct}: its id, display name, description, data type and an
 * optional default value that overrides the data type's own.
 */
public class Field {

	private final String id;
	private final String name;
	private final String description;
	private final DataType<?> dataType;
	private final Object defaultValue;

	public Field(String id, DataType<?> dataType) {
		this(id, id, null, dataType, null);
	}

	public Field(String id, DataType<?> dataType, Object defaultValue) {
		this(id, id, null, dataType, defaultValue);
	}

	public Field(String id, String name, String description, DataType<?> dataType) {
		this(id, name, description, dataType, null);
	}

	private Field(String id, String name, String description, DataType<?> dataType, Object defaultValue) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.dataType = dataType;
		this.defaultValue = defaultValue;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public DataType<?> getDataType() {
		return dataType;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Field other = (Field) obj;
		// A null id or data type on this field throws NullPointerException here. The same null on
		// the other field only makes the result false.
		return id.equals(other.id) && dataType.equals(other.dataType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, dataType);
	}

	@Override
	public String toString() {
		return id;
	}
}
