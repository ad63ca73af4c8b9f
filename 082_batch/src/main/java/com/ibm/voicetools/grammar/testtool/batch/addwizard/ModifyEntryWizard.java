/*
 * Edits one existing test entry, a DOM element, through a single ModifyEntryTypePage, then writes
 * the chosen value and type back onto the element and asks the table's content provider to refresh
 * it. The node and category come in through the constructor, and the page reads them back with
 * getNode and getCategory while it is being built in addPages.
 */
package com.ibm.voicetools.grammar.testtool.batch.addwizard;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTestDocument;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.batch.tabitems.GrammarTableContentProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ModifyEntryWizard extends Wizard implements IEntryWizardConstants
{
	protected IWorkbench workbench;
	protected IStructuredSelection selection;

	private boolean fCanFinish = false;

	private static ImageDescriptor image = null;
	private Node node = null;
	private GrammarTableContentProvider provider = null;
	
	private int category = 0;
	
	/**
	 * Constructor for Wizard.
	 */
	public ModifyEntryWizard(Node node, GrammarTableContentProvider provider, int category)
	{
		super();
		setForcePreviousAndNextButtons(false);
		setNeedsProgressMonitor(false);
			
		this.node = node;
		this.provider = provider;
		this.category = category;
	}

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages()
	{
		super.addPages();

		// init stores a selection only when both of its arguments are non-null; the page is added
		// only while none is stored.
		if (selection == null)
		{
			// The page name is the prefix for every resource string the page looks up.
			if (getCategory() == IEntryWizardConstants.CATEGORY_GRAMMAR)
				addPage(new ModifyEntryTypePage("GrammarTypePage", this));
			else // CATEGORY_AUDIO
				addPage(new ModifyEntryTypePage("AudioTypePage", this));
		}
	}

	public void init(IWorkbench aWorkbench, IStructuredSelection aSelection)
	{
		if ((aWorkbench != null) && (aSelection != null))
		{
			workbench = aWorkbench;
			selection = aSelection;
		}

		initializeDefaultPageImageDescriptor();
		this.setWindowTitle(MRCPTestToolPlugin
				.getResourceString("AddToManifestWizard.titlebar"));
	}

	public void initializeDefaultPageImageDescriptor()
	{
		try
		{
			setDefaultPageImageDescriptor(ImageDescriptor.createFromFile(
					ModifyEntryWizard.class, "icons/Wizard.gif"));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
	}

	public boolean canFinish()
	{
		boolean result = false;
		result = super.canFinish();
		return result;
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard. It
	 * writes the entered value and its type to the node.
	 */
	public boolean performFinish()
	{
        // Index 0 is the single page added in addPages.
        ModifyEntryTypePage tp = (ModifyEntryTypePage)getPages()[0];
        String value = tp.getValue();
        String type  = null;
        // Maps the TYPE_ constants to the attribute strings that the page's constructor parses
        // back; TYPE_MANIFEST_CONV is saved as "manifest", and anything unlisted as "directory".
        switch (tp.getSelectedType())
        {
            case IEntryWizardConstants.TYPE_MANIFEST_CONV:
            case IEntryWizardConstants.TYPE_MANIFEST:
                type = "manifest";
                break;
            case IEntryWizardConstants.TYPE_FILE:
                type = "file";
                break;
            case IEntryWizardConstants.TYPE_URI:
                type = "uri";
                break;
            default:
                type = "directory";
                break;
        }
		
        if (category == IEntryWizardConstants.CATEGORY_GRAMMAR)
        {
            ((Element)node).setAttribute("grammar", value);
            ((Element)node).setAttribute("grammar_type", type);
        }
        else // AUDIO
        {
            ((Element)node).setAttribute("audio", value);
            ((Element)node).setAttribute("audio_type", type);
            // Only audio entries get a transcription attribute, derived from the value and type;
            // grammar entries keep whatever transcription they already had.
            String xcr = GrammarTestDocument.getXcrFile(value, type);
            ((Element)node).setAttribute("transcription", xcr);
        }

        provider.updateFolder(node);
        
		// Always true, so the wizard closes once the node has been updated.
		return true;
	}
	
	public int getCategory()
	{
		return category;
	}
	
	public Node getNode()
	{
		return node;
	}
}
