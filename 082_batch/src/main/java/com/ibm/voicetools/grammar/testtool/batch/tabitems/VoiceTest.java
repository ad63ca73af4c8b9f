package com.ibm.voicetools.grammar.testtool.batch.tabitems;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTest;
import com.ibm.voicetools.grammar.testtool.batch.GrammarTestDocument;
import com.ibm.voicetools.grammar.testtool.batch.IDocumentConstants;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.ide.utilities.ToolsURIProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * The class <code>VoiceTest</code> generates a VoiceTest script file. Provide the
 * method <code>getTargetScript</code> with a Shell and 
 * <code>createVoiceTestFiles</code> with the full path of the to be script file and the command file
 * will be generated.
 * </p>
 * The VoiceTest script creation process is as follows:
 * <ol>
 * <li>Call <code>getTargetScript</code> to get the name of the script file and the directory in which is will be saved   
 * <li>Call <code>getTargetOS</code> to get the targeted OS
 * <li>Call <code>setFileOutputFormat</code> to change the format of the filenames
 * <li>Set the GrammarTestDocument contains the MRCP test definition
 * <li>Call <code>createVoiceTestFiles</code> to create the VoiceTest script file and the associated test definition file.
 * </ol>
 */
public class VoiceTest implements IDocumentConstants {

	// constants for OS
	public int OS_CANCEL = -1;
	/**
	 * These equal the button indices in getTargetOS, so the dialog result is returned unchanged
	 * for both.
	 */
	public int OS_WINDOWS = 0;
	public int OS_LINUX = 1;
	
	// constants for filename format
	public static final int FILETYPE_URL = 1;
	/**
	 * FILETYPE_URL is also what getFileSpec uses for any other value.
	 */
	public static final int FILETYPE_LINUX = 2;
	public static final int FILETYPE_WINDOWS = 3;
	
	// filter info
	private static final String[] FILTER_NAMES = { 
		"VoiceTest Script (*.sh)" };
	private static final String[] FILTER_EXTS = { 
		"*.sh" };	
	
	// member vars
	private GrammarTestDocument doc = null;
	private Properties recoProperties = null;
	private int filenameFormat = FILETYPE_URL;
	
	/**
	 * Instantiate an <code>VoiceTest</code>.
	 */
	public VoiceTest() {
		super();
	}
	
	/**
	 * Returns the targeted OS of the testing environment {0 == Windows, 1=Linux} 
	 * or OS_CANCEL if cancelled. 
	 * 
	 * @param shell An active Shell.
	 * @return An integer indicating the targeted OS or OS_CANCEL.
	 */
	public int getTargetOS(Shell shell) {
				
		// create message dialog
		String[] buttons = (String[])null;
		Image image = null;
		String cancel = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.Cancel");
		String msg = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.VoiceTestOSDlgMsg");
		// Button order fixes the result: 0 Windows, 1 Linux, and 2 (Cancel) is mapped to OS_CANCEL
		// below.
		buttons = new String[] { "Windows", "Linux", cancel };
		MessageDialog dialog = new MessageDialog(
				shell,
				MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.VoiceTestOSDlgTitle"),
				image,
				msg,
				MessageDialog.QUESTION,
				buttons,
				0); 
		dialog.setBlockOnOpen(true);
		
		// open dialog and wait for user selection
		int selection = dialog.open();
		if (selection == 2) {
			selection = OS_CANCEL;
		}
		return selection;		
	}
		
	/**
	 * Set the filename format.
	 * 
	 * @param format The file type (URL, Linux path or Windows path) to be used.
	 */
	public void setFileOutputFormat(int format) {
		this.filenameFormat = format;		
	}
	/**
	 * Prompt the user for a VoiceTest script file target location.
	 * 
	 * @param shell An active Shell.
	 * @return A string representing the path for the VoiceTest script file definition.
	 */
	public String getTargetScript(Shell shell) {
	
		// prompt for file
		FileDialog fileChooser = new FileDialog(shell, SWT.SAVE);
		fileChooser.setFilterNames(FILTER_NAMES);
		fileChooser.setFilterExtensions(FILTER_EXTS);
		// Returns null when the dialog is cancelled.
		String path = fileChooser.open();

		// check for existing files
		if (path != null) {
			File scriptFile = new File(path);
			if (scriptFile.exists()) {
				if (!overwrite(shell, scriptFile)) {
					return null;
				}
			}
			// The command file is written beside the script, so it is checked too. Declining
			// either overwrite returns null.
			String commandFilePath = getCommandFilePath(path);			
			File commandFile = new File(commandFilePath);
			if (commandFile.exists()) {
				if (!overwrite(shell, commandFile)) {
					return null;
				}
			}
		}
		return path;
	}
	
	/**
	 * Prompt the user before overwriting a file.
	 * 
	 * @param shell An active Shell.
	 * @param file The file that might be overwriten.
	 * @return A boolean reflecting the overwrite permission by the user (true = overwrite, false = do not overwrite).
	 */
	private boolean overwrite(Shell shell, File file) {			
		return MessageDialog.openQuestion(
				shell,
				MRCPTestToolPlugin.getResourceString("VoiceTest.Question"),
				MRCPTestToolPlugin.getFormattedResourceString("VoiceTest.OverwriteFileMessage", file.getName()));
	}
	
	/**
	 * Return the filename without the file extension.
	 * 
	 * @param file The file for which to obtain the name from.
	 * @return A string containing the name of the <code>file</code> parameter.
	 */
	private String getFName(File file) {

		// parse the filename for the filename and extension
		String filename = file.getName();
		if (filename != null && filename.length() > 0) {
			// Cuts at the last dot only: "run.test.sh" gives "run.test". A name without a dot is
			// returned whole.
			int extIndex = filename.lastIndexOf(".");
			if (extIndex != -1) {
				return filename.substring(0, extIndex);
			} else {
				return filename;
			}		
		}
		return null;
	}

	/**
	 * Return the absolute path of the command file
	 * 
	 * @param path The location of the VoiceTest script file.
	 * @return A string containing the location of the command file.
	 */
	private String getCommandFilePath(String path) {

		// create command file using script file path
		if (path != null) {
			// "/tmp/run.sh" gives "/tmp/run.txt", and a path without a dot gets ".txt" appended.
			int extIndex = path.lastIndexOf(".");
			if (extIndex != -1 && extIndex > Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar))) {
				return path.substring(0, extIndex) + ".txt";
			} else {
				return path + ".txt";
			}
		}
		return null;
	}

	/**
	 * Returns a Linux compliant filepath. All '\' characters are replaced with 
	 * a '/' character.
	 * 
	 * @param filepath The filepath to be converted.
	 * @return The Linux compliant filepath.
	 */
	private String getLinuxFilespec(String filepath) {

		// replace '\' with '/'
		return filepath.replace('\\','/');
	}
	
	/**
	 * Windows compliant filepath. All '/' characters are replaced with a '\' 
	 * character.
	 * 
	 * @param filepath The filepath to be converted.
	 * @return The Windows compliant filepath.
	 */
	private String getWindowsFilespec(String filepath) {

		// replace '/' with '\'
		return filepath.replace('/','\\');
	}
	
	/**
	 * Returns the URL of a file.
	 * 
	 * @param filepath The filepath to be converted.
	 * @return The URL of the <code>filepath</code>.
	 */
	private String getURLFilespec(String filepath) {
		return ToolsURIProcessor.encodeURIFromFilename(filepath);
	}
	
	/**
	 * Returns the formatted filepath.
	 * 
	 * @param filepath The filepath to be formatted.
	 * @return The formatted filepath.
	 */
	private String getFileSpec(String filepath) {
		String newFilepath = null; 
		try {
			// Unknown format values fall to URL encoding.
			switch (filenameFormat) {
			case FILETYPE_LINUX:
				newFilepath = getLinuxFilespec(filepath);
			break;
			case FILETYPE_WINDOWS:
				newFilepath = getWindowsFilespec(filepath);
			break;
			default:
				newFilepath = getURLFilespec(filepath);
			break;
			}
		} catch (Exception e) {
			newFilepath = filepath;
		}
		return newFilepath;	
	}
	
	/**
	 * Returns a <code>Writer</code> for the given <code>IPath</code> parameter.
	 * 
	 * @param ipath   The path to a file.
	 * @return A <code>Writer</code> for the <code>ipath</code> parameter.
	 * @throws IOException
	 */
	private Writer getWriter(IPath ipath) throws IOException {		
		return getWriter(ipath.toFile());
	}

	/**
	 * Returns a <code>Writer</code> for the given <code>File</code> parameter.
	 * 
	 * @param file   The <code>File</code> object to write to.
	 * @return A <code>Writer</code> for the <code>file</code> parameter.
	 * @throws IOException
	 */
	private Writer getWriter(File file) throws IOException {
		if (!file.exists()) {
			file.createNewFile();
		}
		// FileOutputStream truncates an existing file. OutputStreamWriter without a charset uses
		// the platform default encoding.
		Writer writer = new OutputStreamWriter(new FileOutputStream(file));
		return writer;		
	}
	
	/**
	 * Create a VoiceTest script file and command file
	 * 
	 * @param pathStr The path of the new VoiceTest script file.
	 * @throws IOException
	 */
	public void createVoiceTestFiles(String pathStr) throws IOException {
		// create VoiceTest script file		
		createScriptFile(pathStr);
		
		// create test definition file 
		createCommandFile(getCommandFilePath(pathStr));
	}
	
	/**
	 * Create an VoiceTest script file.
	 * 
	 * @param pathStr  The path of the VoiceTest script file.
	 * @throws IOException
	 */
	public void createScriptFile(String pathStr) throws IOException {

		// {0} is the script name without extension, so "run.sh" gives "-redOutput run.scr
		// -commandFile run.txt". These are bare names, which matches the command file written
		// beside the script only when run from that directory.
		String definition = "./voiceTest.sh -ex on -redOutput {0}.scr -commandFile {0}.txt";
		File file = new File(pathStr);
		Writer writer = getWriter(file);
		if (writer != null) {
			try {
				String fName = getFName(file);
				writer.write(MessageFormat.format(definition, new String[] {fName}));
				writer.flush();
			} finally {
				writer.close();
			}
		}
	}
	
	/**
	 * Create the command file.
	 * @param pathStr  The path of the command file.
	 * @throws IOException
	 */
	private void createCommandFile(String pathStr) throws IOException {
		
		// open file to write
		Writer writer = getWriter(new File(pathStr));
		try {

		// write parameter file section
		writeSettings(writer, recoProperties);
		
		// extract grammar and audio definitions for each test
		ArrayList testDefinitions = doc.getGrammarTestData();
		// setDocument must have been called first, since doc is used without a null check.
		for (int i = 0; i < testDefinitions.size(); i++) {
			Properties testDefinition = (Properties)testDefinitions.get(i);

			// get test definition property information
			String grammarDefinition = testDefinition.getProperty("grammar");
			String audioDefinition = testDefinition.getProperty("audio");
	
			 // get grammars
			ArrayList grammars = null;
			// Each test's grammar value is either a manifest file or a folder. The audio value
			// below follows the same rule.
			if (GrammarTest.isGrammarManifest(grammarDefinition)) { 
				grammars = (ArrayList)GrammarTest.getGrammarFilesInManifest(new File(grammarDefinition));
			} else {
				grammars = GrammarTest.getGrammarFilesInFolder(new File(grammarDefinition));
			}
			if (grammars != null) {
				for (int j = 0; j < grammars.size(); j++) {
					String grammar = (String)grammars.get(j);
					writeGrammarFileRecord(writer, grammar);
				}	
			}
	
			 // get audio files
			ArrayList audio = null;
			if (GrammarTest.isAudioManifest(audioDefinition)) { 
				audio = (ArrayList)GrammarTest.getAudioFilesInManifest(new File(audioDefinition));
			} else {
				audio = GrammarTest.getAudioFilesInFolder(new File(audioDefinition));
			}
			if (audio != null) {
				for (int j = 0; j < audio.size(); j++) {
					String audioFile = (String)audio.get(j);
					// Every audio record references all grammars of the same test. When grammars
					// is null, nothing is written for that test's audio.
					writeAudioFileRecord(writer, grammars, audioFile);
				}	
			}			
		}
				
		// flush file
		writer.flush();
		} finally {
			writer.close();
		}
	}

	/**
	 * Write VoiceTest & Recognition settings to the command file. 
	 * 
	 * @param writer  The writer for the command file.
	 * @param props   The VoiceTest & Recognition properties
	 * @throws IOException
	 */
	private void writeSettings(Writer writer, Properties props) throws IOException {

		// Null or empty properties write no set-params line at all.
		if (props != null && props.size() > 0) {
			String definition = "set-params -service recognizer";			
			// Each pair is written as " -key value" on the same line as the header.
			String argDefinition = " -{0} {1}";
			// Records end in CRLF whatever the target OS.
			String endFileDef = "\r\n";
		
			// write parameter header
			writer.write(definition);
			// Key order is whatever the Properties hash table yields, not the order the keys were
			// set.
			Set keys = props.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				String key = (String)it.next();
				String value = props.getProperty(key);					
				writer.write(MessageFormat.format(argDefinition, new String[] {key, value}));			
			}		
			writer.write(endFileDef);
		}
	}
	
	/**
	 * Get the content ID of a grammar file.
	 * 
	 * @param grammarFile  The grammar file of interest. 
	 * @return The content ID of the <code>grammarFile</code> parameter.
	 */
	private String getId(String grammarFile) {
		
		// return hexidecimal hashcode			
		return Integer.toHexString(grammarFile.hashCode());
	}
	
	/**
	 * Write a definition record to the command file.
	 * 
	 * @param writer    	The writer for the command file.
	 * @param grammarFile    	Full path of the grammar file.
	 * @throws IOException
	 */
	private void writeGrammarFileRecord(Writer writer, String grammarFile) throws IOException {

		// create record for grammar file
		String definition = "define -content-id {0} -grammar {1}\r\n";
		// The id comes from the raw path, before getFileSpec, so it equals the id
		// writeAudioFileRecord computes for the same grammar.
		writer.write(MessageFormat.format(definition, new String[]{getId(grammarFile), getFileSpec(grammarFile)}));			
	}
	
	/**
	 * Write an audio record to the command file.
	 * 
	 * @param writer       The writer for the command file.
	 * @param grammarFiles Full paths of the grammar files.
	 * @param audioFile    Full path of an audio file.
	 * @throws IOException
	 */
	private void writeAudioFileRecord(Writer writer, ArrayList grammarFiles, String audioFile) throws IOException {
		// create record for an audio file
		String recoHeader = "recognize -new-audio-channel true ";
		String grammarDef = "-grammar session:{0} ";
		String audioDef = "-audioASR {0}\r\n";
		
		// Both are needed; otherwise the whole record is skipped.
		if (grammarFiles != null && audioFile != null) {

			// write header
			writer.write(recoHeader);
			
			// write grammars			
			for (int i = 0; i < grammarFiles.size(); i++) {
				// Output is one line, e.g. "recognize -new-audio-channel true -grammar session:61
				// -audioASR <path>" plus CRLF.
				String grammarFile = (String)grammarFiles.get(i);				
				String id = getId(grammarFile);
				writer.write(MessageFormat.format(grammarDef, new String[] {id}));
			}
			
			// write audio
			writer.write(MessageFormat.format(audioDef, new String[] {getFileSpec(audioFile)}));
		}			
	}

	/**
	 * Set the test definition document.
	 * @param doc The test definition document.
	 */
	public void setDocument(GrammarTestDocument doc) {
		this.doc = doc;
	}
	
	/**
	 * Set the VoiceTest & recognition properties to apply to the VoiceTest session.
	 *
	 * @param props  The properties to apply.
	 */
	public void setRecoProperties(Properties props) {		
		recoProperties  = props;
	}

}
