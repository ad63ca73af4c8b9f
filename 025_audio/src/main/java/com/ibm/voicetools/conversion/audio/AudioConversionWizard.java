/*
 * Holds the state that the audio conversion wizard's pages share: the chosen files, a conversion
 * method string, per-format flags and the final results. addPages opens at page 1, or at page 3
 * when init received a non-null selection, and that second case sets contextMenu. The other pages
 * are built on demand by the createNew*Page methods, which the dialog calls from nextPressed.
 * Pages find each other through the get*Page accessors. canFinish allows Finish only on the page
 * named "Page6", and performFinish adds no work of its own.
 */
package com.ibm.voicetools.conversion.audio;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/** 
 * Audio conversion wizard.  The pages (page1 - page6) are recreated by
 * AudioConversionWizardDialog.nextPressed() so that each visit to a page
 * starts with clean data.
 */

public class AudioConversionWizard extends Wizard implements INewWizard {

	/**
	 * Only the first or third page is registered with addPage. The others are attached with
	 * setWizard alone, replaced on every createNew*Page call, and reached through the getters.
	 */
	protected AudioConversionWizardPage1 firstPage = null;
	protected AudioConversionWizardPage2 secondPage = null;
	protected AudioConversionWizardPage3 thirdPage = null;
	protected AudioConversionWizardPage4 fourthPage = null;
	protected AudioConversionWizardPage5 fifthPage = null;
	protected AudioConversionWizardPage6 sixthPage = null;
	/**
	 * Filled either from the context selection (createVectorFromSelections) or from page 2's
	 * checked files when leaving it. getSourceAudioType reads its first element.
	 */
	protected Vector selectionArrayPage2;
	protected Vector finalResults;
	protected String method = null;
	protected IWorkbench workbench;
	protected IStructuredSelection selection;
	private static AudioConversionWizard plugin;
	private static ImageDescriptor image;
	/**
	 * Static, so every wizard instance in the same class loader shares this array through
	 * setSelections and getSelections.
	 */
	protected static String[] selections;
	boolean contextMenu = false;
	
	// global variables used to notify user if all source files are the same
	boolean isAUSelected = false;
	boolean isVOXSelected = false;
	boolean isULWSelected = false;
	boolean isWAVSelected = false;

	/**
	 * This is ONLY specific to this wizard..when adding new
	 * formats, use these globals                                                                                                   
	 */
	public final int SRC_AUDIO_WAV = 0;			
	/**
	 * Together with WAV's 0, these are the codes getSourceAudioType returns; -1 means no known
	 * type. They are per instance, not static.
	 */
	public final int SRC_AUDIO_AU = 1;
	public final int SRC_AUDIO_VOX = 2;
	public final int SRC_AUDIO_ULW = 3;
			
	public AudioConversionWizard() {
		super();
		
		// Only one page is added up front, so Back/Next are forced to show; otherwise a
		// single-page wizard would hide them.
		this.setForcePreviousAndNextButtons(true);
		this.setNeedsProgressMonitor(true);
	}
	
	public void addPages() {
		super.addPages();
		
		// only add first page if not right-clicking on a selection
		// from the SWT menu
		if (selection == null) {
		    // Page 1 only appears when init kept no selection.
		    firstPage = new AudioConversionWizardPage1(
			    "Page1", Messages.getString("AudioConversionWizardPage1.title"), null, this); //$NON-NLS-2$//$NON-NLS-1$
		    this.addPage(firstPage);
		}
		else {
		    // Recorded so pages can ask hasStartedFromContextMenu whether pages 1 and 2 were
		    // skipped.
		    contextMenu = true;
			
			// We have selected a context menu item, so proceed
			// straight to the 3rd page. (We skip 1 and 2).
			thirdPage = new AudioConversionWizardPage3(
			    "Page3", Messages.getString("AudioConversionWizardPage3.title"), null, this); //$NON-NLS-2$//$NON-NLS-1$
		    this.addPage(thirdPage);
		}
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	    // The selection is only kept when it is not null; addPages uses
	    // that to decide whether page 1 is shown or the wizard starts
	    // at page 3 for a context menu selection.
	    if (workbench != null && selection != null) {
	        this.workbench = workbench;
	        this.selection = selection;
	        createVectorFromSelections(selection);
	    }
	    
	    // Runs whether or not a selection was kept, so the image and title are always set.
	    initializeDefaultPageImageDescriptor();
	    setWindowTitle(Messages.getString("AudioConversionWizard.titlebar")); //$NON-NLS-1$
	}
	
	public void initializeDefaultPageImageDescriptor() {
	    try {
    		setDefaultPageImageDescriptor(ImageDescriptor
    				.createFromFile(AudioConversionWizard.class, 
    						"icons/Wizard.gif")); //$NON-NLS-1$
	    }
	    catch (Exception e) {
	        // A missing or unreadable icon is only printed, and the wizard continues without a
	        // default page image.
	        e.printStackTrace();
	    }
	}
	
	protected void setSelections(String[] newCurrentSelections) {
		selections = newCurrentSelections;
	}
			
	protected static String[] getSelections() {
		return selections;
	}
	
	protected void setSelectionArrayPage2(Vector arrayText) {
		selectionArrayPage2 = arrayText;
	}
	
	protected Vector getSelectionArrayPage2() {
		return selectionArrayPage2;
	}
	
	protected void setFinalResults(Vector results) {
	    finalResults = results;
	}
	
	protected Vector getFinalResults() {
	    return finalResults;
	}

	protected void setAUSelected(boolean b) {
		isAUSelected = b;
	}
	
	protected void setVOXSelected(boolean b) {
		isVOXSelected = b;
	}
	
	protected void setULWSelected(boolean b) {
	    isULWSelected = b;
	}
	
	protected void setWAVSelected(boolean b) {
	    isWAVSelected = b;
	}
	
	protected boolean getAUSelected() {
		return isAUSelected;
	}
	
	protected boolean getVOXSelected() {
		return isVOXSelected;
	}
	
	protected boolean getULWSelected() {
		return isULWSelected;
	}
	
	protected boolean getWAVSelected() {
		return isWAVSelected;
	}
	
	protected void setConversionMethod(String convertMethod) {
		method = convertMethod;
	}
	
	protected String getConversionMethod() {
		return method;
	}

	/**
	 * Each call drops the previous page object and builds a fresh one, so returning to page 2
	 * starts with empty data.
	 */
	protected void createNewSecondPage() {
		if (secondPage != null) {
			secondPage = null;
		}
		secondPage = new AudioConversionWizardPage2(
			"Page2", Messages.getString("AudioConversionWizardPage2.title"), null, this); //$NON-NLS-2$//$NON-NLS-1$
		secondPage.setWizard(this);
	}
	
	protected void createNewThirdPage() {
		if (thirdPage != null) {
			thirdPage = null;
		}
		thirdPage = new AudioConversionWizardPage3(
			"Page3", Messages.getString("AudioConversionWizardPage3.title"), null, this); //$NON-NLS-2$//$NON-NLS-1$
		thirdPage.setWizard(this);
	}
	
	protected void createNewFourthPage() {
		if (fourthPage != null) {
			fourthPage = null;
		}
		fourthPage = new AudioConversionWizardPage4(
			"Page4", Messages.getString("AudioConversionWizardPage4.title"), null, this); //$NON-NLS-2$//$NON-NLS-1$
		fourthPage.setWizard(this);
	}

	protected void createNewFifthPage() {
	    if (fifthPage != null) {
			fifthPage = null;
	    }
	    fifthPage = new AudioConversionWizardPage5(
	            "Page5", Messages.getString("AudioConversionWizardPage5.title"), null, this); //$NON-NLS-2$//$NON-NLS-1$
	    fifthPage.setWizard(this);
	}
	
	protected void createNewSixthPage() {
	    if (sixthPage != null) {
			sixthPage = null;
	    }
	    sixthPage = new AudioConversionWizardPage6(
			"Page6", Messages.getString("AudioConversionWizardPage6.title"), null, this); //$NON-NLS-2$//$NON-NLS-1$
		sixthPage.setWizard(this);
	}

	protected IWizardPage getFirstPage() {
	    return firstPage;
	}
	
	protected IWizardPage getSecondPage() {
		return secondPage;
	}
	
	protected IWizardPage getThirdPage() {
		return thirdPage;
	}
	
	protected IWizardPage getFourthPage() {
		return fourthPage;
	}
	
	protected IWizardPage getFifthPage() {
	    return fifthPage;
	}
	
	protected IWizardPage getSixthPage() {
		return sixthPage;
	}
	
	/**
	 * Decides purely by the current page's name; "Page1" to "Page5" and any unknown name give
	 * false. This assumes the container already has a current page.
	 */
	public boolean canFinish() {
		if (this.getContainer().getCurrentPage().getName().compareTo("Page1") == 0) 
			return false;
		else if (this.getContainer().getCurrentPage().getName().compareTo("Page2") == 0)
			return false;
		else if (this.getContainer().getCurrentPage().getName().compareTo("Page3") == 0)
			return false;
		else if (this.getContainer().getCurrentPage().getName().compareTo("Page4") == 0)
			return false;
		else if (this.getContainer().getCurrentPage().getName().compareTo("Page5") == 0)
			return false;
		else if (this.getContainer().getCurrentPage().getName().compareTo("Page6") == 0) {
		    return true;
		}
		else
			return false;
	}
	
    /**
     * Returns true without converting; the conversion runs earlier, when the dialog leaves page 5.
     */
    public boolean performFinish() {
    	return true;
    }
    
    /**
     * Each element is cast to IResource, so a selection holding any other object throws
     * ClassCastException. Folders and projects are dropped. A null selection leaves
     * selectionArrayPage2 untouched, while an empty one stores an empty vector.
     */
    public void createVectorFromSelections(IStructuredSelection selection2) {
        Vector selectionArray = new Vector();
        
        if (selection2 != null) {
            Object [] selections = selection2.toArray();
            for (int index = 0; index < selections.length; index++) {
    	        IResource resource = (IResource)selections[index];
				// only files are kept; containers in the selection are skipped
				if (resource instanceof IFile) {
					selectionArray.add(resource);
    	        }
            }
            setSelectionArrayPage2(selectionArray);
        }
    }
    
    /**
	 * getSourceAudioType - returns the audio type of the first selected file,
	 * or -1 if there is no selection or the extension is not known
	 */
	protected int getSourceAudioType() {
		// Only the first file decides the type, and the match is a case-sensitive prefix test. For
		// example, "a.wave" gives WAV (0), but "a.WAV" has the extension "WAV", fails every test
		// and gives -1.
		if (selectionArrayPage2 != null && selectionArrayPage2.size()>0) {
			IFile file = (IFile)selectionArrayPage2.elementAt(0);
			String ext = file.getFileExtension();
			if (ext == null)
				return -1;
			if (ext.startsWith("wav"))
				return SRC_AUDIO_WAV;
			else if (ext.startsWith("au"))
				return SRC_AUDIO_AU;
			else if (ext.startsWith("vox"))
				return SRC_AUDIO_VOX;
			else if (ext.startsWith("ulw"))
				return SRC_AUDIO_ULW;
		}
		return -1;
	}

	protected boolean hasStartedFromContextMenu() {
	    return contextMenu;
	}
}
