package com.ibm.voicetools.ide.utilities.preferences;

/**
 * Told by AbstractColorManager.save when the color preferences have been stored.
 */
public interface IPreferenceChangeListener {

	public void preferencesChanged();

}
