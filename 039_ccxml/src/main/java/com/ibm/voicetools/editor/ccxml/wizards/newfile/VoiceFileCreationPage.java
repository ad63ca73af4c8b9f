package com.ibm.voicetools.editor.ccxml.wizards.newfile;

import com.ibm.voicetools.editor.ccxml.edit.nls.CCXMLResourceHandler;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * This class is the Page used to select the
 * target directory and XML filename 
 * 
 */
public class VoiceFileCreationPage extends WizardNewFileCreationPage {
	
	
	protected int operationCode = 0;
	private IWorkbench workbench;
	private Button isFragmentCheckBox = null;
	// default is full document
	static boolean fragmentCheckBoxValue = false;
	
	public static String WEBNATURE = "com.ibm.etools.j2ee.WebNature";
	public static String WEBCONTENT = "WebContent";

	public VoiceFileCreationPage(String pageName, IWorkbench aWorkbench, IStructuredSelection selection) {
		super(pageName, selection);
		workbench=aWorkbench;
	}
	public VoiceFileCreationPage(String pageName, IWorkbench aWorkbench, IStructuredSelection selection, int mode) {
		super(pageName, selection);
		workbench=aWorkbench;
		setOperationCode(mode);
	}
 
	public void createControl(Composite parent) {
		super.createControl(parent);

		Composite pageControl = (Composite) getControl();
		GridData gd = (GridData) pageControl.getLayoutData();
		// set the default file name to the bare default extension
		setFileName(editorUniqueGetFileExtensions(getOperationCode()));
		editorUnqiueAddFragementComposite(getOperationCode(), pageControl);
		Label verticalFiller = new Label(pageControl,SWT.NONE);
		WorkbenchHelp.setHelp(pageControl,editorUniqueGetHelpPlugin()+ editorUniqueGetHelpExtensions(getOperationCode()));

		// Sets the prevalidation flags from the initial container selection.
		preValidateStatus();
	}	


 	/***
	 * Override functions
	 */
	protected boolean preValidateFailed = false;
	protected String preValidateErrorMessage;
	
	public void handleEvent(Event e) {		
		if (e.type == SWT.Selection) {
			preValidateStatus();
		}	
		super.handleEvent(e);
	}
	
	/*
	 * Checks the page if it's in complete state. (Overrides superclass' method.)
	 */
	protected boolean validatePage() {
		boolean validPage = super.validatePage();

		if (preValidateFailed){
			setErrorMessage(preValidateErrorMessage);
			validPage = false;
		}
		// the file name is only checked once the container part and project root are valid
		if (validPage){
			String retStr = validateFileName();
			if (retStr != null) { //incomplete file name
				setErrorMessage(retStr);
				validPage = false;
			}
		}
		return validPage;		
	}


	private boolean preValidateStatus() {
		// A page that needs no prevalidation returns here without touching the flags, which keep
		// their earlier values (false unless set before).
		if (!editorUniqueIsPreValidateNeeded(getOperationCode())){
			return true;
		}
		// preValidateProjectRoot is public and overridable, so the subclass version is the one
		// called here.
		preValidateErrorMessage = preValidateProjectRoot();
		if (preValidateErrorMessage != null) {
			preValidateFailed = true;
		}
		else{
			preValidateFailed = false;
		}
		return preValidateFailed;
	}	

	public String validateFileName() {
		String strFileName = getFileName();
		if (strFileName != null) { // this can be null if just the container part is set ...
			IFile curFile = null;
			String strFileExt = null;
			int dotIndex = strFileName.lastIndexOf(".");
			// For ".xyz" the whole name is the extension. The substring then always equals the
			// name, so the user is asked for a name. A name with no dot, such as "abc", passes
			// here, and finish appends the default extension.
			if (dotIndex == 0){ // this is the case where only the extension has been provided, ex. .xyz
				strFileExt = strFileName.substring(dotIndex);
				if (strFileExt.compareTo(strFileName) == 0){
					// only purely extension string was provided, we don't allow this ...
					return editorUniqueGetEnterFileNameMessage();
				}
			}
			else if (dotIndex > 0){ // this is the case where the filename has more than just an extension, ex: x.xyz
				// this does have the leading dot
				strFileExt = strFileName.substring(dotIndex);
				// Only the text after the last dot is checked: "a.b.ccxml" gives ".ccxml".
				String retMsg = validateFileExtension(strFileExt);
				if (retMsg != null){
					return retMsg;
				}
			}
		}
		return null;

	} 

	public String validateFileExtension(String strFileExt){
		if (strFileExt != null ){
			boolean matchFound = false;
			int iTot = editorUniqueGetFileExtensionsQuantity(getOperationCode());
			for (int ext = 0; ext < iTot; ext++){
				// The comparison ignores case, so ".CCXML" is accepted. The error message ends
				// with the default extension.
				if (strFileExt.equalsIgnoreCase(editorUniqueGetFileExtensions(getOperationCode(), ext))){
					matchFound = true;
					break;
				}
			}
			if (!matchFound){
				return editorUniqueGetFileExtensionMessage() + editorUniqueGetFileExtensions(getOperationCode());
			}
		}		
		return null;
	}

	// This method does some early validation on the project to home of the file
	// being created/edited.  It MUST be WebContent project AND it MUST handle
	// nested folders
	public String preValidateProjectRoot() {		
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IProject[] projectArray = ws.getRoot().getProjects();
		IProject theProject = null;

		IPath path = getContainerFullPath();
		if (path == null) {
			path=new Path("");
		}
		for (int i = 0; i < projectArray.length; i++){
			if (projectArray[i].getFullPath().isPrefixOf(path))
			{
				theProject = projectArray[i];
				try {
					if (theProject.hasNature(WEBNATURE)){ 
						// Unlike the CCXML page's override, this version rejects a project without
						// the web nature.
						if (path.uptoSegment(2).removeFirstSegments(1).toString().regionMatches(0,WEBCONTENT,0,WEBCONTENT.length()))
							return null;
						else
							return editorUniqueGetCreationPageMustBeWebContent();
					}
					else{ 
						return editorUniqueGetCreationPageNotDynamicWebContent();
					}
				} catch (CoreException e) {
					e.printStackTrace();
				}		
				break;
			}
		}
		return null;
	}	

	public boolean finish() {
		String strFileName = getFileName();
		String strFileExt = null;
		// getFileName must not be null here.
		int dotIndex = strFileName.lastIndexOf(".");
		if (dotIndex == 0){  // missing file name
			MessageDialog.openError(
					getContainer().getShell(), editorUniqueGetCreationWizardInvalidFile(),
					editorUniqueGetCreationWizardInvalidFileNameMissing());
			return false;
		}
		if (dotIndex > 0){ // this is the case where the filename has more than just an extension, ex: x.
			// this does have the leading dot
			strFileExt = strFileName.substring(dotIndex);
		}
		// when only the file name was provided (i.e. with no extension), append the default extension
		if (strFileExt == null){
			// "report" becomes "report.ccxml", and the result is the page's completeness after the
			// rename. "x." keeps "." as its extension and fails the check below.
			setFileName(strFileName + editorUniqueGetFileExtensions(getOperationCode()));
			return isPageComplete();
		}
		else{
			String retMsg = validateFileExtension(strFileExt);
			if (retMsg != null){
				// present error message
				MessageDialog.openError(
						getContainer().getShell(), editorUniqueGetCreationWizardInvalidFile(),
						retMsg);
				return false;
			}
		}
		return true;
	}
   /*
	* add contents to the file
	*/
	public IFile createNewFile() {
		IFile newFile = super.createNewFile();
		if (newFile == null){			
			return newFile; //no file was created
		}
		// default contents for non-empty document
		String contents = editorUniqueGetFileContents();
		// update file using file extension chosen and default file contents 
		try {
			// The contents are encoded with the same encoding that the generated declaration
			// names. A core or encoding failure is printed, and the file is still returned,
			// possibly empty.
			newFile.appendContents(new ByteArrayInputStream(contents.getBytes(CCXMLResourceHandler.getEncoding())), true, false, null);
		} 
		catch (CoreException cerror) 	{
			cerror.printStackTrace();
			return newFile;
		} 
		catch (UnsupportedEncodingException euee){			
			euee.printStackTrace();
			return newFile;
		}
		return newFile;
	}
	
	protected String getNewFileLabel() {
		return new String(editorUniqueGetFileTypes(getOperationCode()) + " " + editorUniqueGetCreationPageFileName());
	}	
	protected Composite createFragmentButtonComposite(Composite parent) {

		Composite composite = new Composite(parent, SWT.LEFT);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
		composite.setLayoutData(data);
		
		//add the "create as fragment" check box
		isFragmentCheckBox = new Button(composite, SWT.CHECK );
		// The check box starts from the shared static choice.
		isFragmentCheckBox.setSelection( fragmentCheckBoxValue );
		isFragmentCheckBox.setToolTipText(editorUniqueGetCreationPageCreateFragmentToolTip());

		isFragmentCheckBox.setText(editorUniqueGetCreationPageCreateAsFragment());
		isFragmentCheckBox.setToolTipText(editorUniqueGetCreationPageCreateFragmentToolTip());

		return composite;
	}	
	public boolean getIsFragmentDesired() {
		//if checkbox hasn't been created
		//then just set fragment to false.
		if (isFragmentCheckBox == null) {
			// isFragmentCheckBox is set only by createFragmentButtonComposite. Until then a full
			// document is produced.
			return false;
		}
		// The static value carries the last checkbox choice across pages, so a new page's checkbox
		// starts as the previous one was left.
		fragmentCheckBoxValue = isFragmentCheckBox.getSelection();
	  	return fragmentCheckBoxValue;	  	
	}	
	
	
	public static int VOICEXML_MODE= 0;
	/**
	 * Equals 1.
	 */
	public static int VOICEXML_JSP_MODE= VOICEXML_MODE+1;

	private static final String[] FILE_TYPE = {
		"",""
	};
	/**	 * The file extensions per mode.	 */
	private static final String [][] FILE_EXTENSIONS = {
		{ ".vxml", ".jsv" }, {".jsv",".jsvf"}
	};

	private static final String [] HELP_EXTENSIONS = {
		".vxml_create", ".vxml_create"
	};
	
	protected void setOperationCode(int value){
		operationCode=value;
	}
	protected int getOperationCode(){
		return operationCode;	
	}	
	

	/**
	 * Returns the number of file extensions allowed in the given mode;
	 * overridden by the client pages.
	 */
	protected int editorUniqueGetFileExtensionsQuantity(int mode){
		// These defaults describe a page with one empty extension and no prevalidation. Client
		// pages override the hooks they need.
		return 1;
	} 
	/**
	 * Returns the file extension at the given index for the given mode;
	 * overridden by the client pages.
	 * @return String.
	 */
	protected String editorUniqueGetFileExtensions(int mode, int index){
		return "";
	}
	
	
	
	/**
	 * Returns the default file extension for the given mode;
	 * overridden by the client pages.
	 * @return String.
	 */
	protected String editorUniqueGetFileExtensions(int mode){
		return "";
	}
	/**
	 * Returns the file type label for the given mode;
	 * overridden by the client pages.
	 * @return String.
	 */
	protected String editorUniqueGetFileTypes(int mode){
		return "";
	}
	
  /**
   * Returns the help context suffix for the given mode;
   * overridden by the client pages.
   *
   */
	protected String editorUniqueGetHelpExtensions(int mode){
		return "";
	}	
	/**
	 * Returns the help plugin id; overridden by the client pages.
	 * @return String.
	 */
	protected String editorUniqueGetHelpPlugin(){
		return "";
	}
	/**
	 * Adds the fragment composite; overridden by the client pages.
	 */
	protected void editorUnqiueAddFragementComposite(int operationCode, Composite pageControl){
	}
	protected boolean editorUniqueIsPreValidateNeeded(int mode){
		return false;
	}	
	

	
	protected String editorUniqueGetFileContents(){
		return "";
	}
	protected String editorUniqueGetFullFileContents(int mode){
		return "";
	}
	protected String editorUniqueGetFragmentFileContents(){
		return "";
	}
	protected String editorUniqueGetEnterFileNameMessage(){
		return "";
	}
	protected String editorUniqueGetFileExtensionMessage(){
		return "";
	}
	protected String editorUniqueGetCreationPageMustBeWebContent(){
		return "";
	}	
	protected String editorUniqueGetCreationPageNotDynamicWebContent(){
		return "";
	}
	protected String editorUniqueGetCreationWizardInvalidFile(){
		return "";
	}
	protected String editorUniqueGetCreationWizardInvalidFileNameMissing(){
		return "";
	}
	protected String editorUniqueGetCreationPageFileName(){
		return "";
	}
	protected String editorUniqueGetCreationPageCreateFragmentToolTip(){
		return "";
	}
	protected String editorUniqueGetCreationPageCreateAsFragment(){
		return "";
	}		
}
