package com.ibm.voicetools.editor.voicexml.wizards.rdc;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextViewer;
import com.ibm.sed.flatmodel.FlatModel;
import com.ibm.sed.model.StructuredModel;
import com.ibm.voicetools.editor.voicexml.model.VXMLElement;
import com.ibm.sed.model.xml.DocumentImpl;
import com.ibm.sed.model.xml.ElementImpl;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.voicetools.editor.voicexml.actions.ActionSupport;
import com.ibm.voicetools.editor.voicexml.content.ContentTypeHandlerForJSV;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.wizards.datatransfer.FileSystemStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.w3c.dom.CharacterData;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles the overall configuration of the RDC Wizard
 */

public class RDCWizard extends Wizard implements IOverwriteQuery {
    // cursors (Win32 IDC_WAIT)
    protected static int cursorWait = OS.LoadCursor(0, 32514);

    // pages
    protected RDCWizardFirstPage    firstPage   = null;
    protected RDCWizardSecondPage   secondPage  = null;
    protected RDCWizardThirdPage    thirdPage   = null;
    protected RDCWizardFourthPage   fourthPage  = null;
    
    // editor variables
    protected StructuredTextEditor      textEditor; 
    protected StructuredTextViewer      textViewer;      //TextViewer
    protected XMLModel                   xmlModel;        //StructuredModel
    protected FlatModel					 flatModel;	      //IDocument
    protected IPath                      platformPath;
    protected IPath                      esFilePathForWriting;
    protected int                        cursorOffset;
    protected String					 objectName;
    protected String					 originalObjectName;
    protected String					 scriptVarName;
    protected String[]					 returnVariablesForSubdialog;
    protected String[]					 parameterNamesForSubdialog;
    protected String[][]				 paramNamesAndDefaultValuesForSubdialog;
    protected String[][]				 fieldNamesAndDefaultValuesForSubdialog;
    protected String[][]				 originalFieldNamesAndDefaultValuesForSubdialog;
    protected String[]					 templateSubdialogNames;
    protected String[]					 returnVariablesForTemplate;
    public Composite                     myPageContainer;
    IFile editorFile = null;
    
    protected static final int ES_FILE      = 0;
    protected static final int VXML_FILE    = 1;
    
    /**
     * Indexed by ES_FILE and VXML_FILE; holds the files found by the latest setVxmlEsFile calls.
     */
    protected File[] vxmlEsFile = new File[2];

    /**
     * Subclass of ImportOperation that runs the import synchronously.
     * Existing files are not overwritten, since the wizard answers every
     * overwrite query with "NO".
     */
    static class RDCWizardImportOperation extends ImportOperation {
        private final RDCWizard wizard;

        public RDCWizardImportOperation(RDCWizard wizard, IPath destPath, FileSystemStructureProvider provider, IOverwriteQuery overwriteImplementor,
                List fileFolders) {
            super(destPath, provider, overwriteImplementor, fileFolders);
            this.wizard = wizard;
        }

        public void myExecute() {
            try {
                // The import runs in the calling thread with a null progress monitor. A
                // cancellation is swallowed, so the caller cannot tell the import stopped early.
                super.execute(new NullProgressMonitor());
            } catch (OperationCanceledException ex) {
            }
        }
    }

    
    /**
     * RDCWizard Constructor.  The textviewer, textEditor, model, 
     * flatmodel, and editorfile variables are initialized here.
     * 
     * @param p_textEditor
     */
    public RDCWizard (StructuredTextEditor p_textEditor) {
        textEditor 		= p_textEditor;
        textViewer 		= textEditor.getTextViewer();
        
        // The editor input must be a file input or the cast fails. editorFile anchors every
        // project path this wizard builds.
        editorFile = ((IFileEditorInput)((EditorPart)textEditor).getEditorInput()).getFile();
        
        xmlModel 		= (XMLModel)textEditor.getModel();
		flatModel		= ((StructuredModel)xmlModel).getFlatModel();
        
        initializeDefaultPageImageDescriptor();
        this.setWindowTitle(RDCConstants.rdcWizardTitle);
        this.setForcePreviousAndNextButtons(true);
        // The cursor offset is captured once here, and later edits do not update it.
        setCursorOffset(textViewer);
    }


	/**
	 * Looks in the given directory for the VXML or ES file named after the selection
	 * and stores it in vxmlEsFile.
	 * @param directoryOfFiles
	 * @param listSelection
	 * @param indexOfFileToReturn - ES_FILE or VXML_FILE
	 * @return boolean
	 */
	protected boolean setVxmlEsFile(File directoryOfFiles, String listSelection, int indexOfFileToReturn) {
		String extension = null;
		
		if(directoryOfFiles == null)
			return false;
		
		// listFiles returns null when the path is not a directory or cannot be read.
		File[] myArrayOfFiles = directoryOfFiles.listFiles();
		
		if(myArrayOfFiles == null)
			return false;
			
		if (indexOfFileToReturn == ES_FILE)
			extension = ".es";
		else
			extension = ".vxml";
		
		for (int i=0; i<myArrayOfFiles.length; i++)
			if(myArrayOfFiles[i].getName().compareTo(listSelection + extension) == 0){
				// Names must match exactly, including case; selection "zip" with ES_FILE matches
				// only "zip.es". A miss clears the slot, but a null or unlistable directory
				// returns false and leaves the slot as it was.
				vxmlEsFile[indexOfFileToReturn] = myArrayOfFiles[i];
				return true;
		}
		
		vxmlEsFile[indexOfFileToReturn] = null;
		return false;
	}
	
	
	/**
	 * Stores the offset of the cursor.
	 * @param p_textViewer - Text Viewer of the strutured text editor.
	 */
    protected void setCursorOffset(StructuredTextViewer p_textViewer) {
        cursorOffset = ((TextViewer)p_textViewer).getSelectedRange().x;
    }
    
    protected void setObjectName(String p_objectName) {
    	objectName = p_objectName;
    }
    
    /**
     * Sets the return variables in the RDCWizard for subdialog
     * @param p_arrayOfVariables
     */
    protected void setReturnVariablesForSubdialog(String[] p_arrayOfVariables){
    	returnVariablesForSubdialog = p_arrayOfVariables;
    }
    
    
    /**
     * Sets the parameters for subdialogs
     * @param p_arrayOfVariables
     */
    protected void setParameterNamesForSubdialog(String[] p_arrayOfVariables) {
    	parameterNamesForSubdialog = p_arrayOfVariables;
    }
    
    
    /**
     * Sets parameter names and default values for the subdialog.
     * @param p_arrayOfVariables
     */
    protected void setParamNamesAndDefaultValuesForSubdialog(String[][] p_arrayOfVariables) {
    	paramNamesAndDefaultValuesForSubdialog = p_arrayOfVariables;
    }
    
    
    /**
     * Sets field names and default values for the SUBDIALOG
     * @param p_arrayOfVariables - Two dimensional array generated from the es file parser.
     * Field name is in the first position and the default expression in the second.
     */
    protected void setFieldNamesAndDefaultValuesForSubdialog(String[][] p_arrayOfVariables) {
    	fieldNamesAndDefaultValuesForSubdialog = p_arrayOfVariables;
    }
    
    
    /**
     * Sets the subdialog names for the TEMPLATE
     * @param p_arrayOfVariables
     */
    protected void setTemplateSubdialogNames(String[] p_arrayOfVariables) {
    	templateSubdialogNames = p_arrayOfVariables;
    }
 
    
    /**
     * Sets the return variables in the RDCWizard for template
     * @param p_arrayOfVariables
     */
    protected void setReturnVariablesForTemplate(String[] p_arrayOfVariables) {
    	returnVariablesForTemplate = p_arrayOfVariables;
    }
    
    
    /**
     * Sets the path where the RDC wizard writes the ECMAScript file.
     * @param p_directory - The actual directory that the subdialog is in.
     * @param p_subdialogDirectory - The name of the subdialog
     * @param p_name - The file name of the ECMAScript file to write.
     */
    protected void setEsFilePathForWriting(String p_directory, String p_subdialogDirectory, String p_name) {
    	// getPathForProject starts with the project name. Dropping that segment and appending the
    	// rest to the project's file system location gives an absolute path: project location,
    	// subdialog path, locale, then p_name.
    	esFilePathForWriting = editorFile.getProject().getLocation().append(getPathForProject(p_directory, p_subdialogDirectory).removeFirstSegments(1)).append(
    			RDCConstants.getLocale()).append(p_name);
    }
    
    
    /**
     * Resets the default values when the user hits the previous button on the last page of the wizard.
     *
     */
    protected void resetDefaultEsValues() {
    	setObjectName(originalObjectName);
    	setFieldNamesAndDefaultValuesForSubdialog(originalFieldNamesAndDefaultValuesForSubdialog);
    }
    
    
    /**
     * Returns the location to write the ECMAScript file when the user hits the finish button.
     * @return
     */
    protected IPath getEsFilePathForWriting() {
    	return esFilePathForWriting;
    }
    
    
    /**
     * Returns the offset given when the RDCWizard is created.  The offset is the current 
     * cursor postion in the structured text editor.
     * @return int
     */
    protected int getCursorOffset() {
        return cursorOffset;
    }
    
    /**
     * Returns the offset of the VXML tag in the current document.
     * @return
     */
    protected int getVXMLTagOffset() {
    	int offset = 0;
    	
    	DocumentImpl doc = (DocumentImpl)xmlModel.getDocument();
    		
    	NodeList vxmlTagList = doc.getElementsByTagName("vxml");
    	
    	if(vxmlTagList.getLength() == 1) {
    		ElementImpl vxmlElement = (ElementImpl)vxmlTagList.item(0);
    		// The insertion point is just past the vxml start tag: its start offset plus the
    		// length of its first flat node, which is the start tag text. A 20-character start tag
    		// beginning at offset 38 gives 58.
    		offset = vxmlElement.getStartOffset()+ 
    			((XMLNode)vxmlTagList.item(0)).getFirstFlatNode().getText().length();
    	}
    	else{
    		// Without exactly one vxml element, a JSV content type uses the start of the first
    		// form element. Any other case leaves 0, the start of the document.
    		if(((StructuredModel)xmlModel).getContentTypeHandler() instanceof ContentTypeHandlerForJSV) {
    			NodeList formTagList = doc.getElementsByTagName("form");
    			if(formTagList.getLength() > 0) {
    				ElementImpl formElement = (ElementImpl)formTagList.item(0);
    				offset = formElement.getStartOffset();
    			}
    		}
    	}
    	
    	return offset;
    }
    
 
    /**
     * Returns an array of all the ECMAScript script bodies and src attribute values that
     * are contained in the script elements.
     * @return
     */
    protected String[][] getScriptScrValueAndBodyText() {
    	DocumentImpl doc = (DocumentImpl)xmlModel.getDocument();
    	String[][] arrayOfScriptSrcValues;
    	NodeList scriptTagList = doc.getElementsByTagName("script");
    	int numberOfScriptElements = scriptTagList.getLength();
    	arrayOfScriptSrcValues = new String[numberOfScriptElements][2];
    	
    	if( numberOfScriptElements > 0){
    	    for(int i=0; i< scriptTagList.getLength(); i++){
    	    	Node theScript = scriptTagList.item(i);
    	    	String scriptSrcValue = "";

    	    	//Get the relative link from the script src attribute
    	    	NamedNodeMap theAttributes = theScript.getAttributes();
    	    	if(theAttributes != null) {
    	    		Node theSrcAttr = theAttributes.getNamedItem("src");
    	    		if(theSrcAttr != null && theSrcAttr.getNodeValue() != null)
    	    			scriptSrcValue = theSrcAttr.getNodeValue().trim();
    	    	}
    	    	arrayOfScriptSrcValues[i][0] = scriptSrcValue;
    	    	
    	    	//Get the text inside the script tag
    	    	String scriptBodyText = "";
    	    	NodeList scriptBodyList = theScript.getChildNodes();
    	    	if(scriptBodyList.getLength() > 0)
        	    	for(int j=0; j< scriptBodyList.getLength(); j++){
        	    		String tempString = "";
        	    		Node theText = scriptBodyList.item(j);

        	    		if(theText.getNodeType() == Node.CDATA_SECTION_NODE || theText.getNodeType() == Node.TEXT_NODE){
        	    			tempString = ((CharacterData)theText).getData().trim();
        	    			if(tempString.compareTo("") != 0 && tempString != null)
        	    				scriptBodyText += tempString;
        	    		}
        	    	}
        	    //A body without src belongs to the preceding src-only script element.
        	    arrayOfScriptSrcValues[i][1] = "";
        	    // A body pairs with a src-only script just before it. Example: <script
        	    // src="a.es"/> then <script>var o = new A();</script> gives row 0 = {"a.es", "var
        	    // o = new A();"} and row 1 = {"", ""}. subdialogFinish relies on this to compare a
        	    // variable's definition with the src of the file that defines its constructor.
        	    if ((scriptBodyText != "") && i > 0 && (arrayOfScriptSrcValues[i-1][1] == ""))
        	    	arrayOfScriptSrcValues[i-1][1] = scriptBodyText;
        	    else
            	    arrayOfScriptSrcValues[i][1] = scriptBodyText;
        	}
    	    
    	    return arrayOfScriptSrcValues;
    	}
    	
    	return arrayOfScriptSrcValues;
    }
   
    
    /**
     * Gets the ES file of a given subdialog.
     */
    protected File getEsFile() {
    	return vxmlEsFile[ES_FILE];
    }

    
    /**
     * Gets the VXML file of a given subdialog.
     * @return 
     */
    protected File getVxmlFile() {
    	return vxmlEsFile[VXML_FILE];
    }
    
 
    /**
     * Gets the selected locale file that was picked in the comboboxes.
     * @param p_directory // The given subdialog or template directory (subdialogs, templates, etc...).
     * @param p_subdialogName - The subdialog that was selected from the list.
     * @return File
     */
    protected File getSelectedLocaleFile(String p_directory, String p_subdialogName) {
		// p_directory and p_subdialogName are joined with no separator added. Null means the
		// directory does not exist, and setVxmlEsFile treats null as not found.
		IPath localePath = RDCConstants.getRDCBaseDirectory().append(p_directory + p_subdialogName).append(RDCConstants.getLocale());
		File localeDirectory = new File(localePath.toString());
		
		if(localeDirectory.exists()) {
			return localeDirectory;
		}
		return null;
    }
    
    /**
     * Calculates the path where to place the subdialog in the project.
     * @param p_selectedFile - The currently selected directory (subdialogs, templates, etc...).
     * @param p_listSelection - The subdialog that was selected from the list.
     * @return IPath
     */
    protected IPath getPathForProject(String p_selectedFile, String p_listSelection) {
	    String storedProjectName = editorFile.getProject().getName();
	    IPath pathForProject = new Path(storedProjectName);
	    //In this case p_selectedFile will be one of two things.  subdialogs or templates directory.
	    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(storedProjectName);
	    
	    try{
	    	// Projects with the web nature get RDC_IMPORT_BASE in front. If the nature query
	    	// throws, the path holds only the project name.
	    	if (project.hasNature("com.ibm.etools.j2ee.WebNature"))
	    		pathForProject = pathForProject.append(RDCConstants.RDC_IMPORT_BASE + p_selectedFile + p_listSelection);
	    	else
	    		pathForProject = pathForProject.append(p_selectedFile + p_listSelection);	    	
	    }
	    catch (CoreException ce) {
	    	ce.printStackTrace();
	    }
	    
    	return pathForProject;
    }
    

    /**
     * Gets the number of directories to back out of to go back to the root of the project.
     * This depends on the current VXML file that is opened in the editor.
     * @return
     */
    protected int getFoldersDeep() {
    	// You have to get rid of the first segment because that will be the project name.  We don't want it in the complete path.
    	IPath fullPath = editorFile.getFullPath().removeFirstSegments(1);
    	// You have to get rid of the file name because we are not using that in this part.
    	fullPath = fullPath.removeLastSegments(1);    	
    	// Example: /Proj/voice/main/app.vxml becomes voice/main, which is 2 segments, so
    	// getDotDotString gives "../../". A file at the project root gives 0 and "".
    	int foldersDeep = fullPath.segmentCount();
    	
    	return foldersDeep;
    }
    
    
    /**
     * Returns the dot dot string used in the src attribute in the VXML editor.
     * So if the currently opened file were two folders deep in the project
     * the string "../../" would be returned.
     * @return
     */
    protected String getDotDotString() {
    	String dotDotString = "";
    	
    	// getFoldersDeep is evaluated again on each pass; its result does not change.
    	for(int i = 0; i < getFoldersDeep(); i++) {
        	dotDotString = dotDotString + "../";
    	}
    	
    	return dotDotString;
    }
    
	
	/**
	 * Gets the relative path to the VXML file using the src attribute in the subdialog tag.
	 * This should be called from firstpage using getListSelection method in that class.
	 * @return IPath
	 */
	protected IPath getVxmlPathForSrc(String p_directory, String p_subdialogName, String p_fileName) {
		// The leading "../" segments make the src relative to the open document; Path normalizes
		// the separators.
		IPath pathForSrcFile = new Path(getDotDotString() + p_directory);
		pathForSrcFile = pathForSrcFile.append(p_subdialogName);
		pathForSrcFile = pathForSrcFile.append(RDCConstants.getLocale());
		pathForSrcFile = pathForSrcFile.append(p_fileName + ".vxml");
		
		return pathForSrcFile;
	}
	
	
	/**
	 * Builds the expr values for the value tags of a subdialog by prefixing
	 * each subdialog return variable with the given name.  The stored
	 * return variables array is updated in place.
	 * @param p_directory - the prefix for each expression.
	 * @return String[]
	 */
	protected String[] getValueExprForSubdialog(String p_directory) {
		// This is the stored array, so prefixing changes returnVariablesForSubdialog itself and a
		// second call prefixes again. Example: {"city"} with "zip2" becomes {"zip2.city"}, then
		// {"zip2.zip2.city"}.
		String[] arrayOfValueExp = returnVariablesForSubdialog;
		
		for(int i = 0; i < arrayOfValueExp.length; i++) {
			arrayOfValueExp[i] = p_directory + "." + arrayOfValueExp[i];
		}
		
		return arrayOfValueExp;
	}
	
	
	/**
	 * Builds the expr values for the value tags of a template by prefixing
	 * each template return variable with the given name.  The stored
	 * return variables array is updated in place.
	 * @param p_directory
	 * @return String[]
	 */
	protected String[] getValueExprForTemplate(String p_directory) {
		// This is the stored array, so prefixing changes returnVariablesForTemplate itself and a
		// second call prefixes again.
		String[] arrayOfValueExp = returnVariablesForTemplate;
		
		for(int i = 0; i < arrayOfValueExp.length; i++)
			arrayOfValueExp[i] = p_directory + "." + arrayOfValueExp[i];
		
		return arrayOfValueExp;
	}
	
	
	/**
	 * Gets the name of the ECMAScript object
	 * @return String
	 */
	protected String getObjectName() {
		return objectName;
	}
	
	
	/**
	 * Returns the JavaScript body text used in the script tag.
	 * @param p_subdialogName - The name of the script variable.
	 * @param p_objectName - The name of the ECMAScript object constructor.
	 * @return String
	 */
	protected String getScriptBody(String p_subdialogName, String p_objectName) {
		// Example: ("objXxZipDef", "MyObj") gives "var objXxZipDef = new MyObj();".
		String scriptBodyText = "var " + p_subdialogName + " " + "=" + " " + "new" + " " + p_objectName + "()" + ";";
		return scriptBodyText;
	}
	
	
	/**
	 * returns the parameter names needed for the subdialog without the paramSubdialogObj.
	 * @return String[]
	 */
	protected String[] getParameterNamesForSubdialog() {
		return parameterNamesForSubdialog;
	}
	

	/**
	 * Returns all of the parameters and their default values for the subdialog without the paramSubdialogObj.
	 * @return String[][]
	 */
	protected String[][] getParamNamesAndDefaultValuesForSubdialog() {
		return paramNamesAndDefaultValuesForSubdialog; 
	}


	/**
	 * Gets all of the field names and their default values for the subdialog 
	 * @return
	 */
	protected String[][] getFieldNamesAndDefaultValuesForSubdialog() {
		return fieldNamesAndDefaultValuesForSubdialog;
	}


	/**
	 * Gets the subdialog names where it finds the subdialog tag in the template.
	 * @return String[]
	 */
	protected String[] getTemplateSubdialogNames() {
		return templateSubdialogNames;
	}

	
	
    /**
     * Returns the first page.
     * @return IWizardPage
     */
    protected IWizardPage getFirstPage() {
        return firstPage;
    }
    
    
    /**
     * Returns the second page.
     * @return IWizardPage
     */
    protected IWizardPage getSecondPage() {
        return secondPage;
    }
    
    
    /**
     * Returns the third page.
     * @return IWizardPage
     */
    protected IWizardPage getThirdPage() {
        return thirdPage;
    }
    
    
    /**
     * Returns the fourth page.
     * @return IWizardPage
     */
    protected IWizardPage getFourthPage() {
        return fourthPage;
    }
    
    
    /**
     * Parses the VXML file for a subdialog.
     * @param p_vxmlESelement - Actual VXML file of the subdialog.
     */
    protected boolean canParseSubdialogVxmlFile(File p_vxmlESelement) {
    	String vxmlFileName = p_vxmlESelement.getName();
    	
    	try {
			VXMLFileParser vxmlParser = new VXMLFileParser(p_vxmlESelement);
			
			if(vxmlParser.hasParameterName("paramSubdialogObj")) {
				//Sets the return variables and parameter names in RDCWizard. 
				String[] arrayOfVariableNames = vxmlParser.getReturnVariables(); 
				setReturnVariablesForSubdialog(arrayOfVariableNames);
				arrayOfVariableNames = vxmlParser.getAllParamNamesButParamName("paramSubdialogObj");
				setParameterNamesForSubdialog(arrayOfVariableNames);
				
				return true;
			}
			else {
				String errorMessage = VoiceXMLResourceHandler.getString("RDCWizardErrorParsingVXMLFile") + " " + vxmlFileName;
				VoiceXMLResourceHandler.displayErrorDialogKnownMessage("RDCWizardErrorTitle", errorMessage);
				return false;
			}
    	}
    	catch (IOException le){
			String errorMessage = VoiceXMLResourceHandler.getString("RDCWizardErrorParsingVXMLFile") + " " + vxmlFileName;
    		VoiceXMLResourceHandler.displayErrorDialogKnownMessage("RDCWizardErrorTitle", errorMessage);
    		return false;    		
		} 
    }
    
    
    /**
     * Parses the ES file for a subdialog.
     * @param p_esFile - Actual ES file of the subdialog.
     * @return boolean
     */
    protected boolean canParseSubdialogEsFile(File p_esFile) {
    	String objectName = "";
    	String fieldNameValue = "";
    	String esFileName = p_esFile.getName();
    	
    	try{
			ESFileParser esParser = new ESFileParser(p_esFile);
        	objectName = esParser.findESObjectName();
        	setObjectName(objectName);
        	// This relies on parameterNamesForSubdialog having been set by
        	// canParseSubdialogVxmlFile for the same subdialog, so the VXML file has to be parsed
        	// before the ES file.
        	String[] arrayOfVariableNames = getParameterNamesForSubdialog();
        	setParamNamesAndDefaultValuesForSubdialog(esParser.getDefaultParameterValues(arrayOfVariableNames));
        	setFieldNamesAndDefaultValuesForSubdialog(esParser.getFieldNamesAndValues());
        	//For when we need to validate the name and the fields if the user chooses to use a custom ES.
        	originalObjectName = getObjectName();
        	originalFieldNamesAndDefaultValuesForSubdialog = getFieldNamesAndDefaultValuesForSubdialog();
			return true;
		} catch (IOException le) {
			String errorMessage = VoiceXMLResourceHandler.getString("RDCWizardErrorParsingESFile") + " " + esFileName;
			VoiceXMLResourceHandler.displayErrorDialogKnownMessage("RDCWizardErrorTitle", errorMessage);
			return false;
		}
    }
    
    
	/**
	 * Handles checking if the custom ES file selected in the third 
	 * page of the rdc Wizard is valid.
	 * @param p_inputFilePathString - The input file path.
	 * @return boolean
	 */
	protected boolean canParseCustomEsFile(String p_inputFilePathString) {
		String missingNecessaryECMAScriptElementString = "";
		Vector missingECMAScriptElementsVector = new Vector();
		String listSelection = firstPage.getListSelection();
		
		File esFileObject = new File(p_inputFilePathString);
		
		//Field names of the subdialog as parsed from its own ES file.
		String[][] fieldNamesAndDefaultValuesForSubdialog = originalFieldNamesAndDefaultValuesForSubdialog;
		
		//Get the current cursor and set it to the wait cursor
		//while the ES validation is going on.
		int oldCursor = OS.GetCursor();
		// The wait cursor stays set until one of the return paths below restores oldCursor.
		OS.SetCursor(cursorWait);
		
		if(esFileObject.exists()){
			String esFileObjectName = esFileObject.getName();
			try{
				ESFileParser esParser = new ESFileParser(esFileObject);
		    	String objectNameFromEs = esParser.findESObjectName();
		    	String[][] fieldNamesAndDefaultValuesFromEs = esParser.getFieldNamesAndValues();
		    	
		    	for(int i = 0; i < fieldNamesAndDefaultValuesForSubdialog.length; i++) {
		    		boolean isMissingThisField = true;
		    		
		    		//Test if the custom ES fields contain the necessary subdialog property.
		    		for(int j = 0; j < fieldNamesAndDefaultValuesFromEs.length; j++) {
		    			if(fieldNamesAndDefaultValuesForSubdialog[i][0].compareTo(fieldNamesAndDefaultValuesFromEs[j][0]) == 0) {
		    				isMissingThisField = false;
		    				break;
		    			}
		    			isMissingThisField = true;
		    		}
			    	
		    		if(isMissingThisField == true)
		    			missingECMAScriptElementsVector.add(fieldNamesAndDefaultValuesForSubdialog[i][0]);
		    		
		    		//Stop collecting once five missing properties have been found.
		    		if(missingECMAScriptElementsVector.size() == 5) {
		    			break;
		    		}
		    	}

		    	if(missingECMAScriptElementsVector.size() == 0) {
		    		//Save the new currentSubdialog information from the external ES file.
		    		setObjectName(objectNameFromEs);
		    		setFieldNamesAndDefaultValuesForSubdialog(fieldNamesAndDefaultValuesFromEs);
		    	}
		    	else if(missingECMAScriptElementsVector.size() < 5) {
					for(int i = 0; i < missingECMAScriptElementsVector.size(); i++) {
						//If the last just put the reason...don't add a comma
						if(i == missingECMAScriptElementsVector.size() - 1)
							missingNecessaryECMAScriptElementString = missingNecessaryECMAScriptElementString + missingECMAScriptElementsVector.elementAt(i);
						else
							missingNecessaryECMAScriptElementString = missingNecessaryECMAScriptElementString + missingECMAScriptElementsVector.elementAt(i) + "," + " ";
					}
					String errorMessage = VoiceXMLResourceHandler.getString("RDCWizardErrorCustomECMAPropertiesToDefine") + " " + missingNecessaryECMAScriptElementString;
					VoiceXMLResourceHandler.displayErrorDialogKnownMessage("RDCWizardErrorTitle", errorMessage);
					
					//Restore the old cursor.
					OS.SetCursor(oldCursor);
					return false;
				}
		    	else if(missingECMAScriptElementsVector.size() == 5){
		    		for(int i = 0; i < missingECMAScriptElementsVector.size(); i++) {
						//If the last just put the reason...don't add a comma
						if(i == missingECMAScriptElementsVector.size() - 1)
							missingNecessaryECMAScriptElementString = missingNecessaryECMAScriptElementString + missingECMAScriptElementsVector.elementAt(i);
						else
							missingNecessaryECMAScriptElementString = missingNecessaryECMAScriptElementString + missingECMAScriptElementsVector.elementAt(i) + "," + " ";
					}
		    		String errorMessage = VoiceXMLResourceHandler.getString("RDCWizardErrorCustomECMANotValid") + " " + listSelection + "\n" + "\n" +
		    		VoiceXMLResourceHandler.getString("RDCWizardErrorCustomECMAPropertiesRequired") + " " + missingNecessaryECMAScriptElementString;
					VoiceXMLResourceHandler.displayErrorDialogKnownMessage("RDCWizardErrorTitle", errorMessage);
					
					//Restore the old cursor.
					OS.SetCursor(oldCursor);
					return false;
				}
			} 
			catch (IOException e) {
				String errorMessage = VoiceXMLResourceHandler.getString("RDCWizardErrorParsingESFile") + " " + esFileObjectName;
				VoiceXMLResourceHandler.displayErrorDialogKnownMessage("RDCWizardErrorTitle", errorMessage);
				
				//Restore the old cursor.
				OS.SetCursor(oldCursor);
				return false;
			}
			
			//Restore the old cursor.
			OS.SetCursor(oldCursor);
			return true;
		}
		else {
			VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorFileDoesNotExist");
			
			//Restore the old cursor.
			OS.SetCursor(oldCursor);
			return false;
		}
	}

    
    /**
     * Parses the VXML file for a template.
     * @param p_vxmlFile - Actual vxml file.
     * @return boolean
     */
    protected boolean canParseTemplateVxmlFile(File p_vxmlFile) {
    	String[] arrayOfSubdialogNames = null;
    	String vxmlFileName = p_vxmlFile.getName();
    	
		try {
			VXMLFileParser vxmlParser = new VXMLFileParser(p_vxmlFile);
	    	arrayOfSubdialogNames = vxmlParser.getAllSubdialogNames();
	    	setTemplateSubdialogNames(arrayOfSubdialogNames);
	    	
	    	String[] arrayofReturnVariables = vxmlParser.getReturnVariables();
	    	setReturnVariablesForTemplate(arrayofReturnVariables);
	    	
	    	return true;
		} catch (IOException e) {
			String errorMessage = VoiceXMLResourceHandler.getString("RDCWizardErrorParsingVXMLFile") + " " + vxmlFileName;
			VoiceXMLResourceHandler.displayErrorDialogKnownMessage("RDCWizardErrorTitle", errorMessage);
			return false;
		}
    }
    
    
    /**
     * Parses the ES file for a template.
     * @param p_esElement - Actual ES file.
     * @return boolean
     */
    protected boolean canParseTemplateEsFile(File p_esElement) {
    	String objectName = "";
    	String fieldNameValue = "";
    	String esFileName = p_esElement.getName();
    	
    	try{
			ESFileParser esParser = new ESFileParser(p_esElement);
        	// Only the object name is read from a template's ES file.
        	objectName = esParser.findESObjectName();
        	setObjectName(objectName);
			return true;
		} catch (IOException e) {
			String errorMessage = VoiceXMLResourceHandler.getString("RDCWizardErrorParsingESFile") + " " + esFileName;
			VoiceXMLResourceHandler.displayErrorDialogKnownMessage("RDCWizardErrorTitle", errorMessage);
			return false;
		}
    }
    
    
	/**
	 * Method that tests that the VXML and ECMAScript file names
	 * are the same as the directory it is trying to copy.
	 * @return boolean
	 */
	protected boolean canSubdialogFilesBeParsed() {
		String listSelection = firstPage.getListSelection();
		//Check if the files are there using the extension filtered out
		File selectedFile = this.getPathForProject(RDCConstants.getSubdialogDirectory(), listSelection).toFile();
		Vector VXMLESFiles = null;
		
		//This canParse method is for subdialogs as it is now.
		boolean canCopy = true;
		
		IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		String myProjectName = editorFile.getProject().getName();
		IProject myProject = myWorkspaceRoot.getProject(myProjectName);
		String myResourcePathString = selectedFile.toString();
		// Everything up to and including the project name and the separator after it is stripped,
		// giving a project-relative path: "Proj/a/zip" becomes "a/zip". The first occurrence of
		// the name is used.
		IResource myPlatformFile = (IResource)myProject.getFile(myResourcePathString.substring(myResourcePathString.indexOf(myProjectName) + 
					myProjectName.length() + 1));
		
		// The locale directory inside the project is built with the platform separator and tried
		// first. The RDC base directory copy below is used only if it fails.
		File localeDirectory = new File(myPlatformFile.getLocation() + File.separator + RDCConstants.getLocale());
		
		//Test that the folder is there.
		if (localeDirectory != null) {
			//Test to see if the files are present in the directory.
			if(setVxmlEsFile(localeDirectory, listSelection, VXML_FILE) && setVxmlEsFile(localeDirectory, listSelection, ES_FILE)) {
				if(!canParseSubdialogVxmlFile(getVxmlFile()))
					canCopy = false;
				if(!canParseSubdialogEsFile(getEsFile()))
					canCopy = false;
			}
			else
				canCopy = false;
		}
		else
			canCopy = false;
			
		
		
		
		//Fall back to the subdialog files in the RDC base directory.
		if (canCopy == false) {
			File cancopyFile = getSelectedLocaleFile(RDCConstants.getSubdialogDirectory(), listSelection);
			
			// A parse failure on the project copy has already shown its error dialog before these
			// files are tried.
			if(setVxmlEsFile(cancopyFile, listSelection, VXML_FILE) && setVxmlEsFile(cancopyFile, listSelection, ES_FILE)) {
				if(!canParseSubdialogVxmlFile(getVxmlFile()))
					return false;
				if(!canParseSubdialogEsFile(getEsFile()))
					return false;
			}
			else {
				VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorDirAndFilesNotFound");
				return false;
			}
		}

		return true;
	}
	

	/**
	 * Capitalizes the first letter of a given String and returns
	 * that new String.
	 * @param p_string
	 * @return
	 */
	protected String capitalizeFirstLetter(String p_string) {
		// p_string must hold at least one character, because index 0 is read unconditionally. Only
		// that character changes: "zip" gives "Zip".
		char capStringArray[] = p_string.toCharArray();
		String firstLetterString = String.valueOf(capStringArray[0]);
		String firstLetterStringCap = firstLetterString.toUpperCase();
		char firstLetterStringArrayCap[] = firstLetterStringCap.toCharArray();
		capStringArray[0] = firstLetterStringArrayCap[0];
		String returnString = new String(capStringArray);
		return returnString;
	}

	
    /**
     * Adds the first page to the wizard; the other pages are created on demand.
     */
    public void addPages() {
        super.addPages();
        firstPage = new RDCWizardFirstPage("first_page", RDCConstants.rdcWizardFirstPageTitle, null, this);
        this.addPage(firstPage);
    }
    
    
    /**
     * Creates the first page of the wizard.
     * @param p_pageContainer
     */
    public void createPageControls(Composite p_pageContainer) {
		//Do not create the rest of the pages.  This stops an unecessary file check.
		
        // create the first page
        firstPage.createControl(p_pageContainer);
        // keep the container so the other pages can be created later.
        myPageContainer = p_pageContainer;
    }
    
    
    /**
     * Creates the second page of the wizard.
     */
    protected void createNewSecondPage() {
    	if (secondPage != null)
    		secondPage = null;
    	
        secondPage = new RDCWizardSecondPage("second_page", RDCConstants.rdcWizardSecondPageTitle, null, this);
        secondPage.setWizard(this);
        // This needs myPageContainer from createPageControls; each call replaces the previous page
        // object.
        secondPage.createControl(myPageContainer);
    }
    
    
    /**
     * Creates the third page of the wizard.
     */
    protected void createNewThirdPage() {
    	if (thirdPage != null)
    		thirdPage = null;
    	
        thirdPage = new RDCWizardThirdPage("third_page", RDCConstants.rdcWizardThirdPageTitle, null, textEditor, this);
        thirdPage.setWizard(this);
        // This needs myPageContainer from createPageControls; each call replaces the previous page
        // object.
        thirdPage.createControl(myPageContainer);
    }
    
    
    /**
     * Creates the fourth page of the wizard.
     */
    protected void createNewFourthPage() {
    	if (fourthPage != null)
    		fourthPage = null;
    	
        fourthPage = new RDCWizardFourthPage
		("fourth_page", RDCConstants.rdcWizardFourthPageTitle, null, this);
        fourthPage.setWizard(this);
        // This needs myPageContainer from createPageControls; each call replaces the previous page
        // object.
        fourthPage.createControl(myPageContainer);
    }
    
    
	/**
	 * Create the necessary .es file for a specific subdialog if that is what
	 * the user wanted.
	 * @return boolean
	 */
	protected boolean createEsFile() {
		File newESFile = new File(getEsFilePathForWriting().toString());
		
		try {
			// createNewFile leaves an existing file alone; the FileWriter below truncates it
			// either way.
			newESFile.createNewFile();
			String[][] currentFieldNamesAndDefaultValues = fourthPage.getCurrentFieldNamesAndDefaultValues();
			// Autoflush is on for println. For object "MyObj" with field {"a", "1"} the output is
			// "function MyObj(){", a blank line, "\tthis.a = 1;", then "}". Default values are
			// written as given, without quoting.
			PrintWriter outputToESFile = new PrintWriter(new BufferedWriter(new FileWriter(newESFile)), true);
			
			outputToESFile.println("function " + getObjectName() + "()" + "{");
			for(int i = 0; i < currentFieldNamesAndDefaultValues.length; i++) {
				outputToESFile.println("");
				outputToESFile.println("\t" + "this." + currentFieldNamesAndDefaultValues[i][0] + " " + "=" + " " + currentFieldNamesAndDefaultValues[i][1] + ";");
			}
			outputToESFile.println("}");
			
			outputToESFile.close();
		} catch (IOException e) {
			VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorCreatingEsFile");
			return false;
		}
		
		try {
			((IResource)ResourcesPlugin.getWorkspace().getRoot()).refreshLocal(IResource.DEPTH_INFINITE, null);
			return true;
		}
		catch(CoreException ce) {
			VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorRefreshingProjectTree");
			return false;
		}
	}

    
    /**
     * Image descriptor for the upper left corner.
     */
    public void initializeDefaultPageImageDescriptor() {
        String iconPath = "icons/full/";
    	int depth = Display.getCurrent().getIconDepth();
    	// Displays with more than 4 bits of color depth get the full icons; all others get the
    	// basic ones.
    	if (depth > 4)
    		iconPath = "icons/full/";
    	else
    		iconPath = "icons/basic/";
        try {
            URL installURL =
                Platform.getBundle("com.ibm.voicetools.editor.voicexml").getEntry("/");
            // A malformed URL is ignored and leaves the wizard without a default page image.
            URL newWizardIconURL = new URL(installURL, iconPath + "rdcwizard/new_wiz.gif");
            ImageDescriptor desc = ImageDescriptor.createFromURL(newWizardIconURL);
            this.setDefaultPageImageDescriptor(desc);
        }
        catch (MalformedURLException e) {
        }
    }
    
    
    /**
     * Returns if the user can finish.  The important part about
     * this is the RDCWizardThirdPage.
     */
    public boolean canFinish() {
    	// On the third page with the custom radio button, finishing also needs the page's allow
    	// flag and a non-empty file name. Every other case defers to the base wizard.
    	if (this.getContainer().getCurrentPage().getName().compareTo("third_page") == 0) {
        	if (thirdPage.getRadioButtonSelection().compareTo(RDCWizardThirdPage.rdcWizardThirdPageRadioCustom) == 0) {
        		if (thirdPage.getAllowFinish() == false || thirdPage.getFileNameText().compareTo("") == 0 || thirdPage.getFileNameText() == null)
        			return false;
        		else
        			return super.canFinish();
        	}
    		else
    			return super.canFinish();
        }
    	else
    		return super.canFinish();
    }
    
    
    /**
     * Handles the cancel button.  Returns true because we always
     * want to be able to cancel.
     */
    public boolean performCancel() {
	    // Nothing is imported or inserted before performFinish, so cancelling has nothing to undo.
	    return true;
	}

    
	/**
	 * Existing resources are never overwritten during an import.
	 */
	public String queryOverwrite(String pathString) {
		// "NO" is the IOverwriteQuery.NO answer, so existing resources are kept.
		return "NO";
    }
    
    
    /**
     * Gets the path from the ECMAScript custom file.
     * @param p_listSelection
     * @param p_esFileName
     * @return IPath
     */
    public IPath getCustomEsPathForSrc(String p_listSelection, String p_esFileName) {
		IPath pathForSrcFile = new Path(getDotDotString() + RDCConstants.getSubdialogDirectory());

		//append the subdialog directory.
		pathForSrcFile = pathForSrcFile.append(p_listSelection);

		//append locale
		pathForSrcFile = pathForSrcFile.append(RDCConstants.getLocale());

		//append the actual file name.
		pathForSrcFile = pathForSrcFile.append(p_esFileName + ".es");
		
		return pathForSrcFile;
    }
    
        
	/**
	 * Gets the relative path to the Es file using the src attribute in the
	 * script tag.  This should be called from firstpage using getListSelection
	 * method in that class.
	 * @return IPath
	 */
	public IPath getEsPathForSrc(String p_listSelection) {
		IPath pathForSrcFile = new Path(getDotDotString() + RDCConstants.getSubdialogDirectory());
		//append the subdialog directory.
		pathForSrcFile = pathForSrcFile.append(p_listSelection);
		//append locale
		pathForSrcFile = pathForSrcFile.append(RDCConstants.getLocale());
		//append file name
		pathForSrcFile = pathForSrcFile.append(p_listSelection + ".es");
		// The result is the dot-dot prefix, the subdialog directory, the selection, the locale,
		// then the selection plus ".es".
		return pathForSrcFile;
	}

    
    /**
     * Displays a dialog and handles the finish button.
     */
    public boolean performFinish() {
    	boolean didFinish = false;
    	
        if (MessageDialog.openConfirm(
		    this.getContainer().getShell(),
		    VoiceXMLResourceHandler.getString("RDCWizardDialogTitle"),
		    VoiceXMLResourceHandler.getString("RDCWizardCheck.confirmation")) == false) {
		    return false;
        }
        
        String listSelection = firstPage.getListSelection();
		// The capitalized locale goes into the variable name; capitalizeFirstLetter needs a
		// non-empty string.
		String locale = capitalizeFirstLetter(RDCConstants.getLocale());
		IPath vxmlPathForSrc;
		IPath esPathForSrc;
		
		//First part has to find out what to check.
		if(firstPage.getIsSubdialogButtonSelected()) {
			//Name of the ECMAScript object variable.
			String objFileName = "obj" + locale + capitalizeFirstLetter(listSelection) + "Def" + RDCConstants.getObjectCompletion();
			//The name of the subdialog folder matches the name of the VXML and ES file.
			vxmlPathForSrc = getVxmlPathForSrc(RDCConstants.getSubdialogDirectory(), listSelection, listSelection);
			
			// Only a finish on the first page locates and parses the subdialog files at this
			// point.
			if (this.getContainer().getCurrentPage().getName().compareTo("first_page") == 0) {
				if (canSubdialogFilesBeParsed()) {
					//Get the path for the ECMAScript file.
					esPathForSrc = getEsPathForSrc(listSelection);
					didFinish =  subdialogFinish(listSelection, objFileName, "first_page", esPathForSrc, vxmlPathForSrc);
				}
			}
			else if (this.getContainer().getCurrentPage().getName().compareTo("second_page") == 0) {
				esPathForSrc = getEsPathForSrc(listSelection);
				didFinish = subdialogFinish(listSelection, objFileName, "second_page", esPathForSrc, vxmlPathForSrc);
			}
			else if (this.getContainer().getCurrentPage().getName().compareTo("third_page") == 0) {
				String custEsFileName = "";
				if (thirdPage.getRadioButtonSelection().compareTo(RDCWizardThirdPage.rdcWizardThirdPageRadioCustom) == 0) {
					String customEsResource = thirdPage.getCustomEsResource().getLocation().toOSString();
					// A custom file that fails validation ends the finish before anything is
					// imported or inserted.
					if (canParseCustomEsFile(customEsResource)) {
						//Get the custom ES file name for when we are creating the objFileName.
						custEsFileName = thirdPage.getCustomEsResource().getName();
						// The custom file name up to its first dot becomes part of the variable
						// name; "mine.es" gives "objXxZipCusMine" plus the completion.
						custEsFileName = custEsFileName.substring(0, custEsFileName.indexOf("."));
						custEsFileName = custEsFileName.trim();
						objFileName = "obj" + locale + capitalizeFirstLetter(listSelection) + "Cus" + capitalizeFirstLetter(custEsFileName) + RDCConstants.getObjectCompletion();
						//Get the path for the ECMAScript file.
						String selectedES = thirdPage.getCustomEsResource().getFullPath().removeFirstSegments(1).toString();
						
						IPath esResourceIPath = new Path(this.getDotDotString() + selectedES);
						didFinish = this.subdialogFinish(listSelection, objFileName, "third_page", esResourceIPath, vxmlPathForSrc);
					}
					else
						return false;
				}
				else {
					esPathForSrc = getEsPathForSrc(listSelection);
					didFinish = subdialogFinish(listSelection, objFileName, "third_page", esPathForSrc, vxmlPathForSrc);
				}
			}
			else if (this.getContainer().getCurrentPage().getName().compareTo("fourth_page") == 0) {
				String fourthPageESFileName = fourthPage.getFileName();
				
				// This matches ".es" anywhere in the name, while the base name below is cut at the
				// first dot; "mine.es" gives "mine".
				if (fourthPageESFileName.indexOf(".es") == -1) {
					VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorFileNameMissingExtension");
					return false;
				}
				
				//Strip off the extension, now we have a file name.
				String customFileName = fourthPageESFileName.substring(0, fourthPageESFileName.indexOf(".")).trim();
				
				//First we check for empty string.
				if (customFileName.length() <= 0) {
					VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorFileNameNotValid");
					return false;
				}
				
				//Test if the ES name and the subdialog have the same name.
				if (listSelection.compareToIgnoreCase(customFileName) == 0) {
					VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorFileNameCanNotBeTheSame");
					return false;
				}
				//The user is trying to save it somewhere else, not currently allowed.
				if (fourthPageESFileName.indexOf("/") != -1 || fourthPageESFileName.indexOf("\\") != -1) {
					VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorFileNameContainsSlashes");
					return false;
				}
				//Test for empty spaces.
				if (fourthPageESFileName.indexOf(" ") != -1) {
					VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorFileNameContainsSpaces");
					return false;
				}
				
				// The write path has to be set before the existence check below and before
				// createEsFile reads it.
				this.setEsFilePathForWriting(RDCConstants.getSubdialogDirectory(), firstPage.getListSelection(), fourthPageESFileName);
				//Make sure the ES file isn't already there.
				File esFile = new File(getEsFilePathForWriting().toString());
				if(esFile.exists()) {
					VoiceXMLResourceHandler.displayErrorDialogKnownMessage("RDCWizardErrorTitle", fourthPageESFileName + " " +
							VoiceXMLResourceHandler.getString("RDCWizardErrorEsFileExists"));
					return false;
				}
								
				//Object name for the custom ES file.
				objFileName = "obj" + locale + capitalizeFirstLetter(listSelection) + "Def" + capitalizeFirstLetter(customFileName) + RDCConstants.getObjectCompletion();
				
				esPathForSrc = getCustomEsPathForSrc(listSelection, fourthPageESFileName.substring(0, fourthPageESFileName.lastIndexOf(".")));
				didFinish = subdialogFinish(listSelection, objFileName, "fourth_page", esPathForSrc, vxmlPathForSrc);
			}
		}
		else {
			vxmlPathForSrc = getVxmlPathForSrc(RDCConstants.getTemplateDirectory(), listSelection, listSelection);
			didFinish = templateFinish(listSelection, vxmlPathForSrc);
		}
		return didFinish;
    }
    
    
    /**
     * The main completion and insertion for subdialogs.
     * @param p_listSelection - The name of the subdialog that was selected by the user.
     * @param p_objectFileName - The name that will be given to the ECMAScript Object.
     * @param p_pageName - The name of the page the wizard was finished on.
     * @param p_esPathForSrc - The src value with path information for es file.
     * @param p_vxmlPathForSrc - The src value with path information for vxml file.
     * @return
     */
    public boolean subdialogFinish(String p_listSelection, String p_objectFileName, String p_pageName, IPath p_esPathForSrc, IPath p_vxmlPathForSrc) {
		//The script tags are only inserted if no script already defines the object.
		boolean scriptObjectInsert = true;
		// Every return from here on puts back oldCursor. A new early return must do the same or
		// the wait cursor stays.
		int oldCursor = OS.GetCursor();
		OS.SetCursor(cursorWait);
		String destinationFileName = getObjectName();
		String[][] scriptSrcValueAndBodyText = getScriptScrValueAndBodyText();
		int numberOfFoundScriptObjects = 0;
    	
		//Search all script tags for the object name.
		if(scriptSrcValueAndBodyText.length > 0){
			for(int i = 0; i < scriptSrcValueAndBodyText.length; i++) {
				//Get the index of the start of the object name inside the script.
				int startIndexOfFoundObject = scriptSrcValueAndBodyText[i][1].indexOf(p_objectFileName);
				//If the object name is found inside the script.
				if(startIndexOfFoundObject != -1) {
					//Get the index of the end of the object name found.
					int endIndexOfFoundObject = startIndexOfFoundObject + p_objectFileName.length();
					//This is the character just after the found object text.
					String characterJustAfterFoundObject = Character.toString(scriptSrcValueAndBodyText[i][1].charAt(endIndexOfFoundObject));
					//Get the character just before the first letter of the found object text.
					String characterJustBeforeFoundObject = startIndexOfFoundObject == 0 ? " " : Character.toString(scriptSrcValueAndBodyText[i][1].charAt(startIndexOfFoundObject - 1));
					
					//Make sure the whole word matches so a longer name containing the object name
					//does not produce a false positive.
					if(Character.isWhitespace(characterJustBeforeFoundObject.charAt(0)) && (Character.isWhitespace(characterJustAfterFoundObject.charAt(0)) || characterJustAfterFoundObject.compareTo("=") == 0)) {
						//Extract the expression within the script tag body text that will contain the definition of the object.
						int positionOfSemiColon = scriptSrcValueAndBodyText[i][1].indexOf(";", endIndexOfFoundObject);
						
						if(positionOfSemiColon == -1) {
							VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorECMAScriptMissingSemiColon");
							OS.SetCursor(oldCursor);
							return false;
						}
						
						//Extract the object definition and get rid of the white space around it.
						String objectDefinitionExtracted = scriptSrcValueAndBodyText[i][1].substring(endIndexOfFoundObject, positionOfSemiColon).trim();
						//Test for "new".
						int newIndex = objectDefinitionExtracted.indexOf("new");
						
						if(newIndex == -1) {
							VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorECMAScriptMissingNew");
							OS.SetCursor(oldCursor);
							return false;
						}
						
						//There has to be a whitespace after new.
						String charAfterNewWord = String.valueOf(objectDefinitionExtracted.charAt(newIndex + "new".length()));
						if(!Character.isWhitespace(charAfterNewWord.charAt(0))) {
							VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorECMAScriptInvalidDefinition");
							OS.SetCursor(oldCursor);
							return false;
						}
						
						//Search for the name of the object in the object definition in the script tag.
						int indexOfObjectNameInScript = objectDefinitionExtracted.indexOf(destinationFileName);
						
						if(indexOfObjectNameInScript == -1) {
							VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorECMAScriptInvalidObjectName");
							OS.SetCursor(oldCursor);
							return false;
						}
						
						//The character after the object name has to be a whitespace or an opening
						//parenthesis of the constructor call.
						String characterJustAfterObjectNameInScript = (indexOfObjectNameInScript + destinationFileName.length() == objectDefinitionExtracted.length()) ? " " : String.valueOf(objectDefinitionExtracted.charAt(indexOfObjectNameInScript + destinationFileName.length()));
						
						if(!Character.isWhitespace(characterJustAfterObjectNameInScript.charAt(0)) && characterJustAfterObjectNameInScript.compareTo("(") != 0){
							VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorECMAScriptInvalidObjectName");
							OS.SetCursor(oldCursor);
							return false;
						}
						
						//The object is already defined with a different ES file.
						if(scriptSrcValueAndBodyText[i][0].compareTo(p_esPathForSrc.toString()) != 0) {
							VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorECMAScriptAlreadyReferenced");
							OS.SetCursor(oldCursor);
							return false;
						}
						
						//The object is already defined for this ES file, so only the VXML gets updated.
						scriptObjectInsert = false;
						numberOfFoundScriptObjects++;
						
						if(numberOfFoundScriptObjects > 1){
							VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorECMAScriptMoreThanOne");
							OS.SetCursor(oldCursor);
							return false;
						}
					}
				}
			}
		}
		
		//Import the subdialog components into the project.
		IPath pathForProject = getPathForProject(RDCConstants.getSubdialogDirectory(), p_listSelection);
		// The locale directory from the RDC base directory is copied into the project path.
		// Existing files are kept, because overwrite is off and queryOverwrite answers "NO".
		importDialogComponent(getSelectedLocaleFile(RDCConstants.getSubdialogDirectory(), p_listSelection), pathForProject, false);
			
		//If you are on the fourth page, then write the ECMAScript.
		if(p_pageName.compareTo("fourth_page") == 0) {
			// Only a finish on the fourth page writes an ES file; performFinish set its path
			// before calling this.
			if (!createEsFile()) {
				OS.SetCursor(oldCursor);
				return false;
			}
		}
		
		// The subdialog goes in at the stored cursor offset before the script elements go in near
		// the vxml start tag. That start tag normally lies above the cursor, and the stored offset
		// is never adjusted after an edit, so inserting the scripts first would shift the text
		// under that offset.
		insertSubdialogElements(p_vxmlPathForSrc.toString(), p_listSelection, p_objectFileName);
		
		//if there isn't an object with the same name in the script OBJ definition, then insert script tag.
		if(scriptObjectInsert){
			insertScriptElement(p_esPathForSrc.toString(), p_objectFileName);
		}
		
		OS.SetCursor(oldCursor);
		return true;
    }
    
    
	/**
	 * Template finish method.  Imports the template and all of its
	 * subdialogs into the project and inserts the template elements.
	 * @param p_listSelection - The selected template from the listbox in the wizard.
	 * @param p_vxmlPathForSrc - The relative path to the template VXML file.
	 * @return boolean
	 */
	public boolean templateFinish(String p_listSelection, IPath p_vxmlPathForSrc) {
		int oldCursor = OS.GetCursor();
		OS.SetCursor(cursorWait);
		
		IPath vxmlDestPathForProject = getPathForProject(RDCConstants.getTemplateDirectory(), p_listSelection);
		
		//Get the location of the directory of the current template selected in the RDCWizard.
		File templateLocaleDirectory = getSelectedLocaleFile(RDCConstants.getTemplateDirectory(), p_listSelection);
		
		//Test that you can get the VXML file and ES file from the template.
		if(setVxmlEsFile(templateLocaleDirectory, p_listSelection, VXML_FILE) && setVxmlEsFile(templateLocaleDirectory, p_listSelection, ES_FILE)) {
			//Parse the files for all the subdialog names in the template
			//and all of the return variables.
			if(!canParseTemplateVxmlFile(getVxmlFile())) {
				OS.SetCursor(oldCursor);
				return false;
			}
			
			if(!canParseTemplateEsFile(getEsFile())) {
				OS.SetCursor(oldCursor);
				return false;
			}
			
			//Get the names of all of the subdialogs in the template.
			String[] arrayOfSubdialogNames = getTemplateSubdialogNames();
			
			//Vector of IPaths in the user's project for ALL of the subdialogs in the template document.
			Vector vectorOfSubdialogProjectPaths = new Vector();
			// Both vectors follow the order of arrayOfSubdialogNames, so element i of one pairs
			// with element i of the other in the import loop.
			for(int i = 0; i < arrayOfSubdialogNames.length; i++) {
				vectorOfSubdialogProjectPaths.add(getPathForProject(RDCConstants.getSubdialogDirectory(), arrayOfSubdialogNames[i]));
			}

			//Vector of locale directories for ALL of the subdialogs in the template document.
			Vector esFilesForTemplateImport = new Vector();
			for(int i = 0; i < arrayOfSubdialogNames.length; i++) {
				esFilesForTemplateImport.add(getSelectedLocaleFile(RDCConstants.getSubdialogDirectory(), arrayOfSubdialogNames[i]));
			}	
			
			//Check that the files of every subdialog can be found and parsed.
			for(int i = 0; i < esFilesForTemplateImport.size(); i++) {
				// Every subdialog is checked before any import, so a failure here imports nothing.
				File temporaryFile = (File)esFilesForTemplateImport.elementAt(i);
				
				// Each pass overwrites vxmlEsFile and the subdialog parse results. The template
				// return variables are kept in a separate field and survive for
				// insertTemplateElements.
				if(setVxmlEsFile(temporaryFile, arrayOfSubdialogNames[i], ES_FILE) && setVxmlEsFile(temporaryFile, arrayOfSubdialogNames[i], VXML_FILE)) {
					if(!canParseSubdialogVxmlFile(getVxmlFile())) {
						OS.SetCursor(oldCursor);
						return false;
					}
					
					if(!canParseSubdialogEsFile(getEsFile())) {
						OS.SetCursor(oldCursor);
						return false;
					}
				}
				else {
					VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorDirAndFilesNotFound");
					OS.SetCursor(oldCursor);
					return false;
				}
			}
			
			//Import the template components.
			importDialogComponent(templateLocaleDirectory, vxmlDestPathForProject, false);
			
			//Import the components of every subdialog of the template.
			for(int i = 0; i < esFilesForTemplateImport.size(); i++) {
				importDialogComponent((File)esFilesForTemplateImport.elementAt(i), (IPath)vectorOfSubdialogProjectPaths.elementAt(i), false);
			}
			
			//Insert elements into the document.
			insertTemplateElements(p_vxmlPathForSrc.toString(), p_listSelection);
			
			OS.SetCursor(oldCursor);
			return true;
		}
		else {
			VoiceXMLResourceHandler.displayErrorDialog("RDCWizardErrorTitle", "RDCWizardErrorDirAndFilesNotFound");
			OS.SetCursor(oldCursor);
			return false;
		}
   }
	
	
	/**
	 * Imports the dialog component into the project.
	 * @param p_fileToCopy - The file or directory to import.
	 * @param destinationPath - The destination path in the workspace.
	 * @param overwriteInDestination - Whether existing resources are overwritten.
	 */
	protected void importDialogComponent(File p_fileToCopy, IPath destinationPath, boolean overwriteInDestination){
		// the list of java.io.File objects you want to import
		ArrayList listOfFiles = new ArrayList();
		listOfFiles.add(p_fileToCopy);
				
		// create an ImportOperation for this set of files
	    RDCWizardImportOperation operation;
        // The wizard is both the owner and the overwrite query, so every conflict is answered
        // "NO".
        operation = new RDCWizardImportOperation(RDCWizard.this, destinationPath, FileSystemStructureProvider.INSTANCE, RDCWizard.this, listOfFiles);
		operation.setOverwriteResources(overwriteInDestination);
        // Contents go under destinationPath without recreating the source's parent folders.
        operation.setCreateContainerStructure(false);
		// run the operation
		operation.myExecute();
	}
	

	/**
	 * Inserts all of the elements for a subdialog tag into the actual document in the 
	 * editor.  This includes: param tags, value tags and a filled tag.
	 * @param p_selectedPath - The relative path (including VXML file name) of the subdialog vxml file.
	 * @param p_listSelection - The name given to the subdialog.  This is used to make a unique name with an integer.
	 * @param p_objectExp - This is the expression that will be used to get the JavaScript object.
	 */
	protected void insertSubdialogElements(String p_selectedPath, String p_listSelection, String p_objectExp) {
		String intCounter = "";
		
		//Count the subdialogs in the document that already use this src
		//and use the count to make the name unique.
		int howManySubdialogsWithSrc = howManySubdialogsWithSrc(p_listSelection);
		// The count of existing subdialogs whose src file is named after the selection makes the
		// name unique. With selection "zip", none gives "zip" and two give "zip2".
		if(howManySubdialogsWithSrc > 0)
			intCounter = String.valueOf(howManySubdialogsWithSrc);
		
		// The prefixed expressions overwrite the stored return variables. They are only refreshed
		// when the subdialog VXML file is parsed again.
		String[] valueAttrValues = getValueExprForSubdialog(p_listSelection + intCounter);
		
		//Create the list of value tags.
		VXMLElement[] vxmlValueElements = new VXMLElement[valueAttrValues.length];
		for(int i=0; i< valueAttrValues.length; i++){
			vxmlValueElements[i] = new VXMLElement("value", 3);
			//The value tags are inserted commented out.
			vxmlValueElements[i].setTagInComment(true);
			vxmlValueElements[i].setIsEmpty(true);
			vxmlValueElements[i].setAttribute("expr", valueAttrValues[i]);
		}
	
		//Create the filled tag.
		VXMLElement vxmlFilledElement = new VXMLElement("filled", 2);
		vxmlFilledElement.setBody(VoiceXMLResourceHandler.getString("RDCWizardFilledTagBodyText"));
		
		//Appending the value tags in the filled tag
		for(int i=0; i< vxmlValueElements.length; i++)
			vxmlFilledElement.appendChild(vxmlValueElements[i]);
			
		//Create a Vector full of param tags, the first of which is always the param paramSubdialogObj.
		Vector vectorOfVXMLParamElements = new Vector();
		VXMLElement paramSubdialogObjVXMLElement = new VXMLElement("param", 2);
		paramSubdialogObjVXMLElement.setIsEmpty(true);
		paramSubdialogObjVXMLElement.setAttribute("name", "paramSubdialogObj");
		paramSubdialogObjVXMLElement.setAttribute("expr", p_objectExp);
		// Its expr is the variable name that the inserted or already existing script assigns.
		vectorOfVXMLParamElements.add(paramSubdialogObjVXMLElement);
		
		//The other param tags come from the second page, unless finishing on the first page.
		if(this.getContainer().getCurrentPage().getName().compareTo("first_page") != 0) {
			String[][] nameExpressionValues = secondPage.getParameterNamesAndValues();
			
			if(nameExpressionValues != null) {
				for(int i=0; i < nameExpressionValues.length; i++){
					VXMLElement vxmlParamElement = new VXMLElement("param", 2);
					vxmlParamElement.setIsEmpty(true);
					vxmlParamElement.setAttribute("name", nameExpressionValues[i][0]);
					vxmlParamElement.setAttribute("expr", nameExpressionValues[i][1]);
					vectorOfVXMLParamElements.add(vxmlParamElement);
				}
			}
		}
		//Create a new subdialog tag with name and src attributes.
		VXMLElement subdialogVXMLElement = new VXMLElement("subdialog", 1);
		subdialogVXMLElement.setAttribute("name", p_listSelection + intCounter);
		subdialogVXMLElement.setAttribute("src", p_selectedPath);
		
		//Add the param tags to the subdialog tag first.
		for(int i = 0; i < vectorOfVXMLParamElements.size(); i++){
			subdialogVXMLElement.appendChild((VXMLElement)vectorOfVXMLParamElements.elementAt(i));
		}
		
		//Add the filled tag along with all the previous elements as children.
		subdialogVXMLElement.appendChild(vxmlFilledElement);

		insertStringIntoFlatModel(subdialogVXMLElement.getString(), getCursorOffset());
		
	}
	
	
	/**
	 * Inserts the script elements that end up looking like this:
	 * <script src = "p_selectedPath"/>
	 * <script>
	 * 		var destionationFileName = new objectName();
	 * </script>
	 * @param p_selectedPath
	 * @param destionationFileName	The name of the script variable.
	 */
	protected void insertScriptElement(String p_selectedPath, String destionationFileName) {
		//Create a script VXML element.
		//Put the defintion of the script in it.
		VXMLElement scriptBodyTag = new VXMLElement("script", 1);
		scriptBodyTag.setBody(getScriptBody(destionationFileName, getObjectName()));
		int vxmlTagOffset = getVXMLTagOffset();
		String scriptBodyTagString = scriptBodyTag.getString();
		int offsetInFile = vxmlTagOffset + scriptBodyTagString.length();
		// The body script goes in first, just after the vxml start tag, followed by a newline. The
		// src script is then inserted at that same position, so it ends up above the body script,
		// as the method comment shows.
		insertStringIntoFlatModel(scriptBodyTagString, vxmlTagOffset);
		insertStringIntoFlatModel("\n", offsetInFile);
		
		//Insert the script tag referencing the ES file before it.
		VXMLElement scriptSrcTag = new VXMLElement("script", 1);
		scriptSrcTag.setAttribute("src", p_selectedPath);
		// The offset is looked up again after the first insertion. Both insertions happen at or
		// after it, so it stays the same, but each insertion is still tied to the current model.
		vxmlTagOffset = getVXMLTagOffset();
		scriptBodyTagString = scriptSrcTag.getString();
		offsetInFile = vxmlTagOffset + scriptBodyTagString.length();
		insertStringIntoFlatModel(scriptBodyTagString, vxmlTagOffset);
	}
	
	
	/**
	 * Inserts a template into the document in the RDCWizard.
	 * @param p_vxmlPathForSrc - Relative path to the file copied to the user's project.
	 * @param p_listSelection - Name of the template.
	 */
	protected void insertTemplateElements(String p_vxmlPathForSrc, String p_listSelection) {
		String intCounter = "";
		
		int howManySubdialogsWithSrc = howManySubdialogsWithSrc(p_listSelection);
		if(howManySubdialogsWithSrc > 0)
			intCounter = String.valueOf(howManySubdialogsWithSrc);
				
		//Get the value attribute expressions.
		String[] arrayOfValueExpr = getValueExprForTemplate(p_listSelection + intCounter);
		
		//Create the list of value tags.
		VXMLElement[] vxmlValueElements = new VXMLElement[arrayOfValueExpr.length];
		for(int i=0; i< arrayOfValueExpr.length; i++){
			vxmlValueElements[i] = new VXMLElement("value", 3);
			//The value tags are inserted commented out.
			vxmlValueElements[i].setTagInComment(true);
			vxmlValueElements[i].setIsEmpty(true);
			vxmlValueElements[i].setAttribute("expr", arrayOfValueExpr[i]);
		}
	
		//Create the filled tag.	
		VXMLElement vxmlFilledElement = new VXMLElement("filled", 2);
		vxmlFilledElement.setBody(VoiceXMLResourceHandler.getString("RDCWizardFilledTagBodyText"));
		
		//Appending the value tags in the filled tag
		for(int i=0; i< vxmlValueElements.length; i++)
			vxmlFilledElement.appendChild(vxmlValueElements[i]);
		
		//Create a new subdialog tag with name and src attributes.
		VXMLElement subdialogVXMLElement = new VXMLElement("subdialog", 1);
		subdialogVXMLElement.setAttribute("name", p_listSelection + intCounter);
		subdialogVXMLElement.setAttribute("src", p_vxmlPathForSrc);
		
		//Add the filled tag along with all the previous elements as children.
		subdialogVXMLElement.appendChild(vxmlFilledElement);

		insertStringIntoFlatModel(subdialogVXMLElement.getString(), getCursorOffset());
	}

	
	/**
	 * Retuns the number of subdialog nodes in the current document whose
	 * src file name matches the given name.
	 * @param pp_selectionName
	 * @return int
	 */
	protected int howManySubdialogsWithSrc(String pp_selectionName) {
		// Null means the document has no subdialog src values.
		String[] arrayOfSubdialogSrcNames = ActionSupport.getAttrValues(textViewer, "subdialog", "src");
		
		//If there are no subdialog src values then return 0;
		if(arrayOfSubdialogSrcNames == null)
			return 0;
		
		int valueInstancesFound = 0;
		for(int i = 0; i < arrayOfSubdialogSrcNames.length; i++) {
			// Only the file name without extension is compared, so "../a/zip.vxml" and
			// "b/zip.vxml" both count for "zip".
			String currentSrcName = new Path(arrayOfSubdialogSrcNames[i]).removeFileExtension().lastSegment();
			
			if(currentSrcName != null && currentSrcName.trim().compareTo(pp_selectionName) == 0)
				valueInstancesFound++;
		}
		return valueInstancesFound;
	}


	protected void insertStringIntoFlatModel(String p_string, int p_offset)
	{
		((StructuredModel)xmlModel).beginRecording(this);

		// A zero-length replace is a pure insertion at p_offset. The begin/endRecording pair
		// groups it as one recorded change.
		flatModel.replaceText(this, p_offset, 0, p_string);

		((StructuredModel)xmlModel).endRecording(this);
	}
	

	/**
	 * The busy cursor of the wizard: these calls stood for the cursor calls of the Windows SWT port,
	 * and set the SWT wait cursor (or the default one, 0) on the active shell.
	 */
	private static class OS {
		private static int current;

		static int LoadCursor(int instance, int id) {
			return SWT.CURSOR_WAIT;
		}

		static int GetCursor() {
			return current;
		}

		static void SetCursor(int cursor) {
			current = cursor;
			Shell shell = Display.getDefault().getActiveShell();
			if (shell != null)
				shell.setCursor(cursor == 0 ? null : shell.getDisplay().getSystemCursor(cursor));
		}
	}
}
