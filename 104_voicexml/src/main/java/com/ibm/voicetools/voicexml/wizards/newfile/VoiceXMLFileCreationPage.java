/*
 * Gives VoiceFileCreationPage its VoiceXML-specific data: type names, extensions, help ids,
 * message texts and the initial file contents. The per-page lookups use the page number as an
 * index, where VOICEXML_MODE is 0 and VOICEXML_JSP_MODE is 1. New contents are either a full
 * document or a bare fragment, built from resource strings and the toolkit plugin's current
 * encoding. On selection events the page checks the chosen container against the workspace
 * projects. It stores the result in two fields, which validatePage then reads.
 */
package com.ibm.voicetools.voicexml.wizards.newfile;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.sed.wizards.newfile.VoiceFileCreationPage;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbench;

public class VoiceXMLFileCreationPage extends VoiceFileCreationPage {

	protected void setOperationCode(int code){
		super.operationCode = code;
	}
	
	/**
	 * The stored operation code, not a page number, decides which full template
	 * editorUniqueGetFullFileContents builds.
	 */
	protected int getOperationCode(){
		return super.operationCode;
	}

	/**
	 * Additional methods to avoid writing dual wizards
	 * 
	 */
	protected String editorUniqueGetEncoding(){
		// The encoding is read from the toolkit plugin on every call, so each new template uses
		// the current setting.
		VoiceToolkitPlugin plugin = (VoiceToolkitPlugin)(Platform.getPlugin("com.ibm.voicetools.ide")); //$NON-NLS-1$
		return plugin.getCurrentEncoding();
	}
	
	public VoiceXMLFileCreationPage(String pageName, IWorkbench workbench, IStructuredSelection selection) {
		super(pageName, workbench, selection);
	}
	
	public VoiceXMLFileCreationPage(String pageName, IWorkbench workbench, IStructuredSelection selection, int operationCode) {
		super(pageName, workbench, selection, operationCode);
	}
	
	/**
	 * These two values also index FILE_TYPE, FILE_EXTENSIONS and HELP_EXTENSIONS, so the row order
	 * of those arrays must follow them.
	 */
	public static int VOICEXML_MODE = 0;
	public static int VOICEXML_JSP_MODE = VOICEXML_MODE + 1;

	private static final String[] FILE_TYPE = {
				VoiceXMLResourceHandler.getString("VoiceXMLNewFileWizardTitlePrefix"), //$NON-NLS-1$
				VoiceXMLResourceHandler.getString("VoiceXMLJSPNewFileWizardTitlePrefix"), //$NON-NLS-1$
	};

	/**
	 * Each row lists the extensions accepted on one page, with the default first; for example page
	 * 1 accepts two, ".jsv" (the default) and ".jsvf".
	 */
	private static final String[][] FILE_EXTENSIONS = {
			{".vxml",".jsv"}, //$NON-NLS-1$ //$NON-NLS-2$
			{".jsv",".jsvf"} //$NON-NLS-1$ //$NON-NLS-2$
	}; 

	/**
	 * A pageNum outside 0 to 1 throws ArrayIndexOutOfBoundsException here and in the other
	 * per-page lookups.
	 */
	protected int editorUniqueGetFileExtensionsQuantity(int pageNum){
		return FILE_EXTENSIONS[pageNum].length;
	}

	protected String editorUniqueGetFileExtensions(int pageNum, int index){
		return FILE_EXTENSIONS[pageNum][index];
	}
	
	// Returns the default (first) extension for the page
	protected String editorUniqueGetFileExtensions(int pageNum){
		return editorUniqueGetFileExtensions(pageNum, 0);
	}
	
	/**
	 * Retrieves the single word description for the filetype
	 */
	protected String editorUniqueGetFileTypes(int pageNum){
		return FILE_TYPE[pageNum];
	}
		
	/**
	 * Used to define Context Sensitive Help Extensions per page
	 */
	private static final String[] HELP_EXTENSIONS = {
			".vxml_create", //$NON-NLS-1$
			".vxml_create", //$NON-NLS-1$
	};


	/**
	 * Both pages share the same help id.
	 */
	protected String editorUniqueGetHelpExtensions(int pageNum){
		return HELP_EXTENSIONS[pageNum];
	}

	protected String editorUniqueGetHelpPlugin() {
		return "com.ibm.voicetools.sed.editor.doc";
	}
	

	
	/**
	 * Only the JSP page gets the button that lets the user create a fragment.
	 */
	protected void editorUnqiueAddFragementComposite(int pageNum, Composite parent){
		if(pageNum == VOICEXML_JSP_MODE)
			createFragmentButtonComposite(parent);
	}

	/**
	 * The plain VoiceXML page skips pre-validation; every other page number asks for it.
	 */
	protected boolean editorUniqueIsPreValidateNeeded(int pageNum){
		if(pageNum == VOICEXML_MODE)
			return false;
		return true;
	}
  

	
	protected String editorUniqueGetFileContents(){
		if(!getIsFragmentDesired()){
			return editorUniqueGetFullFileContents(getOperationCode());
		}
		else{
			return editorUniqueGetFragmentFileContents();
		}
	}

	/**
	 * The result is the XML declaration with the current encoding, then the doctype, the root
	 * start tag, an optional content-type line, the meta entry, a comment and the end tag. This is
	 * the same prefix that VoiceXMLJSPXmlValidator.editorUniqueGetFileHeader builds.
	 */
	protected String editorUniqueGetFullFileContents(int pageNumForContent) {
			String templateStr =
			VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionStart") +
			editorUniqueGetEncoding() +
			VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionEnd") +
			VoiceXMLResourceHandler.getDoctypeEntry() + 
				VoiceXMLResourceHandler.getString("VoiceXMLStartTag");
				
			// JSP mode adds the JSP content-type line, indented four spaces, and uses the JSP user
			// message in the comment.
			if (getOperationCode() == VOICEXML_JSP_MODE){
					templateStr +=			
			"    " + VoiceXMLResourceHandler.getString("VoiceXMLJSPContentType") + "\n" +	
					VoiceXMLResourceHandler.getMetaEntry() +
					"    <!-- " + VoiceXMLResourceHandler.getString("VoiceXMLJSPUserMessage") + " -->\n" + 
					VoiceXMLResourceHandler.getString("VoiceXMLEndTag");
				}			
			else {
					templateStr +=			
				VoiceXMLResourceHandler.getMetaEntry() +
				"    <!-- " + VoiceXMLResourceHandler.getString("VoiceXMLUserMessage") + " -->\n" + 
				VoiceXMLResourceHandler.getString("VoiceXMLEndTag");
			}
				
		return templateStr;

	}

	/**
	 * A fragment has no declaration, doctype or root tags; VoiceXMLJSPXmlValidator supplies a
	 * header and footer for those when it validates. Unlike the full template, the fragment ends
	 * without a newline after the comment.
	 */
	protected String editorUniqueGetFragmentFileContents() {
		String fragStr =
			    VoiceXMLResourceHandler.getString("VoiceXMLJSPContentType") + "\n" +	
				VoiceXMLResourceHandler.getMetaEntry() +
				"    <!-- " + VoiceXMLResourceHandler.getString("VoiceXMLJSPUserMessage") + " -->";
		return fragStr;
	}
	
//	 Pre Validation methods

	private boolean preValidateFailed = false;
	/**
	 * Null when the last pre-validation passed; otherwise it holds the message that validatePage
	 * shows.
	 */
	private String preValidateErrorMessage;

	public void handleEvent(Event event) {

		// Only selection events rerun the project check, and they do so before delegating, so the
		// stored status is current when the superclass handles the event.
		if (event.type == SWT.Selection) {
			preValidateStatus();
		}

		super.handleEvent(event);

	}
	/**
	 * Retrieves the result of the Pre Validation check.
	 */
	private boolean preValidateStatus() {
		// A null message means the container passed.
		preValidateErrorMessage = preValidateProjectRoot();
		if (preValidateErrorMessage != null) {
			preValidateFailed = true;
		} else {
			preValidateFailed = false;
		}
		return preValidateFailed;
	}

	/**
	 * Pre-validation for the creation page If preValidateFailed is found then
	 * it should be displayed to the user as an error message. The validatePage
	 * does check the preValidateStatus for errors.
	 */
	public String preValidateProjectRoot() {
		IProject[] projects =
			ResourcesPlugin.getWorkspace().getRoot().getProjects();
		IPath containerPath;
		IProject preValidationProject = null;
		// With no container, the empty path has no project path as its prefix, so no project
		// matches and the check passes.
		if (getContainerFullPath() == null)
			containerPath = new Path(""); //$NON-NLS-1$
		else
			containerPath = getContainerFullPath();
		for (int i = 0; i < projects.length; i++) {
			// A path prefix test, so project "/Web" does not match container "/WebApp/x".
			if (projects[i].getFullPath().isPrefixOf(containerPath)) {
				preValidationProject = projects[i];
				// The second path segment must begin with WEBCONTENT. For example, "/MyWeb/Web
				// Content/dialogs" gives "Web Content" and passes, while "/MyWeb/src" gives "src"
				// and fails. A bare "/MyWeb" gives an empty string, which is too short to match,
				// so it fails as well.
				try {
					// Files in a web project must be created below the web content folder
					if (preValidationProject.hasNature(WEBNATURE)
						&& !containerPath.uptoSegment(2).removeFirstSegments(1).toString()
							.regionMatches(
								0,
								WEBCONTENT,
								0,
								WEBCONTENT.length())) {
						return VoiceXMLResourceHandler.getString("VoiceXMLNewFileCreationPageMustBeWebContent");
					}
				} catch (CoreException e) {
					// If the nature lookup throws, the loop breaks and null is returned, so the
					// container is treated as valid.
					e.printStackTrace();
				}
				// Only the first project whose path is a prefix of the container is checked.
				break;
			}
		}
		return null;
	}
	
    /**
     * A pre-validation error replaces any message from super.validatePage. The file name is
     * checked only while the page is still valid, so only one error message is shown at a time.
     */
    protected boolean validatePage() {
        boolean currentPageStatus = super.validatePage();
        if (preValidateFailed) {
            setErrorMessage(preValidateErrorMessage);
            currentPageStatus = false;
        }

        if (currentPageStatus) {
            String errorMessage = validateFileName();
            if (errorMessage != null) {
                setErrorMessage(errorMessage);
                currentPageStatus = false;
            }
        }

        return currentPageStatus;
    }

	/**
	 * The project nature that switches on the web content folder rule in preValidateProjectRoot.
	 */
	private static String WEBNATURE = "com.ibm.etools.j2ee.WebNature";
	private static String WEBCONTENT = "Web Content";
	
	 /**
     * Additional messages that might be displayed
     */

    protected String editorUniqueGetEnterFileNameMessage() {
        // These getters supply the superclass with the VoiceXML texts for its prompts and errors.
        return VoiceXMLResourceHandler.getString("VoiceXMLNewFileWizardEnterFileName");
    };
    protected String editorUniqueGetFileExtensionMessage() {
        return VoiceXMLResourceHandler.getString("VoiceXMLNewFileCreationPageInvalidFileExtension");
    }
    protected String editorUniqueGetCreationPageMustBeWebContent() {
        return VoiceXMLResourceHandler.getString("VoiceXMLNewFileCreationPageMustBeWebContent");
    }
    protected String editorUniqueGetCreationPageNotDynamicWebContent() {
        return VoiceXMLResourceHandler.getString("VoiceXMLNewFileCreationPageNotDynamicWebContent");
    }
    protected String editorUniqueGetCreationWizardInvalidFile() {
        return VoiceXMLResourceHandler.getString("VoiceXMLNewFileCreationWizard.InvalidFile");
    }
    protected String editorUniqueGetCreationWizardInvalidFileNameMissing() {
        return VoiceXMLResourceHandler.getString("VoiceXMLNewFileCreationWizard.InvalidFileNameMissing");
    }
    protected String editorUniqueGetCreationPageFileName() {
        return VoiceXMLResourceHandler.getString("VoiceXMLNewFileCreationPageFileName");
    }
    protected String editorUniqueGetCreationPageCreateFragmentToolTip() {
        return VoiceXMLResourceHandler.getString("VoiceXMLNewFileCreationPageCreateFragmentToolTip");
    }

    protected String editorUniqueGetCreationPageCreateAsFragment() {
        return VoiceXMLResourceHandler.getString("VoiceXMLNewFileCreationPageCreateAsFragment");
    }

}
