package com.ibm.voicetools.grammar.testtool.batch.addwizard;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTestDocument;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.batch.tabitems.GrammarTableContentProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.w3c.dom.Node;

/**
 * Grammar test wizard object used to add a new entry to the 
 * grammar test XML document.  The value entry pages use the 
 * AddNewEntryTypePage object.
 * 
 * @see com.ibm.voicetools.grammar.testtool.batch.addwizard.AddNewEntryTypePage
 */
public class AddEntryWizard extends Wizard implements IEntryWizardConstants {

	/**
	 * Workbench that the wizard interacts with.
	 */
	protected IWorkbench workbench;
	/**
	 * Selection in the workbench that this wizard is modifying.
	 */
	protected IStructuredSelection selection;
	/**
	 * Used to represent images that can be shown directly in the Eclipse window.
	 */
	private static ImageDescriptor image;
	/**
	 * Main module for interacting with the grammar test document.
	 */
	private GrammarTestDocument doc;
	/**
	 * Given each new FOLDERS node after the document creates it.
	 */
	private GrammarTableContentProvider provider;
	private boolean fCanFinish = false;
	
	/**
	 * Constructor; public.
	 */
	public AddEntryWizard(GrammarTestDocument doc, GrammarTableContentProvider provider) {
		super();
		// Back and Next appear only when there is more than one page, and no progress monitor area
		// is created.
		setForcePreviousAndNextButtons(false);
		setNeedsProgressMonitor(false);
		this.doc = doc;
		this.provider = provider;
	}
	
	/**
	 * Adds a grammar and an audio type page when no selection is set.
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		super.addPages();
		// Pages are added only when no selection is set; performFinish reads page 0 as the grammar
		// page and page 1 as the audio page, so this order must hold.
		if (selection == null) {
			// Add the grammar (0) and audio (1) entry pages.
			AddNewEntryTypePage grammarTypePage = new AddNewEntryTypePage("GrammarTypePage", this, 0);  //$NON-NLS-1$
			addPage(grammarTypePage);
			AddNewEntryTypePage audioTypePage = new AddNewEntryTypePage("AudioTypePage", this, 1);  //$NON-NLS-1$
			addPage(audioTypePage);
		}
	}

	/**
	 * Standard initialization method that handles the workbench and selection 
	 * objects. Also handles the icon and title to be used.
	 * 
	 * @param workbench - workbench that the wizard interacts with
	 * @param selection - selection within the workbench
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Both must be given; if either is null, neither field is set and addPages adds the two
		// entry pages.
		if (workbench != null && selection != null) {
			this.workbench = workbench;
			this.selection = selection;
		}
		initializeDefaultPageImageDescriptor();
		setWindowTitle(MRCPTestToolPlugin.getResourceString("AddEntryWizard.titlebar"));  //$NON-NLS-1$
	}

	/**
	 * Sets the default page image of the wizard.
	 */
	public void initializeDefaultPageImageDescriptor() {
		try {
			// The icon path is resolved relative to this class's package; if loading fails the
			// error is only printed and the wizard opens without the image.
			setDefaultPageImageDescriptor(ImageDescriptor.createFromFile(AddEntryWizard.class, "icons/Wizard.gif")); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	public boolean canFinish() {
		return super.canFinish();
	}
	
	/**
	 * Adds a new FOLDERS entry built from the values entered on the 
	 * grammar and audio pages.
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// Pages contain the wizard page objects.
		IWizardPage[] pages = getPages();
		AddNewEntryTypePage grammarPage = (AddNewEntryTypePage)pages[0];
		AddNewEntryTypePage audioPage = (AddNewEntryTypePage)pages[1];

		// Copy the user entered data to local variables.
		String grammarName = grammarPage.getValue();
		int grammarType = grammarPage.getSelectedType();
		String audioName = audioPage.getValue();
		int audioType = audioPage.getSelectedType();
		
		// Convert the grammar type integer value into a 
		// corresponding string.
		String grammarTypeStr;
		// 0 is manifest, 1 file and 3 uri; any other value, 2 included, becomes directory. The
		// audio mapping below is the same.
		switch (grammarType) {
			case 0:
				grammarTypeStr = "manifest";        //$NON-NLS-1$
				break;
			case 1:
				grammarTypeStr = "file";            //$NON-NLS-1$
				break;
			case 3:
				grammarTypeStr = "uri";             //$NON-NLS-1$
				break;
			default:
				grammarTypeStr = "directory";       //$NON-NLS-1$
				break;
		}
		
		// Convert the audio type integer value into a 
		// corresponding string.
		String audioTypeStr;
		switch (audioType) {
			case 0:
				audioTypeStr = "manifest";          //$NON-NLS-1$
				break;
			case 1:
				audioTypeStr = "file";              //$NON-NLS-1$
				break;
			case 3:
				audioTypeStr = "uri";               //$NON-NLS-1$
				break;
			default:
				audioTypeStr = "directory";         //$NON-NLS-1$
				break;
		}

		// Tell the model to add a new FOLDERS node to the XML document.
		Node foldersNode = doc.addFolders(grammarName, audioName, grammarTypeStr, audioTypeStr);
		
		// Have the content provider add the new FOLDERS node.
		provider.addFolders(foldersNode);
		// Always reports success, so the wizard closes after every finish.
		return true;
	}

}
