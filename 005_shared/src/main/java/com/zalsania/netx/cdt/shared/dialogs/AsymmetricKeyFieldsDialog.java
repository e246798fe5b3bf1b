/*
 * Resizable dialog that lists a key's numeric components by name on the left and shows the
 * selected component's value on the right. getKeyFields turns the key into an ordered name-to-text
 * map, choosing entries by the key's concrete type, and the list's selection listener looks values
 * up in that map. The first entry is selected and its value shown as soon as the dialog area is
 * built.
 */
package com.zalsania.netx.cdt.shared.dialogs;

import com.zalsania.netx.cdt.shared.crypto.AsymmetricKey;
import com.zalsania.netx.cdt.shared.crypto.ECKey;
import com.zalsania.netx.cdt.shared.crypto.ECPrivateKey;
import com.zalsania.netx.cdt.shared.crypto.ECPublicKey;
import com.zalsania.netx.cdt.shared.crypto.RSAPrivateKey;
import com.zalsania.netx.cdt.shared.crypto.RSAPublicKey;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AsymmetricKeyFieldsDialog extends Dialog {

	private final String title;
	private final AsymmetricKey key;

	public AsymmetricKeyFieldsDialog(Shell parentShell, String dialogTitle, AsymmetricKey key) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.title = dialogTitle;
		this.key = key;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
		newShell.setMinimumSize(500, 400);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		container.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(10, 10).extendedMargins(0, 0, 10, 0)
				.create());

		Label fieldsLabel = new Label(container, SWT.NONE);
		fieldsLabel.setText("Fields:");

		Label fieldValueLabel = new Label(container, SWT.NONE);
		fieldValueLabel.setText("Field Value:");

		// The list grabs only vertical space, so the value box on the right takes the extra width.
		List fieldsList = new List(container, SWT.V_SCROLL | SWT.BORDER);
		fieldsList.setFont(JFaceResources.getTextFont());
		fieldsList.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());
		Map<String, String> fields = getKeyFields(key);
		// Items come from the map's keys in insertion order, so list indices follow the order in
		// which getKeyFields added them.
		fieldsList.setItems(fields.keySet().toArray(new String[fields.size()]));

		// READ_ONLY with WRAP lets long hex values wrap inside the box without being editable.
		Text fieldValueText = new Text(container,
				SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY | SWT.BORDER);
		fieldValueText.setFont(JFaceResources.getTextFont());
		fieldValueText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		fieldValueText.setLayoutData(GridDataFactory.fillDefaults().hint(DPIUtil.scale(300), DPIUtil.scale(300))
				.grab(true, true).create());
		fieldsList.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The index is read from the list rather than from the event, so the bare
				// synthetic event sent below works too.
				int selectedIndex = fieldsList.getSelectionIndex();
				String selectedItem = fieldsList.getItem(selectedIndex);
				fieldValueText.setText(fields.get(selectedItem));
			}
		});

		// select does not send a selection event, so one is fired by hand to fill the value box
		// for the first field.
		fieldsList.select(0);
		fieldsList.notifyListeners(SWT.Selection, new Event());

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	/**
	 * Builds entries through instanceof checks. RSA public keys give the modulus and exponent, RSA
	 * private keys give eight components, and EC keys give their point values followed by the
	 * curve parameters; any other key type yields an empty map. LinkedHashMap keeps insertion
	 * order, which becomes the on-screen order.
	 */
	private static Map<String, String> getKeyFields(AsymmetricKey key) {
		java.util.Map<String, String> fields = new LinkedHashMap<>();
		if (key instanceof RSAPublicKey) {
			RSAPublicKey publicKey = (RSAPublicKey) key;
			fields.put("Modulus", hex(publicKey.getModulus()));
			fields.put("Public Exponent", hex(publicKey.getExponent()));
		} else if (key instanceof RSAPrivateKey) {
			RSAPrivateKey privateKey = (RSAPrivateKey) key;
			fields.put("Modulus", hex(privateKey.getModulus()));
			fields.put("Public Exponent", hex(privateKey.getPublicExponent()));
			fields.put("Private Exponent", hex(privateKey.getPrivateExponent()));
			fields.put("Prime P", hex(privateKey.getP()));
			fields.put("Prime Q", hex(privateKey.getQ()));
			fields.put("Exponent P", hex(privateKey.getExponentP()));
			fields.put("Exponent Q", hex(privateKey.getExponentQ()));
			fields.put("Coefficient", hex(privateKey.getCoefficient()));
		} else if (key instanceof ECKey) {
			if (key instanceof ECPublicKey) {
				ECPublicKey ecPublicKey = (ECPublicKey) key;
				fields.put("Public key Q(x)", hex(ecPublicKey.getQX()));
				fields.put("Public key Q(y)", hex(ecPublicKey.getQY()));
			} else if (key instanceof ECPrivateKey) {
				ECPrivateKey ecPrivateKey = (ECPrivateKey) key;
				fields.put("Private key D", hex(ecPrivateKey.getD()));
				fields.put("Public key Q(x)", hex(ecPrivateKey.getQX()));
				fields.put("Public key Q(y)", hex(ecPrivateKey.getQY()));
			}
			// The curve parameters follow the subtype-specific entries for every EC key.
			ECKey ecKey = (ECKey) key;
			fields.put("Prime P", hex(ecKey.getP()));
			fields.put("Coefficient A", hex(ecKey.getA()));
			fields.put("Coefficient B", hex(ecKey.getB()));
			fields.put("Base point G(x)", hex(ecKey.getGX()));
			fields.put("Base point G(y)", hex(ecKey.getGY()));
			fields.put("Order N", hex(ecKey.getN()));
			fields.put("Cofactor H", hex(ecKey.getH()));
			String curveName = ecKey.getCurveName();
			// The name is added only when it is present and non-empty, so unnamed curves show just
			// their numeric parameters.
			if (curveName != null && !curveName.isEmpty()) {
				fields.put("Curve name", curveName);
			}
		}
		return fields;
	}

	/**
	 * Uppercase hex with no prefix or leading zeros: 255 gives "FF" and 65537 gives "10001". A
	 * negative value keeps its minus sign.
	 */
	private static String hex(BigInteger value) {
		return value.toString(16).toUpperCase();
	}
}
