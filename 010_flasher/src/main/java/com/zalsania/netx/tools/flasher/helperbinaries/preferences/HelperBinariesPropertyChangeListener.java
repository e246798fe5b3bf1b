package com.zalsania.netx.tools.flasher.helperbinaries.preferences;

import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Keeps a caller's list in step with the helper binaries preference. It mutates the list passed
 * in, adding, removing and renaming entries on each change event.
 */
public class HelperBinariesPropertyChangeListener implements IPropertyChangeListener {

	private final HelperBinariesPrefs helperBinariesPrefs = new HelperBinariesPrefs();
	private final List<HelperBinaries> helperBinaries;

	/**
	 * @param helperBinaries
	 *            the base helper binaries. All additions and removals in
	 *            corresponding propertyChange events will be reflected in this
	 *            parameter. In other words, this list is mutated in events caused by
	 *            this preference.
	 */
	public HelperBinariesPropertyChangeListener(final List<HelperBinaries> helperBinaries) {
		super();
		this.helperBinaries = helperBinaries;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent e) {
		// Events for other preference keys are ignored.
		if (!e.getProperty().equals(HelperBinariesPrefs.PREF_KEY_HELPER_BINARIES)) {
			return;
		}

		final List<HelperBinaries> oldHelperBinaries = Arrays
				.asList(this.helperBinariesPrefs.getHelperBinaries((String) e.getOldValue()));
		final List<HelperBinaries> newHelperBinaries = Arrays
				.asList(this.helperBinariesPrefs.getHelperBinaries((String) e.getNewValue()));

		//remove old items no longer found in the preference
		this.helperBinaries.removeAll(oldHelperBinaries.stream().filter(
				oldHelper -> !newHelperBinaries.contains(oldHelper)).collect(Collectors.toList()));

		//add new items found in the preference but not in the binaries list
		this.helperBinaries.addAll(newHelperBinaries.stream().filter(
				newHelper -> !oldHelperBinaries.contains(newHelper)).collect(Collectors.toList()));

		//finally change the names of items found in both lists
		newHelperBinaries.forEach(newHelper -> {
			final int index = this.helperBinaries.indexOf(newHelper);
			//helperBinaries *should* contain all the new items after the above two lines have executed
			if (index >= 0) {
				this.helperBinaries.get(index).setName(newHelper.getName());
			}
		});
	}

}
