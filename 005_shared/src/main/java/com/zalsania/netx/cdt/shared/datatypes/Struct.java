/*
 * Record of named fields whose values live in lazily created observable values, one per field, so
 * data bindings and byte conversion share the same state. Values are read and written by Field or
 * by id and converted to and from bytes through each field's data type. Stored values are rejected
 * unless their class is exactly the type's value class. Equality, hash code and text form all walk
 * the fields in list order and read their current values.
 */
package com.zalsania.netx.cdt.shared.datatypes;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.eclipse.core.databinding.observable.value.IObservableValue;

public class Struct {

	private final List<Field> fields;
	private Map<Field, IObservableValue<?>> values;

	public Struct(List<Field> fields) {
		// The wrapper blocks changes made through this struct, but the caller's list still backs
		// it.
		this.fields = Collections.unmodifiableList(fields);
		values = new HashMap<>();
	}

	public List<Field> getFields() {
		return fields;
	}

	/**
	 * Matches by id in list order and throws when no field has that id, so a lookup never returns
	 * null.
	 */
	public Field getField(String id) {
		for (Field field : fields) {
			if (field.getId().equals(id)) {
				return field;
			}
		}
		throw new RuntimeException("field does not exist: " + id);
	}

	public Object getValue(Field field) {
		checkFieldExists(field);
		return getObservableValue(field).getValue();
	}

	/**
	 * No checkFieldExists call is needed here because getField only returns fields from this
	 * struct's list.
	 */
	public Object getValue(String fieldId) {
		Field field = getField(fieldId);
		return getObservableValue(field).getValue();
	}

	public void setValue(Field field, Object value) {
		checkFieldExists(field);
		getObservableValue(field).setValue(value);
	}

	public void setValue(String fieldId, Object value) {
		Field field = getField(fieldId);
		getObservableValue(field).setValue(value);
	}

	/**
	 * Encoding goes through the field's data type, so the stored value must be of that type's
	 * value class.
	 */
	public byte[] getBytes(Field field) {
		Object value = getValue(field);
		return field.getDataType().getBytes(value);
	}

	/**
	 * The data type decodes the bytes, and may throw on a wrong array length, before the value
	 * goes through the type-checked setter.
	 */
	public void setBytes(Field field, byte[] bytes) {
		Object value = field.getDataType().getValue(bytes);
		setValue(field, value);
	}

	/**
	 * The first access creates the observable, seeded with the field's own default or, if that is
	 * null, the data type's default. Later calls return the same instance, so bindings made
	 * earlier keep seeing later changes.
	 */
	@SuppressWarnings("unchecked")
	public <T> IObservableValue<T> getObservableValue(Field field) {
		checkFieldExists(field);
		return (IObservableValue<T>) values.computeIfAbsent(field, k -> {
			Class<?> valueType = field.getDataType().getValueType();
			T defaultValue = (field.getDefaultValue() != null) ? (T) field.getDefaultValue()
					: (T) field.getDataType().getDefaultValue();
			return new WritableValue<T>(defaultValue, valueType);
		});
	}

	protected void checkFieldExists(Field field) {
		if (!fields.contains(field)) {
			throw new IllegalArgumentException("invalid field " + field);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Struct other = (Struct) obj;
		// Values are compared only once the field lists match. Reading them creates any missing
		// observables with their defaults.
		if (!fields.equals(other.fields)) {
			return false;
		}
		EqualsBuilder eqbuilder = new EqualsBuilder();
		for (Field field : fields) {
			// Both structs have the same field list here, so getValue on other cannot throw.
			eqbuilder.append(getValue(field), other.getValue(field));
		}
		return eqbuilder.isEquals();
	}

	@Override
	public int hashCode() {
		// Built from the values alone, in field order; equal structs also have equal values, so
		// this agrees with equals.
		HashCodeBuilder hashbuilder = new HashCodeBuilder();
		for (Field field : fields) {
			hashbuilder.append(getValue(field));
		}
		return hashbuilder.toHashCode();
	}

	@Override
	public String toString() {
		ToStringBuilder sb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		for (Field field : fields) {
			sb.append(field.getId(), getValue(field));
		}
		return sb.toString();
	}

	/**
	 * Rejects any value whose class is not exactly the declared type. For example, the Integer 5
	 * on a Long-typed field throws, so callers must pass 5L.
	 */
	private static class WritableValue<T> extends org.eclipse.core.databinding.observable.value.WritableValue<T> {

		public WritableValue(T initialValue, Object valueType) {
			super(initialValue, valueType);
		}

		@Override
		public void doSetValue(T value) {
			if (!getValueType().equals(value.getClass())) {
				throw new IllegalArgumentException("value type must be "
						+ ((Class<?>) getValueType()).getCanonicalName() + " but was " + value.getClass().getCanonicalName());
			}
			super.doSetValue(value);
		}

		@Override
		public String toString() {
			return doGetValue().toString();
		}
	}
}
