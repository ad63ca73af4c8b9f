/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.preferences.ui;

import com.ibm.sed.preferences.PreferenceManager;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the syntax color pages: a color picker over a sample text. The colors are the "color"
 * elements (name, foreground, background, bold) of the page's color manager; the picker edits a
 * copy, which OK writes back into those elements.
 */
public abstract class AbstractColorPage extends PreferencePage implements IWorkbenchPreferencePage {
	protected StyledTextColorPicker fPicker;
	private final PreferenceStore styles = new PreferenceStore();

	protected abstract PreferenceManager getColorManager();

	public abstract String getSampleText();

	protected abstract void setupPicker(StyledTextColorPicker picker);

	public void init(IWorkbench workbench) {
	}

	protected Composite createComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		return composite;
	}

	protected Control createContents(Composite parent) {
		fPicker = new StyledTextColorPicker(parent, SWT.NULL);
		fPicker.setLayoutData(new GridData(GridData.FILL_BOTH));
		loadStyles(getColorManager().getRootElement());
		fPicker.setPreferenceStore(styles);
		setupPicker(fPicker);
		fPicker.setText(getSampleText());
		return fPicker;
	}

	public StyledTextColorPicker getPicker() {
		return fPicker;
	}

	private void loadStyles(Node colors) {
		NodeList children = colors == null ? null : colors.getChildNodes();
		for (int i = 0; children != null && i < children.getLength(); i++) {
			if (children.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element color = (Element) children.item(i);
			String[] style = {color.getAttribute("foreground"), color.getAttribute("background"), String.valueOf("true".equals(color.getAttribute("bold")))};
			styles.setValue(color.getAttribute("name"), ColorHelper.packStylePreferences(style));
		}
	}

	public boolean performOk() {
		Element colors = getColorManager().getRootElement();
		String[] names = styles.preferenceNames();
		for (int i = 0; i < names.length; i++) {
			String[] style = ColorHelper.unpackStylePreferences(styles.getString(names[i]));
			Element color = (Element) getColorManager().getNode(colors, names[i]);
			if (color == null) {
				color = colors.getOwnerDocument().createElement("color");
				color.setAttribute("name", names[i]);
				colors.appendChild(color);
			}
			setOrRemove(color, "foreground", style.length > 0 ? style[0] : null);
			setOrRemove(color, "background", style.length > 1 ? style[1] : null);
			setOrRemove(color, "bold", style.length > 2 ? style[2] : null);
		}
		return true;
	}

	private static void setOrRemove(Element element, String attribute, String value) {
		if (value == null || value.length() == 0 || "null".equals(value))
			element.removeAttribute(attribute);
		else
			element.setAttribute(attribute, value);
	}

	protected void performDefaults() {
		loadStyles(getColorManager().createDefaultPreferences().getDocumentElement());
		fPicker.refresh();
		super.performDefaults();
	}
}
