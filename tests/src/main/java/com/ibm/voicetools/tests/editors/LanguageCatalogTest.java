/*
 * Exercises the language catalog both through its preference page and through its static API.
 * setDefault opens the preference dialog without blocking, walks the catalog tree with find down
 * to the named DTD, fires the selection and Set Default events, and presses OK; the test then
 * reads the default back from LanguageCatalog. The second test adds a user version and DTD, saves,
 * clears the matching entry from WTP's XML catalog and reloads, expecting the public id to resolve
 * to the DTD's file again. VXML is the content type id shared with the other editor tests.
 */
package com.ibm.voicetools.tests.editors;

import com.ibm.voicetools.tests.ide.Ui;

import static org.junit.Assert.assertEquals;

import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.registry.LanguageVersion;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.wst.xml.core.internal.XMLCorePlugin;
import org.eclipse.wst.xml.core.internal.catalog.provisional.ICatalog;
import org.eclipse.wst.xml.core.internal.catalog.provisional.ICatalogEntry;
import org.junit.Test;

/** Window > Preferences > Voice Toolkit > Language Catalog: the default DTD of a language is set there and kept. */
public class LanguageCatalogTest {
	static final String VXML = "com.ibm.voicetools.model.vxml.vxmlsource";

	@Test
	public void setDefaultMakesTheSelectedDTDTheLanguagesDefault() throws Exception {
		// 2.0 and then 2.1 are set so that each change is seen; the test ends with 2.1 as the
		// default, the DTD named in the doctype that the new-file wizard test expects.
		setDefault("VoiceXML 2.0");
		assertEquals("-//W3C//DTD VOICEXML 2.0//EN", LanguageCatalog.getDefaultDTDForContentType(VXML).getKey());
		// Reloading rereads the saved user catalog, so the repeated assert checks that the default
		// was stored, not only held in memory.
		LanguageCatalog.reloadUserCatalog();
		assertEquals("-//W3C//DTD VOICEXML 2.0//EN", LanguageCatalog.getDefaultDTDForContentType(VXML).getKey());
		setDefault("VoiceXML 2.1");
		assertEquals("-//W3C//DTD VOICEXML 2.1//EN", LanguageCatalog.getDefaultDTDForContentType(VXML).getKey());
	}

	@Test
	public void aUserDTDIsInTheXMLCatalogAfterARestart() throws Exception {
		String key = "-//TESTS//DTD MY VOICEXML//EN";
		// The file stays empty; only its URI matters, as the location the catalog entry must
		// resolve to.
		File file = File.createTempFile("my-vxml", ".dtd");
		// New Version and New DTD on the user's VoiceXML entry of the Language Catalog page
		LanguageVersion version = new LanguageVersion("2.1 mine", "");
		version.setUserDefined(true);
		LanguageCatalog.findLanguageForContentTypeId(VXML, true).addVersion(version);
		LanguageDTD dtd = new LanguageDTD(key, file.toURI().toString(), null);
		dtd.setUserDefined(true);
		version.addDTD(dtd);
		// Saving comes before the XML catalog is cleared, so the reload below has the new entry to
		// read back.
		LanguageCatalog.saveCatalog();
		// a new run: WTP's XML catalog has none of the last run's entries, the toolkit reads its catalog file
		ICatalog catalog = XMLCorePlugin.getDefault().getDefaultXMLCatalog();
		// With every entry for this key removed, the resolve below can succeed only if
		// reloadUserCatalog registers the entry again from the saved file.
		for (ICatalogEntry entry : catalog.getCatalogEntries())
			if (key.equals(entry.getKey()))
				catalog.removeCatalogElement(entry);
		LanguageCatalog.reloadUserCatalog();
		try {
			assertEquals(file.toURI().toString(), catalog.resolvePublic(key, null));
		} finally {
			// The cleanup removes the DTD first and then its version, found through getVersion,
			// and saves again, so the catalog file no longer holds this test's entries even when
			// the assert fails.
			LanguageDTD saved = LanguageCatalog.findLanguageDTDWithKey(key);
			saved.remove();
			saved.getVersion().remove();
			LanguageCatalog.saveCatalog();
		}
	}

	/** Selects the plug-in DTD of this name in the page's tree, presses Set Default and OK. */
	static void setDefault(String dtdName) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"com.ibm.voicetools.editor.preferences.ui.LanguageCatalogPreferencePage", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Tree tree = null;
		// The page's tree is recognised by having exactly two top-level items; if several trees
		// match, the last one wins.
		for (Tree t : Ui.all(dialog.getShell(), Tree.class))
			if (t.getItemCount() == 2)
				tree = t;
		// The DTD is searched for only under the second top-level item.
		TreeItem dtd = find(tree, tree.getItems()[1], dtdName);
		tree.setSelection(dtd);
		// In SWT, setSelection fires no event, so a Selection event carrying the item is sent by
		// hand for the page's listener to see.
		Event select = new Event();
		select.item = dtd;
		tree.notifyListeners(SWT.Selection, select);
		for (Button b : Ui.all(dialog.getShell(), Button.class))
			if ("Set Default".equals(b.getText()))
				b.notifyListeners(SWT.Selection, new Event());
		Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
	}

	/**
	 * Depth-first search: it returns the first item whose data is a LanguageDTD with this name,
	 * checking an item before its children, or null when the subtree has none.
	 */
	static TreeItem find(Tree tree, TreeItem item, String dtdName) {
		if (item.getData() instanceof LanguageDTD && dtdName.equals(((LanguageDTD) item.getData()).getName()))
			return item;
		// setExpanded fires no SWT.Expand event, so the Expand event is sent by hand first; any
		// Expand listener that fills in children runs before getItems is read.
		Event expand = new Event();
		expand.item = item;
		tree.notifyListeners(SWT.Expand, expand);
		item.setExpanded(true);
		for (TreeItem child : item.getItems()) {
			TreeItem found = find(tree, child, dtdName);
			if (found != null)
				return found;
		}
		return null;
	}
}
