package com.zalsania.netx.cdt.debug.liveexpressions.models;

/**
 * A range node of a large array, e.g. [100..199]; it shares the array's GDB variable and lists the
 * children from its first to its last index.
 */
public class ArrayBlock extends Expression {

	/**
	 * Both indices are stored as given; [100..199] gives fromIndex 100 and toIndex 199.
	 */
	private final int fromIndex;
	private final int toIndex;

	public ArrayBlock(String name, Expression parent, int fromIndex, int toIndex) {
		super(name, parent);
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
	}

	public int getFromIndex() {
		return fromIndex;
	}

	public int getToIndex() {
		return toIndex;
	}
}
