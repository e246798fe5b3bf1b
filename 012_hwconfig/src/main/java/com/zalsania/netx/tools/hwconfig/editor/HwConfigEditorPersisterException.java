/*
 * Checked exception the persister raises when a document names unknown elements or breaks the pin
 * assignment rules.
 */
package com.zalsania.netx.tools.hwconfig.editor;

public class HwConfigEditorPersisterException extends Exception {
	private static final long serialVersionUID = -3101341277824377820L;

	public HwConfigEditorPersisterException(String message) {
		super(message);
	}

	public HwConfigEditorPersisterException(Throwable cause) {
		super(cause);
	}

	public HwConfigEditorPersisterException(String message, Throwable cause) {
		super(message, cause);
	}
}
