/*
 * Runs a multi-page grammar conversion wizard and holds the state that its pages and dialog share:
 * the files chosen for conversion, the final results and flags for the chosen output options.
 * addPages adds a single starting page, the welcome page when no selection arrived and the third
 * page when one did. Later pages are built fresh by the createNew*Page methods and reached through
 * the get*Page accessors that the pages' getNextPage and getPreviousPage overrides call. init must
 * run before addPages, because addPages reads the selection that init stores.
 */
package com.ibm.voicetools.conversion.grammar;

import com.ibm.voicetools.editor.srgxml.nls.SRGXMLResourceHandler;
import com.ibm.voicetools.grammar.converter.GrammarSRGXML;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class GrammarConversionWizard extends Wizard implements INewWizard {

	protected GrammarConversionWizardPage1 firstPage = null;
	protected GrammarConversionWizardPage2 secondPage = null;
	protected GrammarConversionWizardPage3 thirdPage = null;
	protected GrammarConversionWizardPage4 fourthPage = null;
	protected GrammarConversionWizardPage5 fifthPage = null;
	/**
	 * Files to convert, set from the workbench selection in createVectorFromSelections or by the
	 * dialog from the checked tree items when leaving Page2; getSourceGrammarType reads its first
	 * element.
	 */
	protected Vector selectionArrayPage2;
	/**
	 * Set by the dialog from the fourth page's results just before the fifth page is built.
	 */
	protected Vector finalResults;
	protected IWorkbench workbench;
	protected IStructuredSelection selection;
	private static GrammarConversionWizard plugin;
	private static ImageDescriptor image;
	/**
	 * Static, so a value set through setSelections is shared by every wizard instance.
	 */
	protected static String[] selections;
	/**
	 * Set to true only in addPages, when a non-empty selection skips the first two pages.
	 */
	boolean contextMenu = false;
	boolean isANBFSelected = false;
	boolean isXMLSelected = false;
	boolean isTTSSelected = false;
	boolean isDontConvertSelected = false;
	/**
	 * Codes returned by getSourceGrammarType, which gives -1 when no code matches.
	 */
	public final int SRC_GRAMMAR_BNF = 0;
    public final int SRC_GRAMMAR_JSGF = 1; 
    public final int SRC_GRAMMAR_XML = 2; 
    public final int SRC_GRAMMAR_ABNF = 3;     
	static Class wizardClass;

	
	public GrammarConversionWizard() {
		setForcePreviousAndNextButtons(true);
		setNeedsProgressMonitor(true);
		// Copies the SRGXML doctype entry into a static field of GrammarSRGXML as soon as the
		// wizard exists.
		GrammarSRGXML.SRGXMLDocType = SRGXMLResourceHandler.getDoctypeEntry();
	}

	public void addPages() {
		super.addPages();
		// With no stored selection, because init skipped it or it is empty, the wizard starts at
		// the welcome page; otherwise it starts at the third page, since init has already filled
		// the file list from the selection.
		if ((selection == null) || selection.isEmpty()){
			firstPage = new GrammarConversionWizardPage1("Page1", //$NON-NLS-1$
			  Messages.getString("GrammarConversionWizardPage1.title"), //$NON-NLS-1$
			   null,this);
			addPage(firstPage);
		}
		else {
			contextMenu = true;
			thirdPage = new GrammarConversionWizardPage3("Page3", //$NON-NLS-1$
	         Messages.getString("GrammarConversionWizardPage3.title"), //$NON-NLS-1$
	         null,this);
	      addPage(thirdPage);			
		}
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// If either argument is null nothing is stored, so selection stays null and addPages picks
		// the welcome page.
		if ((workbench != null) && (selection != null)){
			this.workbench = workbench;
			this.selection = selection;		
			createVectorFromSelections (selection);
		}
		
		initializeDefaultPageImageDescriptor();
	  	setWindowTitle(Messages.getString("GrammarConversionWizard.titlebar")); //$NON-NLS-1$

	}
	
	public void initializeDefaultPageImageDescriptor() {
		try {
			Class illegalClass = wizardClass;
		    // Looks the class up by name only once and caches it in the static wizardClass; a
		    // missing class is rethrown as NoClassDefFoundError, an Error that the outer catch of
		    // Exception does not take.
		    if (illegalClass == null) {
	      		try { illegalClass = Class.forName("com.ibm.voicetools.conversion.grammar.GrammarConversionWizard"); } //$NON-NLS-1$
	      		catch (ClassNotFoundException exc) { throw new NoClassDefFoundError(exc.getMessage()); }
	     		wizardClass = illegalClass;
		    }
			// The icon path is resolved relative to this class; any exception is only printed.
			setDefaultPageImageDescriptor(ImageDescriptor.createFromFile(illegalClass,"icons/Wizard.gif")); //$NON-NLS-1$
		}	
		catch (Exception e) {
				e.printStackTrace();
		}
	}
	protected void setSelections(String[] selections) {
		this.selections = selections;
	}
	
	protected static String[] getSelections() {
		return selections;
	}
	
	protected void setSelectionArrayPage2(Vector array){
		this.selectionArrayPage2 = array;
	}	
	
	protected Vector getSelectionArrayPage2(){
		return this.selectionArrayPage2;
	}
	
	protected void setFinalResults(Vector array){
		this.finalResults = array;
	}	
	
	protected Vector getFinalResults(){
		return this.finalResults;
	}	
	protected void setABNFSelected(boolean selected){
		this.isANBFSelected = selected;
	}
	
	protected void setXMLSelected(boolean selected){
		this.isXMLSelected = selected;
	}
	
	protected void setTTSSelected(boolean selected){
		this.isTTSSelected = selected;
	}
	
	protected void setDontConvertSelected(boolean selected){
		this.isDontConvertSelected = selected;
	}
	protected boolean getABNFSelected(){
		return this.isANBFSelected;
	}
	protected boolean getXMLSelected(){
		return this.isXMLSelected ;
	}
	protected boolean getTTSSelected(){
		return this.isTTSSelected;
	}
	protected boolean getDontConvertSelected(){
		return this.isDontConvertSelected ;
	}	
	/**
	 * Each call replaces the page with a fresh instance and drops the state of the old one; the
	 * page is never passed to addPage, so setWizard links it to this wizard by hand. The next
	 * three methods follow the same pattern.
	 */
	protected void createNewSecondPage(){
		if (secondPage != null){
			secondPage = null;
		}
		secondPage = new GrammarConversionWizardPage2 ("Page2", //$NON-NLS-1$ 
			Messages.getString("GrammarConversionWizardPage2.title"), //$NON-NLS-1$ 
			null, this);
		secondPage.setWizard(this);
	} 
	protected void createNewThirdPage(){
		if (thirdPage != null){
			thirdPage = null;
		}
		thirdPage = new GrammarConversionWizardPage3 ("Page3",  //$NON-NLS-1$
			Messages.getString("GrammarConversionWizardPage3.title"), //$NON-NLS-1$ 
			null, this);
		thirdPage.setWizard(this);
	} 
	protected void createNewFourthPage(){
		if (fourthPage != null){
			fourthPage = null;
		}
		fourthPage = new GrammarConversionWizardPage4 ("Page4",  //$NON-NLS-1$
			Messages.getString("GrammarConversionWizardPage4.title"), //$NON-NLS-1$ 
			null, this);
		fourthPage.setWizard(this);
	} 
	protected void createNewFifthPage(){
		if (fifthPage != null){
			fifthPage = null;
		}
		fifthPage = new GrammarConversionWizardPage5 ("Page5",  //$NON-NLS-1$
			Messages.getString("GrammarConversionWizardPage5.title"), //$NON-NLS-1$ 
			null, this);
		fifthPage.setWizard(this);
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
		
	/**
	 * Decides by the current page's name: Page1 to Page4 and any unknown name give false, and only
	 * Page5 gives true.
	 */
	public boolean canFinish() {
		if (getContainer().getCurrentPage().getName().compareTo("Page1") ==0) //$NON-NLS-1$
			return false;
		if (getContainer().getCurrentPage().getName().compareTo("Page2") ==0) //$NON-NLS-1$
			return false;
		if (getContainer().getCurrentPage().getName().compareTo("Page3") ==0) //$NON-NLS-1$
			return false;
		if (getContainer().getCurrentPage().getName().compareTo("Page4") ==0) //$NON-NLS-1$
			return false;
		if (getContainer().getCurrentPage().getName().compareTo("Page5") ==0) //$NON-NLS-1$
			return true;		
		return false;
	}
	
	/**
	 * Returns true with no further work, so the dialog closes once Finish is pressed on Page5.
	 */
	public boolean performFinish() {
		return true;
	}	
	public void createVectorFromSelections (IStructuredSelection selection ){
		Vector vect = new Vector();
		if (selection != null){
			Object [] selectionArray = selection.toArray();
			for (int i = 0; i < selectionArray.length; i++){
				// Each element is cast to IResource, so the selection must hold only resources;
				// folders and projects are dropped and only files are kept.
				IResource container = (IResource)selectionArray[i];
				if (container instanceof IFile)
					vect.add(container);			
			}
			setSelectionArrayPage2(vect);	
		}
	}
	/**
	 * Classifies by extension prefix of the first file only: for example a.jsgf gives
	 * SRC_GRAMMAR_JSGF (1) and a.gram gives SRC_GRAMMAR_ABNF (3), while no extension, an unknown
	 * one, or a null or empty list gives -1.
	 */
	protected int getSourceGrammarType (){		
		String srcGr = null; 
		if ((selectionArrayPage2 != null) && (selectionArrayPage2.size() > 0))	{		
			srcGr = ((IFile)selectionArrayPage2.elementAt(0)).getFileExtension();		
			if (srcGr == null)
				return -1;
			if ((srcGr.startsWith("bnf"))){ //$NON-NLS-1$
				return SRC_GRAMMAR_BNF; 
			}
			else
			if (srcGr.startsWith("jsg")) { //$NON-NLS-1$
				return SRC_GRAMMAR_JSGF; 
			}
			else
			if (srcGr.startsWith("grxml")) { //$NON-NLS-1$
				return SRC_GRAMMAR_XML; 
			}
			else
			if (srcGr.startsWith("gram")) { //$NON-NLS-1$
				return SRC_GRAMMAR_ABNF; 
			}	
		}
		return -1;		
	}
	protected boolean hasStartedFromContextMenu(){	
		return	contextMenu;
	}
}
