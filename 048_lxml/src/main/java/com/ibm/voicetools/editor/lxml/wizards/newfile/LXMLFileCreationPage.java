package com.ibm.voicetools.editor.lxml.wizards.newfile;

import com.ibm.voicetools.editor.lxml.nls.LXMLResourceHandler;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbench;

/**
 * New file page for LXML lexicon files.
 */
public class LXMLFileCreationPage extends VoiceFileCreationPage
{
    
/**
 * Without a mode the inherited operation code stays 0, which is LXML_MODE.
 */
public LXMLFileCreationPage(String pageName, IWorkbench workbench, IStructuredSelection selection)
{
    super(pageName, workbench, selection);
    
}

/**
 * Creates the page for the given operation mode.
 * 
 * @param pageName
 * @param workbench
 * @param selection
 * @param mode
 */
public LXMLFileCreationPage(String pageName, IWorkbench workbench, IStructuredSelection selection, int mode) {
    super(pageName, workbench, selection, mode);
}

protected String editorUniqueGetEncoding()
{
    return "UTF-8";
}
/**
 * Row index into FILE_TYPE, FILE_EXTENSIONS and HELP_EXTENSIONS. The last two have one row, so any
 * mode other than 0 throws ArrayIndexOutOfBoundsException on lookup.
 */
public static int LXML_MODE = 0;

//File type labels, indexed by operation mode
private static final String [] FILE_TYPE = {    
       LXMLResourceHandler.getString("LXMLNewFileWizardTitlePrefix"),
       LXMLResourceHandler.getString("LXMLNewFileWizardTitlePrefix")
};

//Files extensions must be updated if more types are supported
private static final String [][] FILE_EXTENSIONS = {
       { ".lxml", ".lxml" }
}; 
/**
 * Appended to the help plugin id: "com.ibm.voicetools.editor.lexicon.doc" + ".lexicon_create"
 * gives the help context id set on the page.
 */
private static final String [] HELP_EXTENSIONS = {
       ".lexicon_create"
};

protected void setOperationCode(int mode) {
    operationCode = mode;
}

protected int getOperationCode() {
    return operationCode;
}

/**
 * Two for LXML_MODE, but both entries are ".lxml", so only that extension is accepted.
 */
protected int editorUniqueGetFileExtensionsQuantity(int mode) {
    return FILE_EXTENSIONS[mode].length;
}

protected String editorUniqueGetFileExtensions(int mode, int index) {
    return FILE_EXTENSIONS[mode][index];
}

/**
 * Index 0 is the default extension. It pre-fills the name field and is appended when no extension
 * is typed.
 */
protected String editorUniqueGetFileExtensions(int mode) {
    return editorUniqueGetFileExtensions(mode,0);
}

protected String editorUniqueGetFileTypes(int mode) {
    return FILE_TYPE[mode];
}

protected String editorUniqueGetHelpExtensions(int mode) {
    return HELP_EXTENSIONS[mode];
}

protected String editorUniqueGetHelpPlugin()
{
    return "com.ibm.voicetools.editor.lexicon.doc"; //$NON-NLS-1$
}

/**
 * Determines if we will do pre-validation before handing off to super.validatePage().
 * Returns false for LXML_MODE and true for any other mode.
 *
 * @return boolean
 * @see		VoiceFileCreationPage#editorUniqueIsPreValidateNeeded
 */
protected boolean editorUniqueIsPreValidateNeeded(int operation) {
    if (operation == LXML_MODE){
        return false;
    }else{
        return true;
    }
}

//There are 2 versions of the file contents- one with synthesizer tags, one without
//editorUniqueGetFileContents() returns the correct version

protected String editorUniqueGetFileContents()
{
    // Both branches make the same call. The radio choice still takes effect because the header
    // builder reads getIsSynthesizerDesired() again.
    if (getIsSynthesizerDesired()){
        return editorUniqueGetFullFileContents(getOperationCode());
    }else{    
        return editorUniqueGetFullFileContents(getOperationCode());
    }
}

/**
 * Header, then a placeholder comment, then the footer that closes the root element the header
 * opened. Keep this order.
 */
protected String editorUniqueGetFullFileContents(int operation)
{
    String returnString;
    String tempString;
    
    tempString = editorUniqueGetHeader(operation,getIsSynthesizerDesired());
    tempString = tempString + "    <!-- "+LXMLResourceHandler.getString("LXMLUserMessage")+" -->\n\n";
    returnString = tempString;
    
    tempString = editorUniqueGetFooter(operation,getIsSynthesizerDesired());
    return returnString + tempString;
}

/**
 * Static and independent of page state; mode is not used. Pieces join in this order: XML
 * declaration around the encoding, doctype, root start tag, xml:lang value, then the synthesizer
 * or recognition tail. The declared encoding comes from the same getEncoding() used to write the
 * bytes.
 */
public static String editorUniqueGetHeader(int mode, boolean isSynthesize)
{
    String returnString;
    String tempString;
    
    
    tempString = LXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionStart") + LXMLResourceHandler.getEncoding() + LXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionEnd") + LXMLResourceHandler.getDoctypeEntry() + LXMLResourceHandler.getString("LXMLStartTag" )+ LXMLResourceHandler.getXmlLang();
    returnString = tempString;
    
    if (isSynthesize) {
        tempString = LXMLResourceHandler.getString("LXMLSynthesizerStartTag2") +LXMLResourceHandler.getString("LXMLSynthesizerStartTag3");
    }else{	
        tempString = LXMLResourceHandler.getString("LXMLRecognitionStartTag2") + LXMLResourceHandler.getString("LXMLRecognitionStartTag3");
    }
    
    return returnString + tempString;
}

/**
 * The same closing tag for every mode and file type; both parameters are unused.
 */
public static String editorUniqueGetFooter(int mode, boolean isSynthesize)
{
    String returnString;
    String tempString;
    
    tempString = LXMLResourceHandler.getString("LXMLEndTag" );
    returnString = tempString;
    
    return returnString;
}


/**
 * These hide the superclass fields of the same name. Only this class's handleEvent sets them, and
 * only this class's validatePage reads them.
 */
private boolean preValidateFailed = false;
private String preValidateErrorMessage;

/**
 * Refresh the status first, because super.handleEvent revalidates the page.
 */
public void handleEvent(Event event) {
    if (event.type == SWT.Selection) {
        preValidateStatus();
    } 
  
    super.handleEvent(event);
    
  }

private boolean preValidateStatus()
{
	preValidateErrorMessage = preValidateProjectRoot();
	if (preValidateErrorMessage != null)
	{
		preValidateFailed = true;
	}
	else
	{
		preValidateFailed = false;
	}
	return preValidateFailed;
}

/**
 * Determines if we are the correct project root for the wizard to be used in. Here that translates to being
 * in the "WebContent" directory when the project has a web project nature.
 *
 * Only fills in the errorMessage
 * 
 * @return String 	errorMessage
 */
public String preValidateProjectRoot()
{
  	// Returns null when no rule applies. Example: container "/Proj/WebContent/lex" starts with
  	// project path "/Proj". uptoSegment(2) gives "/Proj/WebContent", and removing the first
  	// segment gives "WebContent", which passes.
  	IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
  	
  	IProject project = null;
  
  	IPath containerPath;
  	
  	// No container chosen yet. The empty path starts with no project path, so the result is null.
  	if (getContainerFullPath() == null)
  	{
    	containerPath = new Path("");
  	}
  	else
  	{
    	containerPath = getContainerFullPath();
  	}
  
  	for (int i = 0; i < projects.length; i++)
  	{
	    // Segment-wise path prefix test. The first project in array order that matches decides the
	    // result.
	    if (projects[i].getFullPath().isPrefixOf(containerPath))
	    {
	            project = projects[i];

	            try
	            {
					// Only web or static web projects are restricted; any other matching project
					// is accepted.
					if (project.hasNature(WEBNATURE) || project.hasNature(STATICWEBNATURE))
					{ 
						String interiorPath = containerPath.uptoSegment(2).removeFirstSegments(1).toString();	
					  	// Prefix test, so any folder name beginning with WebContent also passes.
					  	if (interiorPath.regionMatches(0,WEBCONTENT,0,WEBCONTENT.length()))
					  	{
		  					return null; // WebContent is correct source folder
					  	}
						return LXMLResourceHandler.getString("LXMLNewFileCreationPageMustBeWebContent");
					}
					else
					{
						return null;
					}
				}
				catch (CoreException e)
				{
					e.printStackTrace();
					// When the natures can't be read, no error is reported.
					return null;
				} 
	    }
  	}
  	
  return null;
}

/**
 * The pre-validation message replaces super's, and the file name is checked only if both checks
 * passed.
 */
protected boolean validatePage() {
		boolean result = super.validatePage();
		
		if (preValidateFailed)
		{
			setErrorMessage(preValidateErrorMessage);
			result = false;
		}
		if (result)
        {
            String validateErrorMessage = validateFileName();
            if (validateErrorMessage != null)
            {
                setErrorMessage(validateErrorMessage);
                result = false;
            }
        }
		return result;
	}

/**
 * Returns the "Enter a file name" message
 * 
 * @returns String
 */
protected String editorUniqueGetEnterFileNameMessage()
{
    return LXMLResourceHandler.getString("LXMLNewFileWizardEnterFileName");
}

/**
 * Returns the "Invalid file extension" message
 * 
 * @returns String
 */
protected String editorUniqueGetFileExtensionMessage()
{
    return LXMLResourceHandler.getString("LXMLNewFileCreationPageInvalidFileExtension");
}

protected String editorUniqueGetCreationPageMustBeWebContent()
{
	return LXMLResourceHandler.getString("LXMLNewFileCreationPageMustBeWebContent");
}

protected String editorUniqueGetCreationPageNotDynamicWebContent()
{
	return LXMLResourceHandler.getString("LXMLNewFileCreationPageNotDynamicWebContent");
}

protected String editorUniqueGetCreationWizardInvalidFile()
{
	return LXMLResourceHandler.getString("LXMLNewFileCreationWizard.InvalidFile");
}

protected String editorUniqueGetCreationWizardInvalidFileNameMissing()
{
	return LXMLResourceHandler.getString("LXMLNewFileCreationWizard.InvalidFileNameMissing");
}

protected String editorUniqueGetCreationPageFileName()
{
    return LXMLResourceHandler.getString("LXMLNewFileCreationPageFileName");
}
protected String editorUniqueFileTypeToolTip()
{
    return LXMLResourceHandler.getString("LXMLFileTypeToolTip");
}
protected String editorUniqueFileType1()
{
    return LXMLResourceHandler.getString("LXMLFileType1");
}
protected String editorUniqueFileType2()
{
    return LXMLResourceHandler.getString("LXMLFileType2");
}


}
