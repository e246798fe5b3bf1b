package com.zalsania.netx.tools.hwconfig.editor.pinAssignment;

import com.zalsania.netx.tools.hwconfig.model.pinning.PinSharingOption;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drag and drop of pin sharing options inside the editor. The options stay in this singleton while
 * they are dragged; only a marker goes through the native transfer, and the drop gets the stored
 * options back as its data.
 */
public class OptionTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "com.zalsania.netx.tools.hwconfig.options";
	/**
	 * The type is registered with SWT once, when the class loads.
	 */
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final OptionTransfer INSTANCE = new OptionTransfer();

	/**
	 * Empty until setOptions is called; the set is kept as given, not copied.
	 */
	private Set<PinSharingOption> options = Collections.emptySet();

	private OptionTransfer() {
	}

	public static OptionTransfer getInstance() {
		return INSTANCE;
	}

	public Set<PinSharingOption> getOptions() {
		return options;
	}

	public void setOptions(Set<PinSharingOption> options) {
		this.options = options;
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		// The object is ignored; only the type name bytes travel as a marker.
		super.javaToNative(TYPE_NAME.getBytes(), transferData);
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		// Any drop that carries the marker gets the stored set, so setOptions must be called
		// before the drag starts.
		return super.nativeToJava(transferData) != null ? options : null;
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}
}
