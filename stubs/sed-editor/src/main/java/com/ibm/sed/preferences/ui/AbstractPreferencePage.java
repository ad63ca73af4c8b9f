/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.preferences.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the editors' preference pages: WTP's page helpers (groups, labels, fields, load and store
 * of the values); the values are kept in the page's own preference store.
 */
public abstract class AbstractPreferencePage extends org.eclipse.wst.sse.ui.internal.preferences.ui.AbstractPreferencePage {
	protected Combo createDropDownBox(Composite parent) {
		return super.createDropDownBox(parent);
	}

	public IPreferenceStore getPreferenceStore() {
		return super.getPreferenceStore();
	}
}
