package com.ibm.voicetools.editor.ccxml.wizards.newfile;

import com.ibm.voicetools.editor.ccxml.edit.nls.CCXMLResourceHandler;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbench;

/**
 * This class is the Page used to select the
 * target directory and CCXML filename 
 * 
 */
public class CCXMLFileCreationPage extends VoiceFileCreationPage {
	

	public CCXMLFileCreationPage(String pageName, IWorkbench aWorkbench, IStructuredSelection selection) {
		super(pageName, aWorkbench, selection);
	}
	public CCXMLFileCreationPage(String pageName, IWorkbench aWorkbench, IStructuredSelection selection, int mode) {
		super(pageName, aWorkbench, selection, mode); 
	}


	
	/**
	 * Returns the current encoding of the voice toolkit plugin.
	 * @return String.
	 */
	protected String editorUniqueGetEncoding(){
		// The plugin registered as com.ibm.voicetools.ide must be a VoiceToolkitPlugin or this
		// cast throws.
		return ((VoiceToolkitPlugin)Platform.getPlugin("com.ibm.voicetools.ide")).getCurrentEncoding();
	}
	
	protected void setOperationCode(int value){
		super.setOperationCode(value);
	}
	
	protected int getOperationCode(){
		return super.getOperationCode();	
	}	
	

	public static int CCXML_MODE= 0;	

	private static final String[] FILE_TYPE = {
		CCXMLResourceHandler.getString("CCXMLNewFileWizardTitlePrefix"),
		CCXMLResourceHandler.getString("CCXMLNewFileWizardTitlePrefix")
	};
	/**
	 * The file extensions per mode; the first one is the default.
	 */
	private static final String [][] FILE_EXTENSIONS = {
		{ ".ccxml", ".ccxml" }
	};

	private static final String [] HELP_EXTENSIONS = {
		".ccxml_create", ".ccxml_create"
	};
	
	/**
	 * Returns the number of file extensions allowed in the given mode.
	 */
	protected int editorUniqueGetFileExtensionsQuantity(int mode){
		// FILE_EXTENSIONS has a row only for mode 0. Any other mode throws
		// ArrayIndexOutOfBoundsException here and in the extension lookups below.
		return FILE_EXTENSIONS[mode].length;
	}
	/**
	 * Returns the file extension at the given index for the given mode.
	 * @return String.
	 */
	protected String editorUniqueGetFileExtensions(int mode, int index){
		return FILE_EXTENSIONS[mode][index];
	}
	
	/**
	 * Returns the default file extension for the given mode.
	 * @return String.
	 */
	protected String editorUniqueGetFileExtensions(int mode){
		return editorUniqueGetFileExtensions(mode, 0);
	}
	/**
	 * Returns the file type label for the given mode.
	 * @return String.
	 */
	protected String editorUniqueGetFileTypes(int mode){
		return FILE_TYPE[mode];
	}
	
  /**
   * Returns the help context suffix for the given mode.
   *
   */
	protected String editorUniqueGetHelpExtensions(int mode){
		return HELP_EXTENSIONS[mode];
	}	
	/**
	 * Returns the help plugin id.
	 * @return String.
	 */
	protected String editorUniqueGetHelpPlugin(){
		return "com.ibm.voicetools.editor.ccxml.doc";
	}
	/**
	 * Defines whether the mode requires a prevalidate
	 * status prior to attempting to finish.
	 * @return boolean.
	 */
	protected boolean editorUniqueIsPreValidateNeeded(int mode){
		// CCXML_MODE skips project-root prevalidation in the base preValidateStatus; every other
		// mode requires it.
		if (mode==CCXML_MODE){
			return false;
		}
		else{
			return true;
		}
	}	
	

	/**
	 * Returns the initial contents of the new file.
	 * @return String.
	 */
	protected String editorUniqueGetFileContents(){
		if (!getIsFragmentDesired()){
			return editorUniqueGetFullFileContents(getOperationCode());
		}
		else{
			return editorUniqueGetFragmentFileContents();
		}
	}
	
	protected String editorUniqueGetFullFileContents(int mode){
		// The declaration names CCXMLResourceHandler.getEncoding(), the same encoding
		// createNewFile uses to turn this text into bytes, so the declared and actual encodings
		// agree. The body is an empty root element holding one comment.
		return  CCXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionStart") +
			CCXMLResourceHandler.getEncoding() +
			CCXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionEnd") +
			CCXMLResourceHandler.getDoctypeEntry() +
			CCXMLResourceHandler.getString("CCXMLStartTag") +
			"    <!-- " +
			CCXMLResourceHandler.getString("CCXMLUserMessage") +
			" -->\n\n" +
			CCXMLResourceHandler.getString("CCXMLEndTag");		
	}

 	/***
	 * Override functions
	 */
	private boolean preValidateFailed = false;
	/**
	 * These fields hide the base-class fields of the same name. This class's preValidateStatus and
	 * validatePage read and write only these copies.
	 */
	private String preValidateErrorMessage;

	public void handleEvent(Event e) {		
		// Prevalidation reruns only on selection events. It runs before super.handleEvent so that
		// page validation there sees the fresh flag.
		if (e.type == SWT.Selection) {
			preValidateStatus();
		}	
		super.handleEvent(e);
	}
	
	private boolean preValidateStatus() {
		// Unlike the base version, this runs the project-root check whatever
		// editorUniqueIsPreValidateNeeded returns.
		preValidateErrorMessage = preValidateProjectRoot();
		if (preValidateErrorMessage != null){
			preValidateFailed = true;
		}
		else{
			preValidateFailed = false;
		}
		return preValidateFailed;
	}	
	
	// This method does some early validation on the project to home of the file
	// being created/edited.  In a web project it MUST be under WebContent, and
	// nested folders are handled
	public String preValidateProjectRoot() {		
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IProject[] projectArray = ws.getRoot().getProjects();
		IProject theProject = null;

		IPath path = getContainerFullPath();
		if (path == null) {
			path=new Path("");
		}
		for (int i = 0; i < projectArray.length; i++){
			// Segment prefix match: the project whose full path is a segment prefix of the container
			// path is taken as its owner. An empty container path matches no project, so the method
			// returns null.
			if (projectArray[i].getFullPath().isPrefixOf(path))
			{
				theProject = projectArray[i];
				try {
					if (theProject.hasNature(WEBNATURE)){ 
						// For "/Proj/WebContent/sub", uptoSegment(2) gives "/Proj/WebContent" and
						// removeFirstSegments(1) gives "WebContent", which must start with
						// WEBCONTENT.
						if (path.uptoSegment(2).removeFirstSegments(1).toString().regionMatches(0,WEBCONTENT,0,WEBCONTENT.length()))
							return null;
						else
							return CCXMLResourceHandler.getString("CCXMLNewFileCreationPageMustBeWebContent");
					}
					else{
						// projects without the web nature are not checked
						return null;
					}
				} catch (CoreException e) {
					// A failed nature check is only printed. The loop then stops and null lets the
					// page proceed.
					e.printStackTrace();
				}		
				break;
			}
		}
		return null;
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


 	/*************
 	 * Messages used by the file creation page.
 	 *
 	 */
	protected String editorUniqueGetEnterFileNameMessage(){
		return CCXMLResourceHandler.getString("CCXMLNewFileWizardEnterFileName");
	}
	protected String editorUniqueGetFileExtensionMessage(){
		return CCXMLResourceHandler.getString("CCXMLNewFileCreationPageInvalidFileExtension");
	}
	protected String editorUniqueGetCreationPageMustBeWebContent(){
		return CCXMLResourceHandler.getString("CCXMLNewFileCreationPageMustBeWebContent");
	}	
	protected String editorUniqueGetCreationPageNotDynamicWebContent(){
		return CCXMLResourceHandler.getString("CCXMLNewFileCreationPageNotDynamicWebContent");
	}
	protected String editorUniqueGetCreationWizardInvalidFile(){
		return CCXMLResourceHandler.getString("CCXMLNewFileCreationWizard.InvalidFile");
	}
	protected String editorUniqueGetCreationWizardInvalidFileNameMissing(){
		return CCXMLResourceHandler.getString("CCXMLNewFileCreationWizard.InvalidFileNameMissing");
	}
	protected String editorUniqueGetCreationPageFileName(){
		return CCXMLResourceHandler.getString("CCXMLNewFileCreationPageFileName");
	}
	protected String editorUniqueGetCreationPageCreateFragmentToolTip(){
		return CCXMLResourceHandler.getString("CCXMLNewFileCreationPageCreateFragmentToolTip");
	}
	protected String editorUniqueGetCreationPageCreateAsFragment(){
		return CCXMLResourceHandler.getString("CCXMLNewFileCreationPageCreateAsFragment");
	}		
}
