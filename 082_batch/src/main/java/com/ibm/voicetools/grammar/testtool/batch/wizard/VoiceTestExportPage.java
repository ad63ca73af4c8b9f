/*
 * Export page that pairs the inherited resource selection with a destination field for the
 * VoiceTest script path. The text field and Browse button both send their events to handleEvent,
 * which rechecks page completion after every change; validateDestinationGroup passes only for a
 * non-blank path. The wizard reads the chosen path and resources through getDestination and
 * getSelectedResources.
 */
package com.ibm.voicetools.grammar.testtool.batch.wizard;

import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardExportResourcesPage;

public class VoiceTestExportPage extends WizardExportResourcesPage {

	private Text destination;
	private Button browse;

	protected VoiceTestExportPage(String name, IStructuredSelection selection) {
		super(name, selection);
	}
	
	/**
	 * The VoiceTest script file to write; its command file is written beside it.
	 */
	protected void createDestinationGroup(Composite parent) {
		Composite group = new Composite(parent, SWT.NONE);
		// Three columns hold the label, text and button in one row; the text grabs the spare
		// width.
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(group, SWT.NONE).setText(MRCPTestToolPlugin.getResourceString("VoiceTestExportPage.destination"));
		destination = new Text(group, SWT.BORDER);
		destination.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		destination.addListener(SWT.Modify, this);
		browse = new Button(group, SWT.PUSH);
		browse.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.browse"));
		browse.addListener(SWT.Selection, this);
	}

	/**
	 * Browse... chooses the script file; every change checks the page again.
	 */
	public void handleEvent(Event event) {
		if (event.widget == browse) {
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			dialog.setFilterExtensions(new String[] { "*.sh" }); //$NON-NLS-1$
			String path = dialog.open();
			// Setting the text fires a Modify event, which re-enters handleEvent and updates
			// completion again.
			if (path != null)
				destination.setText(path);
		}
		updatePageCompletion();
	}

	protected boolean validateDestinationGroup() {
		// Whitespace alone counts as empty because getDestination trims.
		return getDestination().length() > 0;
	}

	public String getDestination() {
		return destination.getText().trim();
	}

	/**
	 * Overridden with public access so VoiceTestExportWiz can read the checked resources.
	 */
	public java.util.List getSelectedResources() {
		return super.getSelectedResources();
	}
}
