/*
 * Builds a syntax color preference page around a single StyledTextColorPicker. The subclass
 * configures the picker, and the color manager supplies the settings node that the picker edits.
 * Restore Defaults swaps in a node built from the default preferences, and OK asks the manager to
 * save for the plug-in.
 */
package com.ibm.voicetools.ide.utilities.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base preference page for syntax colors: a StyledTextColorPicker over the colors of a color
 * manager, stored in the plug-in's preference store on OK.
 */
public abstract class AbstractColorPage extends PreferencePage implements IWorkbenchPreferencePage {

	protected StyledTextColorPicker picker;

	/**
	 * This helper and createGroup are for subclasses: each makes a plain composite or a group with
	 * the given number of columns, filling the available space both ways.
	 */
	protected Composite createComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout(numColumns, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		return composite;
	}

	protected Composite createGroup(Composite parent, int numColumns) {
		Group group = new Group(parent, SWT.NULL);
		group.setLayout(new GridLayout(numColumns, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		return group;
	}

	protected Control createContents(Composite parent) {
		picker = new StyledTextColorPicker(parent, SWT.NULL);
		picker.setLayoutData(new GridData(GridData.FILL_BOTH));
		// setupPicker must run first: getRootElement is given the picker's style list, and
		// setColorsNode and setText redraw the sample, which needs the parser and the context
		// style map.
		setupPicker(picker);
		picker.setColorsNode(getColorManager().getRootElement(getPluginInstance(), picker.getStyleList()));
		picker.setText(getSampleText());
		return picker;
	}

	public void init(IWorkbench workbench) {
	}

	protected void performDefaults() {
		AbstractColorManager manager = getColorManager();
		// From here on the picker edits a node built from the manager's default preferences; the
		// page itself saves only in performOk.
		picker.setColorsNode(manager.getRootElement(manager.createDefaultPreferences()));
		super.performDefaults();
	}

	public boolean performOk() {
		getColorManager().save(getPluginInstance());
		return super.performOk();
	}

	public abstract String getSampleText();

	/**
	 * Gives the picker its parser, context style map, descriptions and style list.
	 */
	protected abstract void setupPicker(StyledTextColorPicker picker);

	protected abstract AbstractColorManager getColorManager();

	protected abstract AbstractUIPlugin getPluginInstance();
}
