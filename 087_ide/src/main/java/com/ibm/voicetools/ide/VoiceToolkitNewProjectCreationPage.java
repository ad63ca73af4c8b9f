/*
 * Customizes the standard new-project wizard page: after the base page builds its controls, it
 * appends an empty label, sets the page image from an icon file located relative to this class,
 * and attaches a help context id.
 */
package com.ibm.voicetools.ide;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.help.WorkbenchHelp;

public class VoiceToolkitNewProjectCreationPage
	extends WizardNewProjectCreationPage {

	public static final String VOICETOOLKIT_PROJECT_CREATE =
		"com.ibm.voicetools.ide.doc.voice_toolkit_project_create";

	/**
	 * Creates a new project creation wizard page.
	 * 
	 * @param name the name of this page
	 */
	public VoiceToolkitNewProjectCreationPage(String name) {
		super(name);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// Valid only after super.createControl, which creates the composite that getControl
		// returns.
		Composite composite = (Composite) getControl();

		GridData gridData = (GridData) composite.getLayoutData();

		Label blank = new Label(composite, SWT.NONE);

		// The class is loaded by name only while projectPageClass is null, and createFromFile
		// resolves the icon path against that class.
		setImageDescriptor(ImageDescriptor.createFromFile(projectPageClass == null ? (projectPageClass = loadClass("com.ibm.voicetools.ide.VoiceToolkitNewProjectCreationPage")) : projectPageClass, "icons/newprj_wiz.gif"));

		WorkbenchHelp.setHelp(composite, VOICETOOLKIT_PROJECT_CREATE);
	}
	// Cached class used to locate the wizard image
	static Class projectPageClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The checked lookup failure becomes an unchecked error, so the image setup needs no
			// try block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
