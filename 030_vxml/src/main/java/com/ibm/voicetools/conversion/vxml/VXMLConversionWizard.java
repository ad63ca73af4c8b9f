package com.ibm.voicetools.conversion.vxml;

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
 * The VXML conversion wizard.
 */
public class VXMLConversionWizard extends Wizard implements INewWizard {

    /**
     * Page names "Page1" to "Page4" are compared as strings in canFinish and in the dialog's
     * nextPressed, so the names used in both places must match.
     */
    protected VXMLConversionWizardPage1 firstPage = null;
    protected VXMLConversionWizardPage2 secondPage = null;
    protected VXMLConversionWizardPage3 thirdPage = null;
    protected VXMLConversionWizardPage4 fourthPage = null;
    protected Vector selectionArrayPage2;
    protected Vector finalResults;    
    protected IWorkbench workbench;
    protected IStructuredSelection selection;
    
    private static VXMLConversionWizard plugin;
    private static ImageDescriptor image;
    /**
     * This is static, like isTTSSelected, so its value is shared by all wizard instances and kept
     * when the wizard is opened again.
     */
    protected static String[] selections;  //Selected filenames
    static boolean isTTSSelected = false;
    boolean isPage3Start = false;

    /**
     * Constructor for the conversion wizard.
     */
    public VXMLConversionWizard() {
    		super();
    		// Only one page is added at start. Later pages are created on demand, so Next and Back
    		// must show even when the wizard holds a single page.
    		setForcePreviousAndNextButtons(true);
    		setNeedsProgressMonitor(true);
    }

    /**
     * Adding the appropriate pages to the wizard.
     */
    public void addPages() {
    		super.addPages();
    		// With no selection, the flow starts at the welcome page. With a selection, it starts
    		// directly at page 3, and isPage3Start records that.
    		if (selection == null){
			firstPage = new VXMLConversionWizardPage1("Page1", Messages.getString("VXMLConversionWizardPage1.title"), null, this);
			addPage(firstPage);
    		}	    		
    	else {
    		    isPage3Start = true;
    		    thirdPage = new VXMLConversionWizardPage3("Page3", Messages.getString("VXMLConversionWizardPage3.title"), null, this);
    		    addPage(thirdPage);
        }

    }
    
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    	 
    		// The selection is stored only when both arguments are non-null and the selection is
    		// not empty. Otherwise addPages falls back to the welcome page.
    		if (workbench !=null && selection != null && !selection.isEmpty()) {
    	 	    this.workbench = workbench;
    	 	    this.selection = selection;
        	 	createVectorFromSelections(selection);
    		}
    		initializeDefaultPageImageDescriptor();
        setWindowTitle(Messages.getString("VXMLConversionWizard.titlebar"));
    }

    public void initializeDefaultPageImageDescriptor() {
    	try {
    	    // The icon path is relative to this class's package. A failure is only printed, and
    	    // the default page image is kept.
    	    setDefaultPageImageDescriptor(ImageDescriptor.createFromFile(
    	    VXMLConversionWizard.class,  "icons/Wizard.gif"));
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Sets the selected structure file names.
     *
	 * @param filenames a string array of selected file names
     */
    protected void setSelections(String[] filenames) {
    		selections = filenames;
    }

    /**
     * Gets the selected structure file names.
     */
    protected static String[] getSelections() {
        return selections;
    }
    
    protected void setSelectionArrayPage2(Vector selectionArrayPage2) {
        this.selectionArrayPage2 = selectionArrayPage2;
    }

    protected Vector getSelectionArrayPage2() {
        return selectionArrayPage2;
    }
    
    protected void setFinalResults(Vector finalResults) {
        this.finalResults = finalResults;
    }
    
    protected Vector getFinalResults() {
        return finalResults;
    }    
    
    protected void setTTSSelected(boolean isTTSSelected){
        VXMLConversionWizard.isTTSSelected = isTTSSelected;
    }
    
    protected static boolean getTTSSelected(){
    		return isTTSSelected;
    }   
    
    protected boolean getPage3Start(){
    		return isPage3Start;
    }
    

    /**
     * Creates the second page of the wizard.
     */
    protected void createNewSecondPage() {
        // Pages 2 to 4 are rebuilt each time Next leaves the page before them, so state from an
        // earlier visit is discarded. setWizard attaches them without addPage.
        if ( secondPage != null ) {
            secondPage = null;
        }
        
        secondPage = new VXMLConversionWizardPage2("Page2", Messages.getString("VXMLConversionWizardPage2.title"), null, this);
        secondPage.setWizard(this);
    }
    
    /**
     * Creates the third page of the wizard.
     */
    protected void createNewThirdPage() {
        if ( thirdPage != null ) {
            thirdPage = null;
        }
        
        thirdPage = new VXMLConversionWizardPage3("Page3", Messages.getString("VXMLConversionWizardPage3.title"), null, this);
        thirdPage.setWizard(this);
    }
    
    /**
     * Creates the fourth page of the wizard.
     */
    protected void createNewFourthPage() {
        if ( fourthPage != null ) {
            fourthPage= null;
        }
        
        fourthPage = new VXMLConversionWizardPage4("Page4", Messages.getString("VXMLConversionWizardPage4.title"), null, this);
        fourthPage.setWizard(this);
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

    /**
     * @see IWizard#canFinish()
     */
    public boolean canFinish() {
    		// Finish is enabled only on Page4.
    		if (getContainer().getCurrentPage().getName().compareTo("Page1")==0)
    			return false;
    		if ( getContainer().getCurrentPage().getName().compareTo("Page2") == 0 )
            return false;
    		if (getContainer().getCurrentPage().getName().compareTo("Page3")==0)
    			return false;
    		if ( getContainer().getCurrentPage().getName().compareTo("Page4") == 0 )
                return true;
    		return false;
    }

    /**
     * @see IWizard#performFinish()
     */
    public boolean performFinish() {
   		// The conversion already ran when Next left Page3, so finishing only closes the wizard.
   		return true ;
    }
    
    /**
     * Collects the selected files into the page 2 selection vector.
     */
    protected void createVectorFromSelections(IStructuredSelection structuredSelection) {
        Vector res = new Vector();
        if (structuredSelection != null) {
        	    // turn the structure selection into an array
        	    Object[] objectsArray = structuredSelection.toArray();
            // keep only the selected files
            for (int i = 0; i < objectsArray.length; i++){
            	    // Every selected object is checked for IFile. Folders, projects and other
            	    // objects are dropped, and only files are kept.
            	    Object element = objectsArray[i];
            	    if (element instanceof IFile)
            	        res.add(element);
            }
            setSelectionArrayPage2(res);
        }
    }

    
}
