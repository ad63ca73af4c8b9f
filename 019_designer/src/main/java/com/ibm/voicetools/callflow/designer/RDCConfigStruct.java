package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;

/**
 * Top level of RDC Config structure.
 *
 * This class contains all of the configuration for an RDC
 * processing node (configuration, option and variable).
 * Generation of it's current status to xml files and code
 * are also stored here.
 */
public class RDCConfigStruct implements Serializable {
	public static final String  PROPERTY_NOINPUT  = "No input";
	public static final String  PROPERTY_NOMATCH  = "No match";
	public static final String  PROPERTY_REJECT   = "Reject";
	public static final String  PROPERTY_HELP     = "Help";
	public static final String  PROPERTY_PROMPTS  = "Prompts";
	public static final String  PROPERTY_OPTIONS  = "Options";

	public static final String  TAG_INPUTCONFIG = "Input config";
	public static final String  TAG_CONFIRMCONFIG = "Confirm config";
	public static final String  TAG_ECHOCONFIG = "Echo config";
	public static final String  TAG_VALIDATECONFIG = "Validate config";
	public static final String  TAG_CURRCONFIG = "Current config";
	public static final String  TAG_OPTIONSCONFIG = "Option config";
	

	static final String inputStr = "Input";
	static final String confirmStr = "Confirm";
	static final String echoStr = "Echo";
	static final String validateStr = "Validate";	
	static final String optionsStr = "Option";
	static final long serialVersionUID = 1;

	//	configure tags
	private RDCConfigTag confirmConfig = null;
	private RDCConfigTag currConfig = null;
	private RDCConfigTag echoConfig = null;
	private RDCConfigTag inputConfig = null;
	private RDCConfigTag validateConfig = null;
	private RDCConfigTag optionsConfig = null;
	
	/**
	 * Creates an RDCConfigTag for the given tag name
	 * 	and adds it to the storage area
	 * @param tagName - name of the tag to return
	 * @return the RDCConfigTag for the given name
 	 */
	public RDCConfigTag getConfig(String tagName) {
		// Tags are created lazily on first request, so asking for a tag makes it part of later
		// generation and serialization. An unknown name returns null.
		if (tagName.equals(TAG_INPUTCONFIG)) {
			if (inputConfig==null) 
				inputConfig = new RDCConfigTag();
			return inputConfig;
		}
		else if (tagName.equals(TAG_CONFIRMCONFIG)) {
			if (confirmConfig==null) 
				confirmConfig = new RDCConfigTag();
			return confirmConfig;
		}
		else if (tagName.equals(TAG_ECHOCONFIG)) {
			if (echoConfig==null) 
				echoConfig = new RDCConfigTag();
			return echoConfig;
		}
		else if (tagName.equals(TAG_VALIDATECONFIG)) {
			if (validateConfig==null) 
				validateConfig = new RDCConfigTag();
			return validateConfig;
		}
		else if (tagName.equals(TAG_CURRCONFIG)) {
			if (currConfig==null) 
				currConfig = new RDCConfigTag();
			return currConfig;
		}
		else if (tagName.equals(TAG_OPTIONSCONFIG)) {
			if (optionsConfig==null) 
				optionsConfig = new RDCConfigTag();
			return optionsConfig;
		}
		return null;
	}
	
	/**
	 * Returns 0 for an unknown tag or an unknown property.
	 */
	public int getCountOf(String property, String tag) {
		RDCConfigTag tagData = getConfig(tag);
		if (tagData == null) {
			return 0;
		}
		else if( property.equals(PROPERTY_HELP) )
			return tagData.getHelpCount();
		else if( property.equals(PROPERTY_NOINPUT) )
			return tagData.getNoInputCount();
		else if( property.equals(PROPERTY_NOMATCH) )
			return tagData.getNoMatchCount();
		else if( property.equals(PROPERTY_PROMPTS) )
			return tagData.getPromptCount();
		else if( property.equals(PROPERTY_REJECT) )
			return tagData.getRejectCount();
		else if( property.equals(PROPERTY_OPTIONS) )
			return tagData.getOptionCount();

		return 0;
	}
	
	/**
	 * Change the current config tag being worked with
	 * @param type description of current config tag (e.g. input or confirm)
	 */
	public void setCurrentConfig(String type) {
		// Only these four lowercase names switch the current tag; any other value leaves it
		// unchanged. Options are selected only during deserialization.
		if (type.equals("input")) {
			setInputConfig();
		}
		else if (type.equals("confirm")) {
			setConfirmConfig();
		}
		else if (type.equals("echo")) {
			setEchoConfig();
		}
		else if (type.equals("validate")) {
			setValidateConfig();
		}
	}
	
	/**
	 * Get the config tag currently being worked with (e.g. input or confirm)
	 */
	public RDCConfigTag getCurrentConfig() {
		return currConfig;
	}
	
	/**
	 * Returns the Vector of RDCIInitItems for this tag
	 * @param property name of item type interested in (e.g. PROPERTY_PROMPTS)
	 * @param tag name of tag type to get information for
	 */
	public Vector getVector(String property, String tag) {
		RDCConfigTag tagData = getConfig(tag);
		if (tagData == null) 
			return null;
		else 
			return tagData.getVector(property);
	}
	
	/**
	 * Adds RDCIInitItems to the attached sub-tag (e.g. prompt, help)
	 * @param values - elements of RDCIInitItem to add
	 * @param property - specifies which vector these elements are for
	 * @param tag specifies tag type (e.g. input or confirm) for these elements
	 */
	public boolean addConfigValue(Vector values, String property, String tag) {	
		RDCConfigTag tagData = getConfig(tag);
		if (tagData == null)
			return false;
		else
			return tagData.addConfigValue(values, property);
	}

	/**
	 * Adds User RDCIInitItems to the attached sub-tag
	 * @param values - elements of RDCIInitItem to add
	 * @param property - specifies which vector these elements are for
	 * @param tag specifies tag type (e.g. input or confirm) for these elements
	 */
	public void addUserItemsTo(Vector values, String property, String tag) {
		RDCConfigTag tagData = getConfig(tag);
		if (tagData == null) {
			return;
		}
		// Values are taken in groups of three strings, and each group becomes one three-element
		// Vector. Leftovers are dropped: 7 strings give 2 entries and the 7th is ignored. Nothing
		// is added if the tag has no vector for the property.
		Vector vect = tagData.getVector(property);
		if( vect != null ){
			Iterator iter = values.iterator();
			int i = 0;
			String rdciInit[] = new String[3];

			while( iter.hasNext() ){
				rdciInit[i++] = (String)iter.next();

				if( i == 3 ){
					Vector list = new Vector();

					list.add(rdciInit[0]);
					list.add(rdciInit[1]);
					list.add(rdciInit[2]);

					vect.add(list);
					i = 0;
				}
			}
		}
	}

	/**
	 * Adds an RDC element to the current config tag
	 * @param key - data for the element
	 * @param value - type of element
	 */
	public void addProperty(String key, String value){
		// Properties go only to the current tag; with none selected the call does nothing.
		if( currConfig != null ) {
			currConfig.addProperty(key, value);
		}
	}

	/**
	 * Adds a string value using one of the tags available
	 * @param key - type of tag (e.g. prompt-list or help-list)
	 * @param items - values of this tag
	 */
	public void addSubTagStrToConfig(String key, Vector items){
		if( currConfig == null )
			return;

		// Keys are matched exactly. "reject" and "handler" have no "-list" suffix, and unknown
		// keys are ignored.
		if( key.equals("prompt-list") ){
			currConfig.addPrompt(items);

		} else if( key.equals("help-list") ){
			currConfig.addHelp(items);

		} else if( key.equals("noinput-list") ){
			currConfig.addNoinput(items);

		} else if( key.equals("nomatch-list") ){
			currConfig.addNomatch(items);

		} else if( key.equals("reject") ){
			currConfig.addReject(items);

		} else if( key.equals("handler") ){
			currConfig.addHandler(items);
		}
	}
	
	/**
	 * Clears list of items (e.g. empties vector of PromptItems)
	 * @param property - name of item to clear
	 * @param tag name of tag that element should be cleared from (e.g. input or confirm)
	 */
	public void clearList(String property, String tag) {
		RDCConfigTag tagData = getConfig(tag);
		if (tagData == null) 
			return;
		tagData.clearList(property);
	}

	/**
	 * This method will generate the config file for this
	 *  RDC Processing node. It will 'write' everything,
	 *  that is, include all tags that have been used
	 *  so far.
	 * @param node - the processing node to generate the
	 *  the config file to
	 */
	public void generateConfigFile(Processing node) {
		// Group nodes get no config file.
		if (node.isGroup) return;
		StringBuffer writeToFile = new StringBuffer();

		writeToFile.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		writeToFile.append("<config>");

		// Only tags that were created get a section, so with none the file holds just an empty
		// config element. Sections are written in the order input, confirm, validate, echo.
		if (inputConfig != null) {
			writeToFile.append("<input>");
			writeToFile.append(inputConfig.generateRDCConfig("input",node));
			writeToFile.append("</input>");
		}
		if (confirmConfig != null) {
			writeToFile.append("<confirm>");
			writeToFile.append(confirmConfig.generateRDCConfig("confirm", node));
			writeToFile.append("</confirm>");
		}
		if (validateConfig != null) {
			writeToFile.append("<validate>");
			writeToFile.append(validateConfig.generateRDCConfig("validate",node));
			writeToFile.append("</validate>");
		}
		if (echoConfig != null) {
			writeToFile.append("<echo>");
			writeToFile.append(echoConfig.generateRDCConfig("echo", node));
			writeToFile.append("</echo>");
		}
		writeToFile.append("</config>");

		IFolder folder = getConfigFolder();
		// create file handle
		IFile file = getConfigFile(node.getId());
		
		// write file to directory
		createFile(file, folder, writeToFile.toString());
	}

	/**
	 * The config folder sits next to the edited file and is named by the RDC.ConfigFolderName
	 * resource. The folder may not exist yet.
	 */
	public IFolder getConfigFolder() {
		IFile editorFile = ((IFileEditorInput)LogicEditor.getCurrentEditor().getEditorInput()).getFile();				
		IProject project = editorFile.getProject();

		// get the project relative path of the edited file
		IPath fileNamePath = editorFile.getProjectRelativePath();
		
		// add on configuration folder name
		fileNamePath = fileNamePath.removeLastSegments(1).append(CallFlowResourceHandler.getString("RDC.ConfigFolderName"));
		return project.getFolder(fileNamePath);
	}

	public IFile getConfigFile(String id) {
		return getFile(id, "RDC.ConfigFileName");
	}

	public IFile getOptionsFile(String id) {
		return getFile(id, "RDC.OptionsFileName");
	}

	/**
	 * Builds "<editor base name>.<id><suffix>.xml" in the config folder. For example, "flow.cfd"
	 * with id "12" gives "flow.12" + suffix + ".xml". This assumes the editor file name has an
	 * extension. generateCode writes the same name into the tag attributes, so the two must stay
	 * in step.
	 */
	public IFile getFile(String id, String messageId) {
		IFile editorFile = ((IFileEditorInput)LogicEditor.getCurrentEditor().getEditorInput()).getFile();				
		String fullFilenameStr = editorFile.getName();
		String filenameStr = fullFilenameStr.substring(0, fullFilenameStr.lastIndexOf('.'));

		// create file handle
		StringBuffer filenameSB = new StringBuffer();
		filenameSB.append(filenameStr);
		filenameSB.append(".");
		filenameSB.append(id);
		filenameSB.append(CallFlowResourceHandler.getString(messageId));
		filenameSB.append(".xml");
		IFile file = getConfigFolder().getFile(filenameSB.toString());
		return file;
	}

	/**
	 * Removes both generated files if present. Deletion is forced and failures are ignored.
	 */
	public void deleteFiles(Processing node) {
		IFile configFile = getConfigFile(node.getId());
		if( configFile != null &&
			configFile.exists() ){
			try{
				configFile.delete(true, null);
			} catch( CoreException ce ){
			}
		}
		IFile optionsFile = getOptionsFile(node.getId());
		if( optionsFile != null &&
			optionsFile.exists() ){
			try{
				optionsFile.delete(true, null);
			} catch( CoreException ce ){
			}
		}
	}

	/**
	 * This method generates the options file structure and code
	 *
	 * Note: This should be called after the config file is
	 * generated
	 *
	 * @param node the processing node for which the options
	 * stuff will be retrieved from
 	 */
	public void generateOptionsFile(Processing node) {
		// No options file is written when there are no options.
		if( optionsConfig == null || optionsConfig.getOptionCount() == 0 )
			return;
		if (node.isGroup) return;

		StringBuffer writeToFile = new StringBuffer();

		writeToFile.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		writeToFile.append("<list>");

		if (optionsConfig != null) {
			writeToFile.append(optionsConfig.generateRDCConfig("option",node));
		}

		writeToFile.append("</list>");

		IFile file = getOptionsFile(node.getId());
		createFile(file, getConfigFolder(), writeToFile.toString());
	}

	/**
	 * Formats the XML, creates the folder if needed, then creates the file or replaces its
	 * contents. Any exception is printed and swallowed, so callers get no failure signal.
	 */
	private void createFile(IFile file, IFolder folder, String contents) {
		try {
			if (file == null || folder == null || contents == null) {
				return;
			}
			FormatProcessorXML formatter = new FormatProcessorXML();
			
			//	Format the contents for file writing
			contents = formatter.formatContent(contents);
			
			if (!folder.exists()) {
				folder.create(true, true, null);
			}
			
			if (!file.exists()) {
				file.create(new ByteArrayInputStream(contents.getBytes("UTF-8")), true, null);
			} else {
				file.setContents(new ByteArrayInputStream(contents.getBytes("UTF-8")), true, true, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * generate an rdc tag for the given processing node and write its
	 * 	config and options files
	 * @param node - the processing node for which to generate the code
	 * @param attributes - not used
	 */
	public String generateCode(Processing node, String attributes) {
		IFile editorFile = ((IFileEditorInput)LogicEditor.getCurrentEditor().getEditorInput()).getFile();				
		String fullFilenameStr = editorFile.getName();
		String filenameStr = fullFilenameStr.substring(0, fullFilenameStr.lastIndexOf('.'));

		StringBuffer retVal = new StringBuffer();
		// print <rdc:...
		StringBuffer atts = new StringBuffer(" ");
		// add the attributes
		for (int c = 0; c < node.getInVarCount(); c++) {
			// "config" is skipped in any case because the config attribute is added below from the
			// generated file name. A null value is written as an empty attribute value.
			if(( node.inVars[c] != null) && (node.inVars[c].compareToIgnoreCase( "config" ) != 0 )){
				atts.append(node.inVars[c]);
				atts.append("=\"");
				if( node.inVals[c] != null ) 
					atts.append(node.inVals[c]);
				atts.append("\" ");
			}
		}
		
		// Group nodes get no file attributes, matching generateConfigFile and generateOptionsFile,
		// which write no files for them.
		if (inputConfig != null || confirmConfig != null) {
			// add config file attribute	
			if (!node.isGroup)
				atts.append("config=\"" + ConversionStringReplacement.convertSpaces(CallFlowResourceHandler.getString("RDC.ConfigFolderName")) + "/" + filenameStr + "." + node.getId() + CallFlowResourceHandler.getString("RDC.ConfigFileName") + ".xml\" ");
		}
		// As in generateOptionsFile, there is no options file without options.
		if (optionsConfig != null && optionsConfig.getOptionCount() != 0) {
			// add options file attribute
			if (!node.isGroup)
				atts.append("optionList=\"" + ConversionStringReplacement.convertSpaces(CallFlowResourceHandler.getString("RDC.ConfigFolderName")) + "/" + filenameStr + "." + node.getId() + CallFlowResourceHandler.getString("RDC.OptionsFileName") + ".xml\" ");
		}

		StringBuffer xmlStart = new StringBuffer();
		xmlStart.append("<rdc:");
		xmlStart.append(node.getRDCType());
		xmlStart.append(CallFlowResourceHandler.getString("RDCNameSpace"));
		xmlStart.append(atts.toString());
		xmlStart.append(">");
		retVal.append(xmlStart.toString());
			
		retVal.append("</rdc:");
		retVal.append(node.getRDCType());
		retVal.append(">");
		

		// The config file is generated before the options file.
		generateConfigFile(node);
		generateOptionsFile(node);

		return retVal.toString();
	}

	/**
	 * Gets the single tag represented by configTag. This is a
	 * 	wrapper function for sub-calls, such as list(RDCProcessing)
	 * @param node - processing node to list the RDC info for
	 * @param name - name of tag
	 * @param configTag - config tag to be written
	 * @param sb - string buffer which contains the xml program
	 */
	public void list(Processing node, String name, RDCConfigTag configTag, StringBuffer sb) {
		if (configTag != null)
			sb.append(configTag.list(node,name));
	}
	
	/**
	 * This method will get a XML representation of the input
	 *  and confirm settings for this configuration
	 * @param node - the processing node to get the RDC info for
	 */
	public String list(Processing node) {
		StringBuffer sb = new StringBuffer();
		
		list(node, inputStr, inputConfig, sb);
		list(node, confirmStr, confirmConfig, sb);
		return sb.toString();
	}

	/**
	 * Writes the tag name followed by the config, or "NULL" if there is no config
	 */
	public void write(String tagName, RDCConfigTag config, ObjectOutputStream stream) throws IOException {
		if (config != null) {
			stream.writeUTF(tagName);
			config.writeObject(stream);
		} else {
			stream.writeUTF("NULL");
		}
	}

	private void setConfirmConfig() {
		if (confirmConfig==null) 
			confirmConfig = new RDCConfigTag();
		currConfig = confirmConfig;
	}

	private void setEchoConfig() {
		if (echoConfig==null) 
			echoConfig = new RDCConfigTag();
		currConfig = echoConfig;
	}
	
	private void setInputConfig() {
		if (inputConfig==null) 
			inputConfig = new RDCConfigTag();
		currConfig = inputConfig;
	}

	private void setValidateConfig() {
		if (validateConfig==null) 
			validateConfig = new RDCConfigTag();
		currConfig = validateConfig;
	}
	
	private void setOptionConfig() {
		if (optionsConfig==null) 
			optionsConfig = new RDCConfigTag();
		currConfig = optionsConfig;
	}
	
	/**
	 * Reads one entry and makes the matching tag current. After reading, currConfig is the last
	 * non-null tag read. Names are compared ignoring case, so "input" matches inputStr. Exceptions
	 * are printed and not rethrown.
	 */
	private void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
		try {
			String type = in.readUTF();
			if (type.length() > 0 && !type.equalsIgnoreCase("NULL")) {
				currConfig=null;
				if (type.equalsIgnoreCase(RDCConfigStruct.inputStr))
					setInputConfig();
				else if (type.equalsIgnoreCase(RDCConfigStruct.confirmStr))
					setConfirmConfig();
				else if (type.equalsIgnoreCase(RDCConfigStruct.echoStr))
					setEchoConfig();
				else if (type.equalsIgnoreCase(RDCConfigStruct.validateStr))
					setValidateConfig();
				else if (type.equalsIgnoreCase(RDCConfigStruct.optionsStr))
					setOptionConfig();
				if (currConfig != null) {
					currConfig.readObject(in);
				}
			}
		} catch( Exception e ){
			System.out.println( "exception in RDCConfigStruct readObject" );
		}
	}
	
	/**
	 * Reads exactly five entries to match the five written by writeObject. Adding a tag means
	 * changing both methods.
	 */
	private void readObject(java.io.ObjectInputStream in)
		throws IOException, ClassNotFoundException {
		read(in);
		read(in);
		read(in);
		read(in);
		read(in);
	}
	
	private void writeObject(java.io.ObjectOutputStream out)
		throws IOException {
		write("input", inputConfig, out);
		write("confirm", confirmConfig, out);
		write("echo", echoConfig, out);
		write("validate", validateConfig, out);
		write("option", optionsConfig, out);
	}
}
