package com.zalsania.netx.cdt.shared.controls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.expressions.Expression;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ActiveShellExpression;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * A custom text box to display and edit binary data. The getValue() method returns the contents
 * of the decoded text, i.e. 0x42 is returned if the user entered "42" into the text field. The size
 * of the data modified can be fixed or flexible, meaning that deleting a byte removes it from the array
 * or sets it to zero. It also has data binding support.
 *
 */
public class HexTextField extends Composite
{
	/**
	 * Data-binding converter from the displayed hex text to the bound byte array; a null text is
	 * passed on as null.
	 */
	private class StringToByteArrayConverter extends Converter<String, byte[]>
	{
		public StringToByteArrayConverter()
		{
			super(String.class, byte[].class);
		}

		@Override
		public byte[] convert(String fromObject)
		{
			if (fromObject == null)
				return null;

			// The result always has byteData.length entries, so text with fewer bytes is padded
			// with zeros at the end.
			return stringToByteArray(fromObject);
		}
	}

	/**
	 * Data-binding converter from the bound byte array to the displayed hex text. It also replaces
	 * the editor's internal state, so a model update resizes the field's data.
	 */
	private class ByteArrayToStringConverter extends Converter<byte[], String>
	{
		public ByteArrayToStringConverter()
		{
			super(byte[].class, String.class);
		}

		@Override
		public String convert(byte[] fromObject)
		{
			if (fromObject == null)
				return null;

			// The array is copied so later edits in the field never write into the caller's array.
			byteData = Arrays.copyOf(fromObject, fromObject.length);
			visibleDataLength = byteData.length;
			// Keeps the nibble cursor inside the new data. For example, with 3 bytes the cursor
			// may be at most 6, the position after the last nibble.
			nibblePosition = Math.min(byteData.length * 2, nibblePosition);

			return byteArrayToString(fromObject);
		}
	}

	private final List<IHandlerActivation> handlerActivations = new ArrayList<>();
	private final StyledText field;
	private final IObservableValue<byte[]> value;
	private final int bytesPerLine;
	private final int charactersPerLine;
	private final TextViewer textViewer;
	private final TextViewerUndoManager undoManager;
	private final Clipboard cb;
	/**
	 * Each byte is shown as two hex characters followed by a separator, so byte i starts at text
	 * column 3 * i within its line.
	 */
	private byte[] byteData; // byte array containing the data 
	private int visibleDataLength; // Relative to the byte array, where at this point does the data end
	/**
	 * Cursor position counted in nibbles (half bytes) from the start of byteData. Even values are
	 * the high nibble of a byte, odd values the low nibble.
	 */
	private int nibblePosition;
	/**
	 * When true, the data length never changes: deleting zeroes bytes and typing overwrites them.
	 * When false, deleting shifts later bytes left and typing inserts.
	 */
	private boolean fixedMode = true;

	/**
	 * Constructor. Based on the input values creates the text box and displays it.
	 *
	 * @param parent Parent container
	 * @param textFieldStyle Style for the TextViewer
	 * @param byteSize Size of the data
	 * @param bytesPerLine How many bytes are shown in a line
	 */
	public HexTextField(Composite parent, int textFieldStyle, int byteSize, int bytesPerLine)
	{
		this(parent, SWT.BORDER, textFieldStyle, byteSize, bytesPerLine);
	}
	
	public HexTextField(Composite parent, int compositeStyle, int textFieldStyle, int byteSize, int bytesPerLine)
	{
		super(parent, compositeStyle);

		setLayout(GridLayoutFactory.fillDefaults().create());
		setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		setBackgroundMode(SWT.INHERIT_FORCE);

		byteData = new byte[byteSize];
		visibleDataLength = byteData.length;
		this.bytesPerLine = bytesPerLine;
		cb = new Clipboard(getDisplay());

		textViewer = new TextViewer(this, textFieldStyle);
		textViewer.setDocument(new Document());

		// The undo history holds two entries per byte, enough for one entry per typed nibble.
		undoManager = new TextViewerUndoManager(byteSize * 2);
		field = textViewer.getTextWidget();
		field.setFont(JFaceResources.getTextFont());

		// Each byte takes two hex digits plus one separator. For example, 8 bytes per line gives
		// 24 characters.
		charactersPerLine = bytesPerLine * 3;
		// The trailing separator is not shown. For example, 4 bytes gives "00 11 22 33", which is
		// 11 characters.
		int textLimit = byteSize * 3 - 1;
		// For example, 16 bytes at 8 per line: ceil(47 / 24) = 2 lines of height.
		int numberOfLines = (int)Math.ceil((float)textLimit / (float)charactersPerLine);

		field.setTextLimit(textLimit);

		int widthHint = computeFieldWidthHint(charactersPerLine);
		int heightHint = field.getLineHeight() * numberOfLines;

		field.setLayoutData(GridDataFactory.fillDefaults()
				.hint(widthHint, heightHint)
				.grab(true, true).create());
		field.setMargins(4, 1, 4, 1);

		field.setMenu(new Menu(field));
		// The menu is rebuilt each time it opens, so each item's enabled state matches the
		// selection and undo state at that moment.
		field.addMenuDetectListener(e -> {
			if (field.getMenu() == null)
				return;

			// Remove old items so they don't duplicate
			for (MenuItem menuItem : field.getMenu().getItems())
				menuItem.dispose();

			fillContextMenu();
		});

		value = new WritableValue<>();

		DataBindingContext dbc = new DataBindingContext();
		UpdateValueStrategy<String, byte[]> targetToModelStrategy = new UpdateValueStrategy<>();
		targetToModelStrategy.setConverter(new StringToByteArrayConverter());

		UpdateValueStrategy<byte[], String> modelToTargetStrategy = new UpdateValueStrategy<>();
		modelToTargetStrategy.setConverter(new ByteArrayToStringConverter());

		// The field's text and the observable value are kept in sync in both directions through
		// the converters above.
		dbc.bindValue(WidgetProperties.text(SWT.Modify).observe(field), value, targetToModelStrategy, modelToTargetStrategy);

		// Activate the hotkeys for Edit items if the widget has focus
		IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
		// Edit command handlers are only active while this shell is the active shell.
		Expression expression = new ActiveShellExpression(getShell());

		field.addVerifyKeyListener(this::verifyKey);
		field.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				// The undo manager is connected on first focus only; connectUndoManager skips it
				// once one is set.
				connectUndoManager();
				initializeHandlers(handlerService, expression);
			}

			@Override
			public void focusLost(FocusEvent event)
			{
				// Clears the selection so stale highlighted ranges are not used by later edit
				// commands.
				field.setSelection(0);
				handlerService.deactivateHandlers(handlerActivations);
			}
		});

		field.addTraverseListener(event -> {
			// Allows Tab to move focus away from the field instead of being consumed by the text
			// widget.
			if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS)
				event.doit = true;
		});

		// The clipboard is owned by this control and must be disposed with it. The handlers are
		// deactivated so they do not outlive the widget.
		field.addDisposeListener(e -> {
			cb.dispose();
			handlerService.deactivateHandlers(handlerActivations);
		});
	}

	public StyledText getStyledTextWidget()
	{
		return field;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		field.setEnabled(enabled);
		field.setForeground(getDisplay().getSystemColor(enabled ? SWT.COLOR_LIST_FOREGROUND : SWT.COLOR_WIDGET_NORMAL_SHADOW));
		field.setBackground(getDisplay().getSystemColor(enabled ? SWT.COLOR_LIST_BACKGROUND : SWT.COLOR_WIDGET_BACKGROUND));
		setBackground(getDisplay().getSystemColor(enabled ? SWT.COLOR_LIST_BACKGROUND : SWT.COLOR_WIDGET_BACKGROUND));
	}

	public void setFixedModeEnabled(boolean enable)
	{
		fixedMode = enable;
	}

	/**
	 * Returns an observable value to use with data bindings
	 *
	 * @return Observable value containing the user input.
	 */
	public IObservableValue<byte[]> getObservableValue()
	{
		return value;
	}

	/**
	 * Gets the decoded data
	 *
	 * @return Byte array containing the decoded data
	 */
	public byte[] getValue()
	{
		// Only the visible part is returned. In flexible mode, byteData may hold stale bytes past
		// visibleDataLength.
		return Arrays.copyOf(byteData, visibleDataLength);
	}

	/**
	 * Sets the raw data displayed in the editor. If the array supplied is smaller than
	 * the number of bytes the editor allows the displayed data will be as big as the supplied array.
	 *
	 * @param array Raw data
	 */
	public void setValue(byte[] array)
	{
		// The editor's size becomes the length of the supplied array, whatever byteSize was given
		// to the constructor. A null array throws.
		byteData = Arrays.copyOf(array, array.length);
		visibleDataLength = byteData.length;
		nibblePosition = Math.min(byteData.length * 2, nibblePosition);
		formatTextField();
	}

	/**
	 * Width is the average character width times the character count, so it is an estimate for a
	 * fixed-width font.
	 */
	private int computeFieldWidthHint(int textLimit)
	{
		GC gc = new GC(field);
		int averageCharacterWidth = (int)gc.getFontMetrics().getAverageCharacterWidth();
		int widthHint = averageCharacterWidth * textLimit;
		gc.dispose();
		return widthHint;
	}

	/**
	 * Filters the pressed keys. Only accepts hex characters and editor shortcuts.
	 *
	 * @param e Event
	 */
	private void verifyKey(VerifyEvent e)
	{
		// The nibble position is recomputed from the caret on every key, so mouse clicks that move
		// the caret are taken into account.
		int caretByteRelativePosition = getCaretByteRelativePosition(field.getCaretOffset());
		int bytePosition = caretPositionToBytePosition(field.getCaretOffset());
		nibblePosition = bytePosition * 2 + caretByteRelativePosition;

		// Copy does not return, so e.doit is then set to false and the widget's own copy is
		// suppressed.
		if (isKeyCombination(e, SWT.CTRL, 'c') || isKeyCombination(e, SWT.CTRL, SWT.INSERT))
			handleCopy();
		else if (e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT)
		{
			handleArrows(e.keyCode, e.stateMask);
			// Left and right are handled here, so the widget's own caret movement is suppressed.
			e.doit = false;
			return;
		}
		else if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN
				|| e.keyCode == SWT.HOME || e.keyCode == SWT.END)
			return;

		// All other keys are consumed. Any edit is applied to byteData and the text is regenerated
		// by formatTextField.
		e.doit = false;

		if (!field.getEditable())
			return;

		if ((e.character >= '0' && e.character <= '9') ||
				(e.character >= 'A' && e.character <= 'F') ||
				(e.character >= 'a' && e.character <= 'f'))
		{
			// Reaches here only with a 0-9, A-F or a-f character, so charToNibble never returns
			// -1.
			handleHexCharacters(e.character, caretByteRelativePosition, bytePosition);
		}
		else if (e.character == SWT.BS)
		{
			handleBackspace(caretByteRelativePosition, bytePosition);
		}
		else if (e.character == SWT.DEL)
		{
			handleDelete();
		}
		else if (isKeyCombination(e, SWT.CTRL, 'x'))
		{
			handleCut();
		}
		else if (isKeyCombination(e, SWT.CTRL, 'v') || isKeyCombination(e, SWT.SHIFT, SWT.INSERT))
		{
			handlePaste();
		}
	}

	/**
	 * Handles a hex character press
	 *
	 * @param character Valid hex character 0-F
	 * @param caretByteRelativePosition Caret position relative to the byte
	 */
	private void handleHexCharacters(char character, int caretByteRelativePosition, int bytePosition)
	{
		// Typing over a selection first places the caret at the selection start. In flexible mode
		// the selected bytes are also removed first.
		if (field.isTextSelected())
		{
			Point selection = field.getSelection();
			int startPosition = caretPositionToBytePosition(selection.x);

			if (!fixedMode)
			{
				// The +1 makes a selection that ends on the last digit of a byte include that
				// byte.
				int endPosition = caretPositionToBytePosition(selection.y + 1);
				// If only one character is selected the end position == start position
				if (startPosition == endPosition)
					endPosition++;
				System.arraycopy(byteData, endPosition, byteData, startPosition, byteData.length - endPosition);
				visibleDataLength = Math.max(visibleDataLength - (endPosition - startPosition), 0);
			}

			field.setCaretOffset(selection.x);
			nibblePosition = caretPositionToNibblePosition(field.getCaretOffset());
			caretByteRelativePosition = getCaretByteRelativePosition(field.getCaretOffset());
			bytePosition = startPosition;
		}

		if (fixedMode)
		{
			if (bytePosition < byteData.length)
			{
				// Position 0 is the high nibble and position 1 the low nibble. Position 2 is the
				// separator, so the digit goes into the high nibble of the next byte.
				if (caretByteRelativePosition == 0)
				{
					// Keeps the low nibble and replaces the high nibble. For example, 0x3C with
					// 'A' typed becomes 0xAC.
					byteData[bytePosition] &= 0x0F;
					byteData[bytePosition] |= (charToNibble(character) << 4);
				}
				else if (caretByteRelativePosition == 1)
				{
					byteData[bytePosition] &= 0xF0;
					byteData[bytePosition] |= charToNibble(character);
				}
				else if (caretByteRelativePosition == 2 && (bytePosition + 1) < byteData.length)
				{
					byteData[bytePosition + 1] &= 0x0F;
					byteData[bytePosition + 1] |= (charToNibble(character) << 4);
				}
			}
		}
		else
		{
			if (caretByteRelativePosition == 0)
			{
				// Flexible mode inserts a new byte whose high nibble is the typed digit. For
				// example, typing '7' inserts 0x70.
				insertByte(bytePosition, (byte)(charToNibble(character) << 4));
			}
			else if (caretByteRelativePosition == 1)
			{
				byteData[bytePosition] &= 0xF0;
				byteData[bytePosition] |= charToNibble(character);
			}
			else if (caretByteRelativePosition == 2)
			{
				insertByte(bytePosition + 1, (byte)(charToNibble(character) << 4));
			}
		}

		// Moves past the typed nibble, but never beyond the end of the data.
		nibblePosition = Math.min(nibblePosition + 1, byteData.length * 2);
		formatTextField();
	}

	/**
	 * Handles a backspace key press
	 *
	 * @param caretByteRelativePosition Caret position relative to the byte
	 * @param bytePosition Index of the current byte
	 */
	private void handleBackspace(int caretByteRelativePosition, int bytePosition)
	{
		if (field.isTextSelected())
		{
			Point selection = field.getSelection();
			int startPosition = caretPositionToBytePosition(selection.x);
			// The end byte is exclusive; the +1 rounds a selection that ends inside a byte up to
			// include it.
			int endPosition = caretPositionToBytePosition(selection.y + 1);
			// If only one character is selected the end position == start position
			if (startPosition == endPosition)
				endPosition++;
			if (fixedMode)
			{
				int deleteLength = (endPosition - startPosition);
				// Fixed mode zeroes the selected bytes instead of removing them, so the length
				// stays the same.
				System.arraycopy(new byte[deleteLength], 0, byteData, startPosition, deleteLength);
			}
			else
			{
				System.arraycopy(byteData, endPosition, byteData, startPosition, byteData.length - endPosition);
				visibleDataLength = Math.max(visibleDataLength - (endPosition - startPosition), 0);
			}
			field.setCaretOffset(selection.x);
			nibblePosition = caretPositionToNibblePosition(field.getCaretOffset());
		}
		else if (caretByteRelativePosition == 0 && nibblePosition > 0)
		{
			// The caret is at the start of a byte, so the byte before it is removed or zeroed. For
			// example, nibble 4 removes byte 1.
			deleteByte(Math.max(nibblePosition / 2 - 1, 0));
			nibblePosition -= 2;
		}
		else if (caretByteRelativePosition == 1 && nibblePosition > 0)
		{
			// The caret is after the high nibble, so only that nibble is cleared.
			byteData[bytePosition] &= 0x0F;
			nibblePosition--;
		}
		else
		{
			// Here the caret is on a separator or at nibble 0.
			if (fixedMode)
				byteData[bytePosition] &= 0xF0;
			else
				deleteByte(nibblePosition / 2);

			nibblePosition--;
		}

		formatTextField();
	}

	/**
	 * Handles a delete key press
	 */
	private void handleDelete()
	{
		// Delete behaves like backspace for a selection. Without a selection it removes or zeroes
		// the byte under the caret.
		if (field.isTextSelected())
		{
			Point selection = field.getSelection();
			int startPosition = caretPositionToBytePosition(selection.x);
			int endPosition = caretPositionToBytePosition(selection.y + 1);
			// If only one character is selected the end position == start position
			if (startPosition == endPosition)
				endPosition++;
			if (fixedMode)
			{
				int deleteLength = (endPosition - startPosition);
				System.arraycopy(new byte[deleteLength], 0, byteData, startPosition, deleteLength);
			}
			else
			{
				System.arraycopy(byteData, endPosition, byteData, startPosition, byteData.length - endPosition);
				visibleDataLength = Math.max(visibleDataLength - (endPosition - startPosition), 0);
			}
			field.setCaretOffset(selection.x);
			nibblePosition = caretPositionToNibblePosition(field.getCaretOffset());
		}
		else
			deleteByte(nibblePosition / 2);

		formatTextField();
	}

	/**
	 * Handles the undo operation
	 */
	private void handleUndo()
	{
		if (undoManager.undoable())
		{
			undoManager.undo();
			// The undone text is parsed back into bytes and re-rendered, so byteData follows the
			// undo history.
			setValue(stringToByteArray(field.getText()));
			// Fires Modify by hand so the data binding sees the restored value.
			field.notifyListeners(SWT.Modify, new Event());
		}
	}

	/**
	 * Handles the redo operation
	 */
	private void handleRedo()
	{
		if (undoManager.redoable())
		{
			undoManager.redo();
			setValue(stringToByteArray(field.getText()));
			field.notifyListeners(SWT.Modify, new Event());
		}
	}

	/**
	 * Operation for ctrl-x and the context menu "Cut"
	 */
	private void handleCut()
	{
		TextTransfer textTransfer = TextTransfer.getInstance();
		Point selection = field.getSelection();
		int startPosition = caretPositionToBytePosition(selection.x);
		int endPosition = caretPositionToBytePosition(selection.y + 1);

		// If only one character is selected the end position == start position
		if (startPosition == endPosition)
			endPosition++;
		// A single-character selection still cuts one whole byte.
		byte[] buffer = new byte[endPosition - startPosition];
		System.arraycopy(byteData, startPosition, buffer, 0, endPosition - startPosition);
		String toCopy = byteArrayToString(buffer);

		cb.setContents(new Object[]{toCopy}, new TextTransfer[]{textTransfer});

		if (fixedMode)
		{
			int cutLength = buffer.length;
			// In fixed mode the cut bytes are zeroed rather than removed.
			System.arraycopy(new byte[cutLength], 0, byteData, startPosition, cutLength);
		}
		else
		{
			System.arraycopy(byteData, endPosition, byteData, startPosition, byteData.length - endPosition);
			visibleDataLength = Math.max(visibleDataLength - (endPosition - startPosition), 0);
		}
		nibblePosition = caretPositionToNibblePosition(field.getCaretOffset());
		formatTextField();
	}

	/**
	 * Operation for ctrl-c and the context menu "Copy"
	 */
	private void handleCopy()
	{
		TextTransfer textTransfer = TextTransfer.getInstance();
		Point selection = field.getSelection();
		int startPosition = caretPositionToBytePosition(selection.x);
		int endPosition = caretPositionToBytePosition(selection.y + 1);

		// No copy is made when the selection covers no whole byte, for example a caret with no
		// selection.
		byte[] buffer = new byte[endPosition - startPosition];
		if(buffer.length != 0)
		{
			System.arraycopy(byteData, startPosition, buffer, 0, endPosition - startPosition);
			String toCopy = byteArrayToString(buffer);
			cb.setContents(new Object[]{toCopy}, new TextTransfer[]{textTransfer});
		}
	}

	/**
	 * Operation for ctrl-v, shift-Insert and the context menu "Paste"
	 */
	private void handlePaste()
	{
		if (!canPaste())
		{
			return;
		}
		TextTransfer textTransfer = TextTransfer.getInstance();
		String clipboardData = (String)cb.getContents(textTransfer);

		if (byteData == null || clipboardData == null)
			return;
		// Without a selection, data is pasted at the byte under the nibble cursor.
		int startPosition = nibblePosition / 2;
		if (field.isTextSelected())
		{
			Point selection = field.getSelection();
			startPosition = caretPositionToBytePosition(selection.x);
		}
		// Clipboard text is read as hex digit pairs; whitespace is ignored and pairs that do not
		// parse are dropped.
		byte[] insertedData = formatString(clipboardData);

		if (!fixedMode)
		{
			// Flexible mode shifts existing bytes right to make room. Bytes pushed past the fixed
			// array size are lost.
			System.arraycopy(byteData, startPosition, byteData, Math.min(startPosition + insertedData.length, byteData.length),
					Math.max(byteData.length - (startPosition + insertedData.length), 0));
			visibleDataLength = Math.min(visibleDataLength + insertedData.length, byteData.length);
		}

		// Pasted data is cut off at the end of the array; the array never grows.
		System.arraycopy(insertedData, 0, byteData, startPosition, Math.min(insertedData.length, byteData.length - startPosition));
		int caretOffset = nibblePositionToCaretPosition((startPosition + insertedData.length) * 2);
		field.setCaretOffset(caretOffset);
		nibblePosition = caretPositionToNibblePosition(field.getCaretOffset());
		formatTextField();
	}

	/**
	 * Handles arrow movement. This method is needed because StyledText does not handle
	 * gaps in the text when moving the caret. If the caret reaches the space between bytes
	 * it would get stuck. This method makes the movement work as expected
	 *
	 * @param keyCode Key that was pressed
	 * @param stateMask State of modifier keys
	 */
	private void handleArrows(int keyCode, int stateMask)
	{
		int increment;
		int selectionStartPosition;
		int selectionEndPosition;
		Point selection = field.getSelection();
		selectionStartPosition = selection.x;
		selectionEndPosition = selection.y;

		// Keeps track of where the caret was before moving
		int currentPosition = field.getCaretOffset();
		if (keyCode == SWT.ARROW_RIGHT)
		{
			// The caret is assumed to have moved one step already, then is skipped forward past
			// any separator columns (relative position 2). At most 5 steps are taken.
			int caretPosition = currentPosition + 1;
			increment = 0;
			while (getCaretByteRelativePosition(caretPosition + increment) >= 2 && increment < 5)
				increment++;

			field.setCaretOffset(caretPosition + increment);
			// The nibble cursor is clamped to the end of the visible data.
			if (nibblePosition < visibleDataLength * 2)
				nibblePosition++;

		}
		else
		{
			int caretPosition = currentPosition - 1;
			increment = 0;
			while (getCaretByteRelativePosition(caretPosition - increment) >= 2 && increment < 5)
				increment++;

			field.setCaretOffset(caretPosition - increment);
			if (nibblePosition > 0)
				nibblePosition--;
		}

		// With Shift, the selection is extended from its anchor: the end that was not at the old
		// caret.
		if (stateMask == SWT.SHIFT || stateMask == (SWT.SHIFT | SWT.CTRL))
		{
			if (keyCode == SWT.ARROW_RIGHT)
			{
				if (currentPosition + 1 == selectionStartPosition)
					field.setSelection(selectionEndPosition, field.getCaretOffset());
				else
					field.setSelection(selectionStartPosition, field.getCaretOffset());
			}
			else
			{
				if (currentPosition == selectionEndPosition)
					field.setSelection(selectionStartPosition, field.getCaretOffset());
				else
					field.setSelection(selectionEndPosition, field.getCaretOffset());
			}
		}
	}

	/**
	 * Inserts at position and shifts the rest right by one; the last byte of the array falls off.
	 */
	private void insertByte(int position, byte value)
	{
		// Positions outside the array are ignored so no data is shifted past its end
		if (position < byteData.length)
		{
			System.arraycopy(byteData, position, byteData, position + 1, byteData.length - position - 1);
			byteData[position] = value;
			visibleDataLength = Math.min(visibleDataLength + 1, byteData.length);
		}
	}

	/**
	 * Positions past the end are ignored. position == length is a no-op copy that still shrinks
	 * visibleDataLength by one.
	 */
	private void deleteByte(int position)
	{
		if (position > byteData.length)
			return;

		if (!fixedMode)
		{
			int sourcePosition = 0;
			int copyLength = 0;
			if (position < byteData.length)
			{
				sourcePosition = position + 1;
				copyLength = byteData.length - position - 1;
			}
			else if (position == byteData.length)
			{
				sourcePosition = position;
				copyLength = byteData.length - position;
			}
			System.arraycopy(byteData, sourcePosition, byteData, position, copyLength);
			visibleDataLength = Math.max(0, visibleDataLength - 1);
		}
		else
		{
			if (position < byteData.length)
				byteData[position] = 0;
		}
	}

	private int nibblePositionToCaretPosition(int nibblePosition)
	{
		int bytePosition = nibblePosition / 2;
		int line = bytePosition / bytesPerLine;
		int byteLinePosition = bytePosition % bytesPerLine;
		// For example, with 8 bytes per line, nibble 21 is byte 10, line 1, column 2, giving caret
		// 24 + 6 + 1 = 31.
		int caretPosition = line * charactersPerLine + byteLinePosition * 3 + byteLinePosition / bytesPerLine * 2;
		caretPosition += nibblePosition % 2;

		// If the caret position exceeds the number of characters set it at the last position
		int textLength = field.getText().length();
		// The caret is clamped to the text length, because the trailing separator of the last byte
		// is not in the text.
		if (caretPosition > textLength)
			caretPosition = textLength;

		return caretPosition;
	}

	private int caretPositionToBytePosition(int caretPosition)
	{
		int line = caretPosition / charactersPerLine;
		int caretLinePosition = caretPosition % charactersPerLine;

		// For example, with 24 characters per line, caret 31 is line 1, column 7, giving byte 8 +
		// 2 = 10.
		return line * bytesPerLine + caretLinePosition / 3;
	}

	private int caretPositionToNibblePosition(int caretPosition)
	{
		int caretByteRelativePosition = getCaretByteRelativePosition(caretPosition);
		int bytePosition = caretPositionToBytePosition(caretPosition);

		return bytePosition * 2 + caretByteRelativePosition;
	}

	/**
	 * Returns 0 on the high digit, 1 on the low digit and 2 on the separator after a byte.
	 */
	private int getCaretByteRelativePosition(int caretPosition)
	{
		int caretLinePosition = caretPosition % charactersPerLine;
		int characterLinePosition = caretLinePosition % charactersPerLine;
		return characterLinePosition % 3;
	}

	/**
	 * Positions the caret according to nibblePosition. Used by formatTextField.
	 */
	private void positionCaret()
	{
		int caretPosition;
		// Nibble positions outside 0 to 2 * visibleDataLength place the caret at the end of the
		// data.
		if (nibblePosition <= visibleDataLength * 2 && nibblePosition >= 0)
			caretPosition = nibblePositionToCaretPosition(nibblePosition);
		else // Otherwise adjust the caret to the maximum available position
			caretPosition = nibblePositionToCaretPosition(visibleDataLength * 2);

		field.setCaretOffset(caretPosition);
	}

	/**
	 * Formats a hex string removing whitespace and all invalid characters.
	 *
	 * @param string String to be formatted
	 * @return Byte array containing the decoded data
	 */
	private static byte[] formatString(String string)
	{
		// All whitespace is removed, so "0A 1B" and "0A1B" both give two bytes.
		String trimmedData = string.replaceAll("\\s", "");

		int stringLength = trimmedData.length();
		// An odd digit count gets one more result slot, because the last single digit is parsed on
		// its own. For example, "ABC" gives 0xAB and 0x0C.
		if (stringLength % 2 != 0)
			stringLength++;

		byte[] tempResult = new byte[stringLength / 2];
		char[] characters = trimmedData.toCharArray();
		int byteCount = 0;

		for (int i = 0; i < characters.length; i += 2)
		{
			StringBuilder builder = new StringBuilder();
			builder.append(characters[i]);
			if (i + 1 < characters.length)
				builder.append(characters[i + 1]);

			try
			{
				// A pair that does not parse, for example "G1", is skipped, so the result can be
				// shorter than the number of pairs.
				tempResult[byteCount] = (byte)Integer.parseUnsignedInt(builder.toString(), 16);
				byteCount++;
			}
			catch (NumberFormatException ignored)
			{

			}
		}

		// The array is trimmed to the number of pairs that parsed.
		byte[] trimmedResult = new byte[byteCount];
		System.arraycopy(tempResult, 0, trimmedResult, 0, byteCount);

		return trimmedResult;
	}

	/**
	 * Formats the editor according to the contents of byteData
	 */
	private void formatTextField()
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < visibleDataLength; i++)
		{
			byte b = byteData[i];
			builder.append(nibbleToChar(b >> 4));
			builder.append(nibbleToChar(b));
			builder.append(' ');
		}
		// Drops the trailing separator so the text fits the limit set in the constructor.
		String text = builder.toString().trim();
		// The text is only set when it changes, so no Modify event or undo step is created when
		// nothing differs.
		if (!field.getText().equals(text))
			field.setText(text);
		positionCaret();
	}

	/**
	 * Converts a byte array to a hex string
	 *
	 * @param value Raw data
	 * @return A formated string
	 */
	private String byteArrayToString(byte[] value)
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < value.length; i++)
		{
			byte b = value[i];
			builder.append(nibbleToChar(b >> 4));
			builder.append(nibbleToChar(b));
			builder.append(' ');
		}
		return builder.toString().trim();
	}

	private byte[] stringToByteArray(String value)
	{
		// Splits on single whitespace characters, so runs of spaces give empty tokens. Those are
		// skipped and their slots stay zero.
		String[] values = value.split("\\s");
		byte[] byteValues = new byte[byteData.length];
		for (int i = 0; i < values.length; i++)
		{
			if (!values[i].isEmpty())
				byteValues[i] = Integer.valueOf(values[i], 16).byteValue();
		}
		return byteValues;
	}

	/**
	 * Converts a valid character 0-F, case insensitive, to its numerical value
	 *
	 * @param character Valid hex character 0-F
	 * @return Numerical value 0-15; -1 if the parameter is not a valid hex character
	 */
	private static int charToNibble(char character)
	{
		if (character >= '0' && character <= '9')
			return character - '0';
		else if (character >= 'A' && character <= 'F')
			return 10 + character - 'A';
		else if (character >= 'a' && character <= 'f')
			return 10 + character - 'a';
		else
			return -1;
	}

	/**
	 * Converts a number to its hex character value. Only uses the lower nibble
	 *
	 * @param nibble Number to be converted 0-15
	 * @return Hex character 0-F
	 */
	private static char nibbleToChar(int nibble)
	{
		// Only the low 4 bits are used, so sign-extended shifts such as (byte)0xF0 >> 4 still give
		// 'F'.
		nibble &= 0x0F;
		if (nibble < 10)
			return (char)('0' + nibble);
		else
			return (char)('A' + nibble - 10);
	}

	/**
	 * Checks if the key pressed matches a key combination supplied as a parameter. For example
	 * isKeyCombination(e, SWT.CTRL, 'z') would return true if only the ctrl + z was pressed.
	 * Returns false if any other key or modifier was pressed.
	 *
	 * @param keyEvent The event key received
	 * @param modifier Values accepted SWT.CTRL and SWT.SHIFT
	 * @param key Any key accepted by keyEvent.keyCode
	 */
	private static boolean isKeyCombination(KeyEvent keyEvent, int modifier, int key)
	{
		// The modifier must match exactly. For example, Ctrl+Shift+C does not count as Ctrl+C.
		if (keyEvent.stateMask == modifier && keyEvent.keyCode == key)
			return true;
		return false;
	}

	/**
	 * Checks if the clipboard contains something pasteable
	 */
	private boolean canPaste()
	{
		return Arrays.stream(cb.getAvailableTypes())
				.anyMatch(t -> TextTransfer.getInstance().isSupportedType(t));
	}

	private void connectUndoManager()
	{
		if (textViewer.getUndoManager() == null)
		{
			textViewer.setUndoManager(undoManager);
			undoManager.connect(textViewer);
		}
	}

	private void initializeHandlers(IHandlerService handlerService, Expression expression)
	{
		// Activations from earlier focus are deactivated on focus loss, so the list is cleared
		// before new ones are added.
		handlerActivations.clear();
		handlerActivations.add(handlerService.activateHandler(ActionFactory.UNDO.getCommandId(), new AbstractHandler()
		{
			@Override
			public Object execute(ExecutionEvent event) throws ExecutionException
			{
				handleUndo();
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				if (field.getEditable() && undoManager.undoable())
					return true;
				return false;
			}

		}, expression));
		handlerActivations.add(handlerService.activateHandler(ActionFactory.REDO.getCommandId(), new AbstractHandler()
		{
			@Override
			public Object execute(ExecutionEvent event) throws ExecutionException
			{
				handleRedo();
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				if (field.getEditable() && undoManager.redoable())
					return true;
				return false;
			}

		}, expression));
		handlerActivations.add(handlerService.activateHandler(ActionFactory.CUT.getCommandId(), new AbstractHandler()
		{
			@Override
			public Object execute(ExecutionEvent event) throws ExecutionException
			{
				handleCut();
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				if (field.getEditable() && field.isTextSelected())
					return true;
				return false;
			}

		}, expression));
		handlerActivations.add(handlerService.activateHandler(ActionFactory.COPY.getCommandId(), new AbstractHandler()
		{
			@Override
			public Object execute(ExecutionEvent event) throws ExecutionException
			{
				handleCopy();
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				return field.isTextSelected();
			}

		}, expression));
		handlerActivations.add(handlerService.activateHandler(ActionFactory.PASTE.getCommandId(), new AbstractHandler()
		{
			@Override
			public Object execute(ExecutionEvent event) throws ExecutionException
			{
				handlePaste();
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				if (field.getEditable() && canPaste())
					return true;
				return false;
			}

		}, expression));
		handlerActivations.add(handlerService.activateHandler(ActionFactory.DELETE.getCommandId(), new AbstractHandler()
		{
			@Override
			public Object execute(ExecutionEvent event) throws ExecutionException
			{
				handleDelete();
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				if (field.getEditable() && field.isTextSelected())
					return true;
				return false;
			}

		}, expression));
	}

	private void fillContextMenu()
	{
		// Undo
		MenuItem UndoMenuItem = new MenuItem(field.getMenu(), 0);
		UndoMenuItem.setText("Undo");
		UndoMenuItem.setEnabled(field.getEditable() && undoManager.undoable());
		UndoMenuItem.addListener(SWT.Selection, e ->
		{
			handleUndo();
		});

		//Redo
		MenuItem RedoMenuItem = new MenuItem(field.getMenu(), 0);
		RedoMenuItem.setText("Redo");
		RedoMenuItem.setEnabled(field.getEditable() && undoManager.redoable());
		RedoMenuItem.addListener(SWT.Selection, e ->
		{
			handleRedo();
		});

		//Seperator
		new MenuItem(field.getMenu(), SWT.SEPARATOR);

		// Cut
		MenuItem CutMenuItem = new MenuItem(field.getMenu(), 0);
		CutMenuItem.setText("Cut");
		CutMenuItem.setEnabled(field.getEditable() && field.isTextSelected());
		CutMenuItem.addListener(SWT.Selection, e ->
		{
			handleCut();
		});

		// Copy
		MenuItem CopyMenuItem = new MenuItem(field.getMenu(), 0);
		CopyMenuItem.setText("Copy");
		CopyMenuItem.setEnabled(field.isTextSelected());
		CopyMenuItem.addListener(SWT.Selection, e ->
		{
			handleCopy();
		});

		// Paste
		MenuItem PasteMenuItem = new MenuItem(field.getMenu(), 0);
		PasteMenuItem.setText("Paste");
		PasteMenuItem.setEnabled(field.getEditable() && canPaste());
		PasteMenuItem.addListener(SWT.Selection, e ->
		{
			handlePaste();
		});

		// Delete
		MenuItem DeleteMenuItem = new MenuItem(field.getMenu(), 0);
		DeleteMenuItem.setText("Delete");
		DeleteMenuItem.setEnabled(field.getEditable() && field.isTextSelected());
		DeleteMenuItem.addListener(SWT.Selection, e ->
		{
			handleDelete();
		});

		// Seperator
		new MenuItem(field.getMenu(), SWT.SEPARATOR);

		// Select All
		MenuItem SelectAllMenuItem = new MenuItem(field.getMenu(), 0);
		SelectAllMenuItem.setText("Select All");
		// Select All is disabled once the whole text is already selected.
		SelectAllMenuItem.setEnabled(field.getSelectionCount() != field.getText().length());
		SelectAllMenuItem.addListener(SWT.Selection, e ->
		{
			field.selectAll();
		});
	}
}
