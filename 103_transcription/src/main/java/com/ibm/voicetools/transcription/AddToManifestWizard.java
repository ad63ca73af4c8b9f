package com.ibm.voicetools.transcription;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard for adding entries to a manifest.
 */

public class AddToManifestWizard extends Wizard {

	protected IWizardPage firstPage = null;

	protected IWorkbench workbench;
	protected IStructuredSelection selection;

	// grammar or audio manifest types
	public static final int GRAMMAR_MANIFEST = 0;
	public static final int AUDIO_MANIFEST = 1;
	private int targetManifestType = GRAMMAR_MANIFEST;
	
	private ArrayList newManifestItems = new ArrayList();

	private boolean fCanFinish = false;
	/**
	 * Constructor for Wizard
	 */
	public AddToManifestWizard(int type) {
		super();

		// Only the type page is added with addPage and later pages come from getNextPage, so Back
		// and Next must be forced to show.
		setForcePreviousAndNextButtons(true);

		setNeedsProgressMonitor(true);
		
		// Save the type of manifest this wizard should create. The type will determine
		// extensions of accepted file types etc.
		targetManifestType = type;
	}
	
	/**
	 * The type page is added only when init stored no selection; with a selection no page is added
	 * here.
	 */
	public void addPages() {
		super.addPages();

		if (selection == null) {
			firstPage = getSelectNewEntryTypePage();
			addPage(firstPage);
		}
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Both arguments must be non-null, otherwise the fields keep their previous values.
		if (workbench != null && selection != null) {
			this.workbench = workbench;
			this.selection = selection;
		}

		initializeDefaultPageImageDescriptor();

		// Set the window title
		setWindowTitle(TranscriptionPlugin.getResourceString("AddToManifestWizard.titlebar"));
	}
	
	public void initializeDefaultPageImageDescriptor() {
		
		try {
			ImageDescriptor desc = ImageDescriptor.createFromFile(AddToManifestWizard.class, "images/AudioWizard.gif");
			setDefaultPageImageDescriptor(desc);
		} catch (Exception e) {
			// On failure the pages simply have no default image.
			e.printStackTrace();
		}		
	}
	
	/**
	 * Walks the chain from the starting page through getNextPage until null and keeps every
	 * IManifestContributor. The list is appended to and never cleared here.
	 */
	public boolean performFinish() {
		
		IWizardPage page = getStartingPage();
		
		// Get all the items the user wanted to add to the manifest
		while (page != null) {
			if (page instanceof IManifestContributor)
				newManifestItems.add((IManifestContributor)page);
			
			page = page.getNextPage();
		}
		
		// The entries are added to the manifest by the caller. 
		return true;
	}
	
	public IWizardPage getSelectNewEntryTypePage() {
		return new AddNewEntryTypePage("AddNewEntryTypePage", this, null);
	}

	public int getTargetManifestType() {
		return targetManifestType;
	}
	
	// Returns the entries supplied by the user and their source types, 
	// so that the caller can do the actual addition to the manifest. 
	public ArrayList getNewManifestItems() {
		return newManifestItems;
	}
	
	public boolean canFinish() {
		
		if (!super.canFinish())
			return false;
		
		// Finish is only enabled once the page after the starting page is complete
		IWizardPage page = getStartingPage();
		// Only the page right after the starting page is checked, not any later page.
		if (page.getNextPage().isPageComplete())
			return true;
		else 
			return false;
	}
	
	protected void setCanFinish(boolean flag) {
		this.fCanFinish = flag;
	}
}
