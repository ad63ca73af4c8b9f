/*
 * Extends the Eclipse new-file page with a recognition/synthesizer choice, file-name and extension
 * checks, a web-project folder check and initial file contents. Subclasses supply extensions,
 * messages, help ids and contents through the editorUnique hooks, which return empty or neutral
 * defaults here. createControl builds the page and runs the folder check, each selection event
 * reruns it, and validatePage combines the base checks, that stored result and the name check. At
 * finish, finish() fixes or rejects the name, then createNewFile writes the hook contents into the
 * new file and formats it.
 */
package com.ibm.voicetools.editor.lxml.wizards.newfile;

import com.ibm.voicetools.editor.lxml.nls.LXMLResourceHandler;
import com.ibm.voicetools.model.lxml.format.FormatProcessorLXML;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.help.WorkbenchHelp;

public class VoiceFileCreationPage extends WizardNewFileCreationPage {
	/**
	 * Mode index passed to the per-mode hooks; subclass arrays such as FILE_EXTENSIONS are indexed
	 * by it, so it must stay within their bounds.
	 */
	protected int operationCode = 0;
	private IWorkbench workbench;

	//Controls to allow the user to select the desired file type
	private Button isRadioButtonRecognition = null;
	private Button isRadioButtonSynthesizer = null;
	/**
	 * Static, so every instance shares these two fields: getIsSynthesizerDesired stores the last
	 * button states read here, and editorAddFileType uses them to preselect the buttons on the
	 * next page built in the same JVM.
	 */
	static boolean checkButtonRecognitionValue = false;
	static boolean checkButtonSynthesizerValue = false;
	
	/**
	 * Project nature ids and source folder name that preValidateProjectRoot checks against.
	 */
	public static String WEBNATURE="com.ibm.wtp.web.WebNature";
	public static String STATICWEBNATURE="com.ibm.wtp.web.StaticWebNature";
	public static String WEBCONTENT="WebContent";
	
public VoiceFileCreationPage(String pageName, IWorkbench workbench, IStructuredSelection selection)
{
	super(pageName, selection);
	this.workbench = workbench;
}

/**
 * The new file page. This page allows basic file creation using WizardNewFileCreationPage.
 * 
 * @param pageName
 * @param workbench
 * @param selection
 * @param mode
 */
public VoiceFileCreationPage(String pageName, IWorkbench workbench, IStructuredSelection selection, int mode)
{
	super(pageName, selection);
	this.workbench = workbench;
	// The mode is stored before createControl runs, because createControl reads it for the default
	// name, the file-type group and the help id.
	setOperationCode(mode);
}

/**
 * Called to activate this page when it is first needed
 */

public void createControl(Composite parent)
{
	// The base page must build its controls first; the file-type group and the extra label are
	// then added to its composite.
	super.createControl(parent);
	
	Composite composite =(Composite)getControl();
	
	GridData gridData = (GridData)composite.getLayoutData();
	
	// Seeds the name field with only the default extension, such as ".lxml" in
	// LXMLFileCreationPage; validateFileName reports this dot-first name as missing a name until
	// the user types one in front of it.
	setFileName(editorUniqueGetFileExtensions(getOperationCode()));
	
	editorAddFileType(getOperationCode(), composite);
	
	new Label(composite, SWT.NONE);  //Add label for layout kludge
	
	//Add help ID
	WorkbenchHelp.setHelp(composite, editorUniqueGetHelpPlugin()+editorUniqueGetHelpExtensions(getOperationCode()));

	//Pre-Validate to see if some common errors can be caught
	//First- determine if we are in the correct project root for a web based application
	
	preValidateStatus();
	
}

/**
 * Result of the last folder check, read by validatePage; createControl and handleEvent refresh it.
 */
protected boolean preValidateFailed = false;
protected String preValidateErrorMessage;

public void handleEvent(Event event) {
    // The folder check is rerun before the base page handles the event, so the validation that
    // follows sees the container as currently chosen.
    if (event.type == SWT.Selection) {
    		preValidateStatus();
    } 
  
    super.handleEvent(event);
    
  }
  
protected boolean validatePage() {
		// Order matters: the base checks run first, a failed folder check then replaces their
		// message, and the name check runs only while everything before it passed, so at most one
		// of these messages is left set.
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
 * A null message from preValidateProjectRoot means the check passed. Because
 * preValidateProjectRoot is public and overridable, a subclass version supplies the message.
 */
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
 * Validates the filename typed. Returns an error
 * message if the filename is not valid, otherwise null.
 * 
 * @return String validation message
 */
public String validateFileName()
{

    // Only the text after the last dot is checked: "a.b.lxml" checks ".lxml", while "abc", with no
    // dot, passes here and gets the default extension in finish.
    String fileName = getFileName();
    if(fileName != null){
    String fileExtension = null;
    int lastIndexOf = fileName.lastIndexOf("."); //$NON-NLS-1$
    // A dot at index 0 leaves no base name; substring(0) is then the whole name, so ".lxml" gets
    // the enter-file-name message.
    if(lastIndexOf == 0){
        if (fileName.substring(lastIndexOf).compareTo(fileName) == 0)
            return editorUniqueGetEnterFileNameMessage();
        else
            return null;
    }
    else{
        if(lastIndexOf > 0){
            fileExtension = fileName.substring(lastIndexOf);
            String validationMessage = validateFileExtension(fileExtension);
            if( validationMessage != null)
              return validationMessage;
        }   
    }
    }
	return null;
}
/**
 * Validates the file extension. Returns an error
 * message if the extension is not valid, otherwise null.
 * 
 * @param fileExtension
 * @return String validation message
 */
public String validateFileExtension(String fileExtension)
{
    if (fileExtension != null)
       {
       // Compares case-insensitively against each extension of the current mode and stops at the
       // first match, so ".LXML" is accepted in LXMLFileCreationPage.
       int quantity = editorUniqueGetFileExtensionsQuantity(getOperationCode());
       boolean validExtension = false;
		
       for (int i = 0; i < quantity && validExtension == false; i++)
       {
           if (fileExtension.equalsIgnoreCase(editorUniqueGetFileExtensions(getOperationCode(), i)))
           {
               validExtension = true;
           }
       }
       if (validExtension == false)
       {
            // The message is the hook's prefix followed by the mode's first extension, for example
            // the prefix plus ".lxml".
            String message = editorUniqueGetFileExtensionMessage() + editorUniqueGetFileExtensions(getOperationCode());
            return message;	
       }
        }
		return null;
    
}


public String preValidateProjectRoot()
{
  	// Scans all workspace projects for one whose full path is a segment prefix of the chosen
  	// container; the first match in array order decides the result.
  	IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
  	
  	IProject project = null;
  
  	IPath containerPath;
  	
  	// Without a container an empty path is used; it has no segments, so no project path is its
  	// prefix and the method returns null.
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
	    if (projects[i].getFullPath().isPrefixOf(containerPath))
	    {
		            project = projects[i];

		            try
		            {
						if (project.hasNature(WEBNATURE) || project.hasNature(STATICWEBNATURE))
						{ 
							// Takes the container's second segment: "/Proj/WebContent/lex" gives
							// "WebContent". regionMatches tests only the start, so "WebContentOld"
							// also passes.
							String interiorPath = containerPath.uptoSegment(2).removeFirstSegments(1).toString();	
						  	if (interiorPath.regionMatches(0,WEBCONTENT,0,WEBCONTENT.length()))
						  	{
				  				return null; // WebContent is correct source folder
						  	}
							// Reached for a container outside WebContent, such as "/Proj/src", or
							// for the project root "/Proj" itself, whose interior path is empty.
							return LXMLResourceHandler.getString("LexiconNewFileCreationPageMustBeWebContent");
						}
						else
						{
							// Projects with neither web nature accept any folder.
							return null;
						}
					}
					catch (CoreException e)
					{
						// A failure in hasNature is printed and then treated as a pass.
						e.printStackTrace();
						return null;
					}			
	    }
  	}
  	return null;
}


/*
 * @see WizardNewFileCreationPage#finish()
 */
public boolean finish()
{
    // Called by performFinish before the file is created; it may rewrite the name field, so
    // createNewFile uses the final name.
    String fileName = getFileName();
    String fileExtension = null;
    int lastIndexOf = fileName.lastIndexOf("."); //$NON-NLS-1$
    // Dot-first names such as ".lxml" are rejected here with an error dialog, not a page message.
    if(lastIndexOf == 0){
        MessageDialog.openError(
            getContainer().getShell(), 
            editorUniqueGetCreationWizardInvalidFile(), 
            editorUniqueGetCreationWizardInvalidFileNameMissing());
        return false;
    }
    else{
        if(lastIndexOf > 0){
            fileExtension = fileName.substring(lastIndexOf);
        }   
    }
    
    // A name with no dot, such as "words", becomes "words.lxml" in LXMLFileCreationPage.
    if (fileExtension == null)
    {
       // No extension given, so append the default one
       
       setFileName(fileName+editorUniqueGetFileExtensions(getOperationCode()));

       // After the name change, finishing continues only if the page is still marked complete.
       return isPageComplete();
    }
    
    // A wrong extension, such as "words.txt", stops the finish with a dialog that shows the
    // extension message.
    String errorMessage = validateFileExtension(fileExtension);
    
    if (errorMessage != null)
    {
        MessageDialog.openError(
            getContainer().getShell(), 
            editorUniqueGetCreationWizardInvalidFile(), 
            errorMessage);
        return false;
    }
    
  return true;
}

/*
 * @see WizardNewFileCreationPage#createNewFile
 */
public IFile createNewFile() {
    //Create the basic/boring/blank file
    IFile file = super.createNewFile();
    
    // A null from the base creation is passed up, and performFinish then stops.
    if(file==null)
    {
        //There was a problem and so the file could not be created
        return file;
    }
    else
    {
        //Now let's put some initial content in the file based on the operation code
        String contents = editorUniqueGetFileContents();
        // Contents are encoded with the resource handler's encoding and appended to the new empty
        // file, forced and without local history. Write or encoding failures are only printed, so
        // the file is still formatted and returned.
        try {
            file.appendContents(
                new ByteArrayInputStream(contents.getBytes(LXMLResourceHandler.getEncoding())),
                true, false, null);
        }
        catch (CoreException exception) {
            exception.printStackTrace();
        }
        catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        // format the file
        try
        {
            // Format errors of both kinds are caught and ignored here.
            FormatProcessorLXML FormatProcessor = new FormatProcessorLXML();
            if (FormatProcessor != null)
            {
                FormatProcessor.formatFile(file);
            }
        }
        catch (IOException io)
        {
            // errors logged inside format
        }
        catch (CoreException ce)
        {
            // errors logged inside format
        }
        return file;
    }
}

protected String getNewFileLabel() {
    // The label for the name field comes from the mode's file-type hook.
    return new String(editorUniqueGetFileTypes(getOperationCode()));
}

public boolean getIsSynthesizerDesired(){
    // Before createControl builds the buttons there is no choice yet, so recognition is assumed.
    if(isRadioButtonSynthesizer == null){
        return false;
    }else{
        // Reading the buttons also stores both states in the static fields for the next page.
        checkButtonRecognitionValue = isRadioButtonRecognition.getSelection();
        checkButtonSynthesizerValue = isRadioButtonSynthesizer.getSelection();
        return checkButtonSynthesizerValue ;
    }
}

public static int Lexicon_MODE = 0;

//File type labels, indexed by operation mode
private static final String [] FILE_TYPE = {    
		LXMLResourceHandler.getString("LexiconNewFileWizardTitlePrefix"),
		LXMLResourceHandler.getString("LexiconNewFileWizardTitlePrefix")
};
   
//Files extensions must be updated if more types are supported
private static final String [][] FILE_EXTENSIONS = {
		{ ".lxml", ".lxml" }
};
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
 * Neutral defaults follow: one empty extension, empty strings and no pre-validation.
 * LXMLFileCreationPage overrides them with its .lxml extension, resource strings and header/footer
 * contents.
 */
protected int editorUniqueGetFileExtensionsQuantity(int mode) {
    return 1;
}

protected String editorUniqueGetFileExtensions(int mode, int index) {
    return "";
}

protected String editorUniqueGetFileExtensions(int mode) {
    return "";
}

protected String editorUniqueGetFileTypes(int mode) {
    return "";
}

protected String editorUniqueGetHelpExtensions(int mode) {
    return "";
}

protected String editorUniqueGetHelpPlugin()
{
    return "";
}

protected void editorAddFileType(int mode,Composite composite) {

    // Group holding the two file-type radio buttons in a one-column grid that fills the row's
    // width.
    Group grammarFileType = new Group(composite, 1);
    grammarFileType.setText(LXMLResourceHandler.getString("LXMLPropertyPage.FileType"));
    grammarFileType.setToolTipText(editorUniqueFileTypeToolTip());
    GridLayout grammarFileLayout = new GridLayout();
    grammarFileLayout.numColumns = 1;
    grammarFileType.setLayout(grammarFileLayout);
    GridData data = new GridData(GridData.VERTICAL_ALIGN_CENTER);
    data.horizontalIndent = 0;
    data.verticalAlignment = GridData.FILL;
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    grammarFileType.setLayoutData(data);
    
    Composite fileTypeComposite = new Composite(grammarFileType, SWT.LEFT);
    GridLayout fileTypeLayout = new GridLayout();
    fileTypeLayout.numColumns = 1;
    fileTypeComposite.setLayout(fileTypeLayout);
    GridData groupData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
    groupData.horizontalIndent = 0;
    groupData.verticalAlignment = GridData.FILL;
    groupData.horizontalAlignment = GridData.FILL;
    fileTypeComposite.setLayoutData(groupData);
  
    //If the synthesizer radio button is not selected, select recognition
    if(!checkButtonSynthesizerValue){
        checkButtonRecognitionValue = true;
    }
    // Both radio buttons share fileTypeComposite, so SWT keeps only one of them selected;
    // getIsSynthesizerDesired reads them later.
    isRadioButtonRecognition = new Button(fileTypeComposite, SWT.RADIO);
    isRadioButtonRecognition.setSelection(checkButtonRecognitionValue);
    isRadioButtonRecognition.setToolTipText(editorUniqueFileTypeToolTip());
    isRadioButtonRecognition.setText(editorUniqueFileType1());
    
    isRadioButtonSynthesizer = new Button(fileTypeComposite, SWT.RADIO);
    isRadioButtonSynthesizer.setSelection(checkButtonSynthesizerValue);
    isRadioButtonSynthesizer.setToolTipText(editorUniqueFileTypeToolTip());
    isRadioButtonSynthesizer.setText(editorUniqueFileType2());
   
}

protected boolean editorUniqueIsPreValidateNeeded(int mode) {
    return false;
}

/**
 * Contents that createNewFile writes into the new file; empty here, so the base leaves the file
 * empty.
 */
protected String editorUniqueGetFileContents()
{
	return "";
}

protected String editorUniqueGetFullFileContents(int mode)
{
    return "";
}

protected String editorUniqueGetEnterFileNameMessage()
{
    return "";
}

protected String editorUniqueGetFileExtensionMessage()
{
    return "";
}

protected String editorUniqueGetCreationPageMustBeWebContent()
{
	return "";
}

protected String editorUniqueGetCreationPageNotDynamicWebContent()
{
	return "";
}

protected String editorUniqueGetCreationWizardInvalidFile()
{
	return "";
}

protected String editorUniqueGetCreationWizardInvalidFileNameMissing()
{
	return "";
}

protected String editorUniqueGetCreationPageFileName()
{
    return "";
}
protected String editorUniqueFileTypeToolTip()
{
    return "";
}
protected String editorUniqueFileType1()
{
    return "";
}
protected String editorUniqueFileType2()
{
    return "";
}


}
