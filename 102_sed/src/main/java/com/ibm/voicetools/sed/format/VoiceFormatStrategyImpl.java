/*
 * Holds the formatting options (indent, line width, and the blank-line and split flags) in static
 * fields that every instance shares, and hands them out through a lazily created singleton.
 * updateOptions loads the options from a preference store. It runs when the singleton is first
 * created, when the store or its use flag changes, on init, and when a formatting preference
 * changes through propertyChange. The setters write to the same static fields, so their values
 * apply to all callers until the next reload replaces them.
 */
package com.ibm.voicetools.sed.format;

import com.ibm.sed.adapters.format.FormatStrategy;
import com.ibm.sed.preferences.CommonPreferencesPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Format strategy whose options are read from a preference store.
 */
public class VoiceFormatStrategyImpl implements FormatStrategy, IPropertyChangeListener {
	private static final String copyright = "(c) Copyright Example Corp 2001."; //$NON-NLS-1$

	protected static FormatStrategy instance = null;

	protected static IPreferenceStore fPreferenceStore = null;

	/**
	 * When this is false, updateOptions leaves the current values in place, so values written by
	 * the setters remain.
	 */
	protected static boolean fUsePreferenceStore = true;

	protected static String fIndent = new String();

	protected static int fLineWidth;

	protected static boolean fClearAllBlankLines;

	protected static boolean fSplitLines;

	protected static boolean fSplitMultiAttrs;

	protected final static String SPACE = " "; //$NON-NLS-1$

	protected final static String TAB = "\t"; //$NON-NLS-1$

	public static FormatStrategy getInstance() {
		if (instance == null) {
			instance = new VoiceFormatStrategyImpl();
			// Loads the options right after creation. If no store is set yet, the fields keep
			// their defaults: an empty indent, a width of zero and false flags.
			updateOptions();
		}
		return instance;
	}

	protected static IPreferenceStore getPreferenceStore() {
		return fPreferenceStore;
	}

	public static void setPreferenceStore(IPreferenceStore preferenceStore) {
		fPreferenceStore = preferenceStore;
		// Passing null leaves the existing option values in place, because updateOptions then
		// skips loading.
		updateOptions();
	}

	public static void setUsePreferenceStore(boolean bool) {
		fUsePreferenceStore = bool;
		updateOptions();
	}

	public static void updateOptions() {
		if (fPreferenceStore != null && fUsePreferenceStore) {
			if (fPreferenceStore
					.getBoolean("indentUsingTabs")) { //$NON-NLS-1$
				fIndent = TAB;
			}
			else {
				// Builds the indent from tabWidth spaces. A width of 4 gives four spaces, and a
				// width of zero or less gives an empty string.
				int spaces = fPreferenceStore
						.getInt("tabWidth"); //$NON-NLS-1$
				fIndent = new String();
				for (int i = 0; i < spaces; i++)
					fIndent += SPACE;
			}
			fLineWidth = fPreferenceStore
					.getInt("lineWidth"); //$NON-NLS-1$
			fClearAllBlankLines = fPreferenceStore
					.getBoolean("clearAllBlankLines"); //$NON-NLS-1$
			fSplitLines = fPreferenceStore
					.getBoolean("splitLines"); //$NON-NLS-1$
			fSplitMultiAttrs = fPreferenceStore
					.getBoolean("splitMultiAttrs"); //$NON-NLS-1$
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String key = event.getProperty();
		// Only formatting keys cause a reload; other preference changes leave the options
		// unchanged.
		if (CommonPreferencesPlugin.isFormattingPreference(key)) {
			updateOptions();
		}
	}

	public String getIndent() {
		return fIndent;
	}

	public int getLineWidth() {
		return fLineWidth;
	}

	public boolean getClearAllBlankLines() {
		return fClearAllBlankLines;
	}

	public boolean getSplitLines() {
		return fSplitLines;
	}

	public boolean getSplitMultiAttrs() {
		return fSplitMultiAttrs;
	}

	public void setIndent(String indent) {
		fIndent = indent;
	}

	public void setLineWidth(int width) {
		fLineWidth = width;
	}

	public void setClearAllBlankLines(boolean bool) {
		fClearAllBlankLines = bool;
	}

	public void setSplitLines(boolean bool) {
		fSplitLines = bool;
	}

	public void setSplitMultiAttrs(boolean bool) {
		fSplitMultiAttrs = bool;
	}

	public static void init() {
		updateOptions();
	}

	/**
	 * The options from here on are fixed: their getters return constants and their setters store
	 * nothing.
	 */
	public boolean getCompressSpaces() {
		return false;
	}

	public boolean getEachAttrOnNewLine() {
		return false;
	}

	public boolean getIndentAttr() {
		return false;
	}

	public String getLineDelimiter() {
		return null;
	}

	public void setCompressSpaces(boolean compress) {
	}

	public void setEachAttrOnNewLine(boolean eachOnNewLine) {
	}

	public void setIndentAttr(boolean indentAttr) {
	}

	public void setLineDelimiter(String lineDelimiter) {
	}
}
