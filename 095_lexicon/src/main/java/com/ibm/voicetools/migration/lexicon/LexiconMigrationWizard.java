/*
 * Migration wizard holding the state its pages share: page objects, chosen files, processing
 * results and a method string. Only one page is added at start; the dialog creates the later pages
 * through the createNew methods on Next, and pages reach each other through the getters here.
 * addPages reads the selection that init stored, so init must run first, and Finish is enabled
 * only on Page4.
 */
package com.ibm.voicetools.migration.lexicon;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class LexiconMigrationWizard extends Wizard implements INewWizard {
	protected LexiconMigrationWizardPage1 firstPage = null;
	protected LexiconMigrationWizardPage2 secondPage = null;
	protected LexiconMigrationWizardPage3 thirdPage = null;
	protected LexiconMigrationWizardPage4 fourthPage = null;
	
	protected Vector selectionArrayPage2;
	protected Vector finalResults;
	protected String method = null;
	
	protected IWorkbench workbench;
	protected IStructuredSelection selection;
	
	// selections is a String table of filenames
	protected static String[] selections;

	/**
	 * Set only by addPages, when a non-empty selection skipped the first two pages.
	 */
	boolean contextMenu = false;
	
	/**
	 * Constructor for LexiconMigrationWizard.
	 */
	public LexiconMigrationWizard() {
		super();
		
		setForcePreviousAndNextButtons( true);
		setNeedsProgressMonitor( true);
	}

public void addPages() {
 	super.addPages();
 	
 	// A null or empty selection, including when init received a null argument, starts at the
 	// introduction page instead.
 	if (selection == null || selection.isEmpty()) {
		firstPage = new LexiconMigrationWizardPage1("Page1", Messages.getString("LexiconMigrationWizardPage1.title"), null, this);
		addPage(firstPage);
 	} else {
 		// started from the context menu: skip straight to the processing page
 		contextMenu = true;
		thirdPage = new LexiconMigrationWizardPage3("Page3", Messages.getString("LexiconMigrationWizardPage3.title"), null, this);
		addPage(thirdPage);
 	}
}

	public void init( IWorkbench inputWorkbench, IStructuredSelection inputSelection) {
		// If either argument is null no field is set, so selection stays null and
		// selectionArrayPage2 is not filled here.
		if ((inputWorkbench != null) && (inputSelection != null))
		{
			workbench=inputWorkbench;
			selection=inputSelection;
			createVectorFromSelections(inputSelection);
		}
		initializeDefaultPageImageDescriptor();
		setWindowTitle(Messages.getString("LexiconMigrationWizard.titlebar"));
	}

	public void initializeDefaultPageImageDescriptor() {
		ImageDescriptor desc;
		try {
			// The icon path is resolved relative to this class; any exception is printed and the
			// wizard carries on without a default page image.
			desc = ImageDescriptor.createFromFile(LexiconMigrationWizard.class,"icons/LXMLNewFile.gif");
			setDefaultPageImageDescriptor(desc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void setSelections(String[] filesnames){
		selections = filesnames;
	}
	
	protected static String[] getSelections(){
		return selections;
	}
	
	protected void setSelectionArrayPage2(Vector selectionList){
		selectionArrayPage2 = selectionList;
	}
	
	protected Vector getSelectionArrayPage2(){
		return selectionArrayPage2;
	}
	

	protected void setFinalResults(Vector results){
		finalResults = results;
	}
	
	protected Vector getFinalResults(){
		return finalResults;
	}
	
	protected void setMigrationMethod(String opt){
		method = opt;
	}
	
	protected String getMigrationMethod(){
		return (method);
	}

	protected void createNewSecondPage() {
		if (secondPage != null)
		{
			// Each call replaces the page with a new instance, so going Back and pressing Next
			// again builds fresh page state; pages made here are linked with setWizard instead of
			// addPage.
			secondPage = null;
		}
		secondPage = new LexiconMigrationWizardPage2("Page2", Messages.getString("LexiconMigrationWizardPage2.title"), null, this);
		secondPage.setWizard(this);
	}

	protected void createNewthirdPage() {
		if (thirdPage != null)
		{
			thirdPage = null;
		}
		thirdPage = new LexiconMigrationWizardPage3("Page3", Messages.getString("LexiconMigrationWizardPage3.title"), null, this);
		thirdPage.setWizard(this);
	}
	
	protected void createNewfourthPage() {
		if (fourthPage != null)
		{
			fourthPage = null;
		}
		fourthPage = new LexiconMigrationWizardPage4("Page4", Messages.getString("LexiconMigrationWizardPage4.title"), null, this);
		fourthPage.setWizard(this);
	}
	
	protected IWizardPage getFirstPage() {
		return(firstPage);
	}
	protected IWizardPage getSecondPage() {
		return(secondPage);
	}
	protected IWizardPage getthirdPage() {
		return(thirdPage);
	}
	protected IWizardPage getfourthPage() {
		return(fourthPage);
	}

	public boolean canFinish() {
		// Only a current page named Page4 gives true; Page1, Page2, Page3 or any other name gives
		// false.
		if ((getContainer().getCurrentPage().getName().compareTo("Page1")==0))
		{
			return false;
		}
		
		if ((getContainer().getCurrentPage().getName().compareTo("Page2")==0))
		{
			return false;
		}

		if ((getContainer().getCurrentPage().getName().compareTo("Page3")==0))
		{
			return false;
		}
		
		if ((getContainer().getCurrentPage().getName().compareTo("Page4")==0))
		{
			return true;  //we are done when we get to the 4th page.
		}
		
		return(false);	
	}
	
	public boolean performFinish() {
		// Returns true without extra work; processing already happened when the dialog left Page3.
		return true;
	}
	
	public void createVectorFromSelections(IStructuredSelection selection) {
		
	    // A new vector is built on each call and replaces the previous list, but only when
	    // selection is non-null.
	    Vector selectionArray = new Vector();
	    
		// Go thru and put only the files into this array list
		if (selection != null) {
			Object[] myArray = selection.toArray();
			for (int i=0;i<myArray.length;i++) {
				// Only files are kept; other elements, including folders and projects, are dropped.
				Object r = myArray[i];
				// For example, a selection of one project and two files yields a vector of just
				// those two files.
				if (r instanceof IFile) {
					selectionArray.add(r);
				}
			}
			setSelectionArrayPage2(selectionArray);
		}
		
	}// end of method
	
	protected boolean hasStartedFromContextMenu(){
		return (contextMenu);
	}
	
}
