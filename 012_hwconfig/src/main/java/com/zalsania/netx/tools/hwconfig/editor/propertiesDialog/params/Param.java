package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.params;

import com.zalsania.netx.cdt.shared.databinding.bean.AbstractBean;
import com.zalsania.netx.tools.hwconfig.model.pinning.DataType;

/**
 * Bean for one parameter row of the properties dialog; id, name and data type are fixed, value and
 * read-only state fire property changes when set.
 */
public class Param extends AbstractBean {

	private final String id;
	private final String name;
	private final DataType dataType;
	private String value;
	private boolean readOnly;

	public Param(String id, String name, DataType dataType) {
		this.id = id;
		this.name = name;
		this.dataType = dataType;
	}

	/** shallow copy: the data type is shared with the source */
	public Param(Param other) {
		// The copy takes id, name, value and read-only state from the source, so editing it leaves
		// the source unchanged.
		this(other.id, other.name, other.dataType);
		this.value = other.value;
		this.readOnly = other.readOnly;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		// The old value is kept so listeners receive both the old and the new value.
		String oldValue = this.value;
		this.value = value;
		firePropertyChange("value", oldValue, value); //$NON-NLS-1$
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		// The old state is kept so listeners receive both; the booleans are passed boxed.
		boolean oldReadOnly = this.readOnly;
		this.readOnly = readOnly;
		firePropertyChange("readOnly", oldReadOnly, readOnly); //$NON-NLS-1$
	}
}
