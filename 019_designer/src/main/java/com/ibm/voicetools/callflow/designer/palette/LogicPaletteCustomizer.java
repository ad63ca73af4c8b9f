/*
 * Supplies the property pages for the GEF palette customizer, with a drawer page for drawer
 * entries and a plain entry page for all others. Both pages reject any name that contains an
 * asterisk by showing ERROR_MESSAGE in their page container, and hand only names without one to
 * the default name handling.
 */
package com.ibm.voicetools.callflow.designer.palette;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteCustomizer;
import org.eclipse.gef.ui.palette.customize.DefaultEntryPage;
import org.eclipse.gef.ui.palette.customize.DrawerEntryPage;
import org.eclipse.gef.ui.palette.customize.EntryPage;

public class LogicPaletteCustomizer extends PaletteCustomizer {

	/**
	 * Read once from the resource handler when the class loads, and shared by both pages.
	 */
	static protected final String ERROR_MESSAGE = CallFlowResourceHandler.getString("PaletteCustomizer.InvalidCharMessage");

	/**
	 * @see org.eclipse.gef.ui.palette.PaletteCustomizer#getPropertiesPage(org.eclipse.gef.palette.PaletteEntry)
	 */
	public EntryPage getPropertiesPage(PaletteEntry entry) {
		// Any entry whose type is not the drawer constant, tool entries included, gets the plain
		// entry page.
		if (entry.getType().equals(PaletteDrawer.PALETTE_TYPE_DRAWER))
			return new LogicDrawerEntryPage();
		else
			return new LogicEntryPage();
	}

	/**
	 * @see org.eclipse.gef.ui.palette.PaletteCustomizer#save()
	 */
	public void save() {
	}

	/**
	 * @see org.eclipse.gef.ui.palette.PaletteCustomizer#revertToSaved()
	 */
	public void revertToSaved() {
	}

	private class LogicEntryPage extends DefaultEntryPage {
		protected void handleNameChanged(String value) {
			// A name with '*' anywhere in it is not passed to super, so the default handling never
			// sees it.
			if (value.indexOf('*') >= 0) {
				getPageContainer().showProblem(ERROR_MESSAGE);
			} else {
				super.handleNameChanged(value);
				// Cleared only after super has handled the name, so a corrected name removes the
				// message left by an earlier rejected one.
				getPageContainer().clearProblem();
			}
		}
	}

	private class LogicDrawerEntryPage extends DrawerEntryPage {
		protected void handleNameChanged(String value) {
			// Same rule as the plain entry page, applied to drawer names.
			if (value.indexOf('*') >= 0) {
				getPageContainer().showProblem(ERROR_MESSAGE);
			} else {
				super.handleNameChanged(value);
				getPageContainer().clearProblem();
			}
		}
	}

}
