/*
 * Represents a TTS voice by locale, name, age and gender, and converts it to and from the
 * "locale/name/age/gender" string kept in preferences, using comma-joined lists for several
 * voices. Equality and hashing use the name only. Any parsed value named "Default" maps back to
 * the shared DEFAULT instance, so isDefault can compare by identity.
 */
package com.ibm.voicetools.engines.mrcp;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Preferences;

public class TTSVoice {
	public static final TTSVoice DEFAULT = new TTSVoice("_", "Default", "_", "_");
	private String name;
	private String age;
	private String gender;
	private String locale;
	
	public TTSVoice(String locale, String name, String age, String gender) {
		this.locale = locale;
		this.name = name;
		this.age = age;
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public String getGender() {
		return gender;
	}

	public String getLocale() {
		return locale;
	}

	public String getName() {
		return name;
	}

	/**
	 * Two voices with the same name but a different locale, age or gender count as equal.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (obj instanceof TTSVoice) {
			return ((TTSVoice)obj).name.equals(name);
		}
		return false;
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		if (isDefault()) {
			return name;
		}

		// Age and gender are shown through the resource keys "age." plus age and "gender." plus
		// gender, which fall back to the raw key text.
		String ageStr = MRCPEnginesPlugin.getResourceString("age." + age);
		String genderStr = MRCPEnginesPlugin.getResourceString("gender." + gender);

		StringBuffer buf = new StringBuffer(name);
		buf.append(" ( "); //$NON-NLS-1$
		buf.append(ageStr).append(" ").append(genderStr); //$NON-NLS-1$
		buf.append(" )"); //$NON-NLS-1$
		return buf.toString();
	}

	public boolean isDefault() {
		if (this == DEFAULT) {
			return true;
		}
		return false;
	}

	public void store(Preferences prefs, String name) {
		prefs.setValue(name, getPreferenceValue());
	}

	public String getPreferenceValue() {
		StringBuffer buf = new StringBuffer();
		buf.append(locale).append("/").append(name).append("/"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append(age).append("/").append(gender); //$NON-NLS-1$
		return buf.toString();
	}

	public static TTSVoice parseFromPreference(String pref) {
		StringTokenizer stok = new StringTokenizer(pref, "/"); //$NON-NLS-1$
		// Exactly four non-empty parts are needed; StringTokenizer skips empty parts, so "a//c/d"
		// has three and gives null.
		if (stok.countTokens() != 4) {
			return null;
		}
		String locale = stok.nextToken();
		String name = stok.nextToken();
		if (name.equals(DEFAULT.name)) {
			return DEFAULT;
		}
		String age = stok.nextToken();
		String gender = stok.nextToken();
		return new TTSVoice(locale, name, age, gender);
	}

	public static TTSVoice[] parseFromPreferenceList(String pref) {
		ArrayList list = new ArrayList();
		// Values that fail to parse are skipped, so the array can be shorter than the number of
		// commas plus one.
		StringTokenizer stok = new StringTokenizer(pref, ","); //$NON-NLS-1$
		while (stok.hasMoreTokens()) {
			TTSVoice voice = parseFromPreference(stok.nextToken());
			if (voice != null) {
				list.add(voice);
			}
		}
		return (TTSVoice[])list.toArray(new TTSVoice[0]);
	}
}
