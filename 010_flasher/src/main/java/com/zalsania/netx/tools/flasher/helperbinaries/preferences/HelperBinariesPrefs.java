/*
 * Reads and writes the list of helper-binaries collections as one string in the flash plugin's
 * preference store. Each entry is written as its location, chip-type value and name joined by '*'
 * and ended by '|'. Parsing splits that same string back into HelperBinaries objects.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.preferences;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.helperbinaries.model.ChipType;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This class is used to get and set helper binaries locations in the
 * preferences
 */
public class HelperBinariesPrefs {
	public static final String PREF_KEY_HELPER_BINARIES = "HELPER_BINARIES"; //$NON-NLS-1$

	/**
	 * A backslash is placed before each delimiter so split treats '|' and '*' as literal
	 * characters rather than regex operators.
	 */
	private static final String ESCAPE_REGEX = "\\"; //$NON-NLS-1$
	private static final String PREF_DELIMITER = "|"; //$NON-NLS-1$
	private static final String VALUE_DELIMITER = "*"; //$NON-NLS-1$

	private final IPreferenceStore prefStore;

	public HelperBinariesPrefs() {
		this.prefStore = FlashPlugin.getDefault().getPreferenceStore();
	}

	public IPreferenceStore getPreferenceStore() {
		return this.prefStore;
	}

	public HelperBinaries[] getHelperBinaries() {
		final String preference = this.prefStore.getString(PREF_KEY_HELPER_BINARIES);
		return getHelperBinaries(preference);
	}

	public HelperBinaries[] getHelperBinaries(final String preference) {
		// An empty string, such as an unset preference or one written from an empty array, yields
		// an empty array.
		if (preference.isEmpty()) {
			return new HelperBinaries[0];
		}

		// Each entry is written with a trailing '|', and split drops the trailing empty piece. For
		// example, 'a*b*c|d*e|' gives two entries; the second is named '--' because it has only
		// two fields.
		final String[] results = preference.split(ESCAPE_REGEX + PREF_DELIMITER);
		final HelperBinaries[] allHelperBinaries = new HelperBinaries[results.length];

		for (int i = 0; i < results.length; i++) {
			final String[] values = results[i].split(ESCAPE_REGEX + VALUE_DELIMITER);

			final String location = values[0];
			final ChipType chipType = ChipType.getByValue(values[1]);
			final String name = values.length == 3 ? values[2] : "--"; //$NON-NLS-1$

			final HelperBinaries helperBinaries = new HelperBinaries(name, location, chipType);
			allHelperBinaries[i] = helperBinaries;
		}

		return allHelperBinaries;
	}

	public void setHelperBinaries(final HelperBinaries[] helperBinaries) {
		final StringBuilder builder = new StringBuilder();
		for (final HelperBinaries hb : helperBinaries) {
			// Wrapped in File so the stored path is the File's normalized form of the location.
			builder.append(new File(hb.getLocation()));
			builder.append(VALUE_DELIMITER);
			builder.append(hb.getChipType().getValue());
			builder.append(VALUE_DELIMITER);
			builder.append(hb.getName());
			builder.append(PREF_DELIMITER);
		}
		this.prefStore.setValue(PREF_KEY_HELPER_BINARIES, builder.toString());
	}
}
