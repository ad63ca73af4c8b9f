/*
 * Loads a gsxml grammar test file from an Eclipse editor input into a DOM, edits it in place, and
 * writes it back. The constructor gets a stream from the editor input and parses it with external
 * entities turned off where the parser allows it. A missing file is replaced by a skeleton gsxml
 * document with an empty TestData element. Folder settings are read from TestData, and
 * createResultsNode copies them into a new GrammarTest element filled with grammar entries and
 * numbered audio entries; the add, update and set methods then extend that element with results.
 * The document field is shared by every instance method, so load (run by the constructor) must
 * come before any of them, and save or getContents serializes whatever state it holds.
 */
package com.ibm.voicetools.grammar.testtool.batch;

import com.ibm.voicetools.grammar.testtool.batch.editors.GrammarTestToolEditor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.ILocationProvider;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps one parsed gsxml DOM for one editor; the document field is replaced by load,
 * isValidFileSpec and each successful parse path, and every other instance method reads or mutates
 * it.
 */
public class GrammarTestDocument implements IDocumentConstants
{

	/**
	 * Shared DOM tree; null until a parse succeeds, and left null when getDocument cannot get a
	 * stream or the parse fails.
	 */
	private Document				document			= null;
	private boolean					fDocumentModified	= false;
	/**
	 * Source of the editor input that load reads, so it must be set before load runs.
	 */
	private GrammarTestToolEditor	editor				= null;
	/**
	 * Exception from the most recent ParseInputStream call, or null if that parse succeeded.
	 */
	private Exception failure;


	public GrammarTestDocument(GrammarTestToolEditor tmpEditor)
	{
		failure = null;
		// The editor must be stored first because load reads the input through getEditor.
		setEditor(tmpEditor);
		load();
		// A freshly loaded document starts as unmodified.
		setDocumentModified(false);
	}
	
	public void setEditor(GrammarTestToolEditor tmpEditor)
	{
		editor = tmpEditor;
	}
	
	public GrammarTestToolEditor getEditor()
	{
		return editor;
	}

	public void load()
	{
		// Replaces the current tree; on a failed parse or an unsupported input type the field ends
		// up null.
		document = getDocument(getEditor().getEditorInput());
	}

	/**
	 * Returns true only for a file whose extension ends in gsxml and that parses without error. As
	 * a side effect it replaces the shared document with the parsed tree.
	 */
	public boolean isValidFileSpec(IFile tmpFile)
	{
		boolean isValid = false;
		try
		{

			// Any exception inside this try, from reading the extension, opening the stream or
			// parsing, is swallowed below and leaves the result false.
			if (tmpFile.getFileExtension().endsWith("gsxml"))
			{
				InputStream stream = getDocumentInputStream(tmpFile);
				try
				{
					document = ParseInputStream(stream);
				}
				finally
				{
					if (stream != null)
					{
						try
						{
							// Closed in finally so the stream is released even when parsing
							// throws.
							stream.close();
						}
						catch (IOException ioe)
						{
							ioe.printStackTrace();
						}
					}
				}
				//make sure there are no errors
				isValid = true;
			}
		}
		catch (Exception e)
		{

		}

		return isValid;
	}

	
	/** 
	 * Returns the parse of the gsxml file input stream passed in
	 *
	 * @return org.w3c.dom.Document
	 * @param gsxmlStream java.io.InputStream
	 */
	public Document ParseInputStream(InputStream gsxmlStream) throws Exception
	{
		Document subDoc = null;
		// Cleared first so getFailure reports only the outcome of this parse.
		failure = null;
		try
		{
			// Apache Xerces' DOM, whose event classes the result events extend
			DocumentBuilderFactory dbf = new org.apache.xerces.jaxp.DocumentBuilderFactoryImpl();
			// Validation is off, so only well-formedness is checked; comments are dropped from the
			// tree, and whitespace between elements is kept as text nodes.
			dbf.setValidating(false);
			dbf.setIgnoringComments(true);
			dbf.setIgnoringElementContentWhitespace(false);
			// do not resolve external entities
			try
			{
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException pce)
			{
				// parser does not support these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			subDoc = db.parse(gsxmlStream);
		}
		catch (Exception e)
		{
			// Logs a localized prefix plus the exception, records it in failure, and rethrows so
			// callers can still handle it themselves.
			String err = MRCPTestToolPlugin.getResourceString("GrammarTestDocument.0") + e;
			System.err.println(err);
			failure = e;
			throw e;
		}

		return subDoc;
	}

	/**
	 * Chooses a stream by input kind. Workspace files go through the IFile overload, and inputs
	 * that only expose a filesystem path go through the File overload; any other input type yields
	 * null.
	 */
	public InputStream getDocumentInputStream(IEditorInput editorInput)
	{
		InputStream inputStream = null;

		if (editorInput instanceof IFileEditorInput)
		{
			inputStream = getDocumentInputStream(((IFileEditorInput) editorInput).getFile());
		}
		else if (editorInput instanceof ILocationProvider)
		{
			ILocationProvider locationProvider = (ILocationProvider) editorInput;
			inputStream = getDocumentInputStream(locationProvider.getPath(locationProvider).toFile());
		}

		return inputStream;
	}

	private InputStream getDocumentInputStream(IFile file)
	{

		InputStream retVal = null;
		try
		{
			// A workspace file that does not exist yet is opened as the skeleton document, so a
			// new editor starts with a valid gsxml tree.
			if (!file.exists())
			{
				retVal = getNewDocumentStream();
			}
			else
			{
				// Refreshes the resource first so getContents does not fail on a file changed
				// outside the workspace.
				if (!file.isSynchronized(IResource.DEPTH_INFINITE))
				{
					file.refreshLocal(IResource.DEPTH_INFINITE, null);
				}

				retVal = file.getContents();
			}
		}
		catch (CoreException ce)
		{
			// On a CoreException the method returns null, and getDocument then leaves the document
			// null.
			ce.printStackTrace();
		}

		return retVal;
	}


	/**
	 * Opens a plain filesystem file; a missing or unopenable file falls back to the skeleton
	 * document rather than failing.
	 */
	public InputStream getDocumentInputStream(File file)
	{
		InputStream retVal = null;

		try
		{
			retVal = new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			retVal = getNewDocumentStream();
		}

		return retVal;
	}


	private void setDocumentModified(boolean flag)
	{
		fDocumentModified = flag;
	}

	private boolean getDocumentModified()
	{
		return fDocumentModified;
	}


	/**
	 * Resets the field to null, then parses whatever stream the input provides. The stream is
	 * always closed in finally, and parse errors are only printed, so the result is null whenever
	 * parsing fails.
	 */
	private Document getDocument(IEditorInput editorInput)
	{
		document = null;
		InputStream inputStream = getDocumentInputStream(editorInput);

		if (inputStream != null)
		{
			try
			{
				document = ParseInputStream(inputStream);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					inputStream.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}

		return document;
	}


	/**
	 * Requires a loaded document; throws NullPointerException if the last load failed.
	 */
	public Element getRoot()
	{
		Element element = document.getDocumentElement();
		return element;
	}


	/**
	 * Finds the TestData child of the first gsxml element, matching the name case-insensitively.
	 * The loop does not break, so if several TestData children exist the last one is returned; the
	 * result is null if there is none or no gsxml element.
	 */
	public Node getTestDataNode(){
		Node testDataNode = null;
		try{
			NodeList list = document.getElementsByTagName("gsxml");
			if (list.getLength() >= 1)
			{
				Node gsxmlDocElement = list.item(0);
				NodeList grammarGSXMLNodeList = gsxmlDocElement.getChildNodes();
				int gsxmlNodeListLength = grammarGSXMLNodeList.getLength();
				for (int i = 0; i < gsxmlNodeListLength; i++)
				{
					String childNodeName = grammarGSXMLNodeList.item(i).getNodeName();
					if (childNodeName.equalsIgnoreCase("TestData"))
					{
						testDataNode = grammarGSXMLNodeList.item(i);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return testDataNode;
	}

	/**
	 * Appends a Folders element holding grammar and audio locations and their types under
	 * TestData. If TestData is absent, testDataNode is null and appendChild throws
	 * NullPointerException.
	 */
	public Node addFolders(String grammarFolder, String audioFolder, String grammarType, String audioType){
		Node testDataNode = getTestDataNode();
		Element folderElement = document.createElement("Folders");
		Attr attr = null;

		attr = document.createAttribute("grammar");
		attr.setValue(grammarFolder);
		folderElement.setAttributeNode(attr);
    
		attr = document.createAttribute("audio");
		attr.setValue(audioFolder);
		folderElement.setAttributeNode(attr);
    
		attr = document.createAttribute("grammar_type");
		attr.setValue(grammarType);
		folderElement.setAttributeNode(attr);
    
		attr = document.createAttribute("audio_type");
		attr.setValue(audioType);
		folderElement.setAttributeNode(attr);
    
		attr = document.createAttribute("transcription");
		// The transcription path is derived from the audio location and type; for example
		// audioType "file" with audioFolder /data/set1/a.wav stores /data/set1/audio.xcr.
		attr.setValue(getXcrFile(audioFolder, audioType));
		folderElement.setAttributeNode(attr);

		testDataNode.appendChild(folderElement);
		return folderElement;
	}
      
      /**
       * Derives the transcription file path for an audio location by type. For "file" it uses
       * audio.xcr beside the file, for "manifest" the location itself, and for "uri" a new
       * temporary file. Any other type is treated as a directory and gets audio.xcr inside it.
       */
      public static String getXcrFile(String XCR, String xcrType)
      {
    
        String rc=null;
        if (xcrType.equals("file"))
        {  
          //Assume it is next to the audio file
          File F = new File(XCR);
          String Parent = null;
          // A bare file name has no parent, so rc stays null in that case.
          File P = F.getParentFile();
          if(P != null)
            Parent = P.getAbsolutePath();
          if (Parent != null)
          { 
            File child = new File(  Parent + File.separator + "audio.xcr");
            rc = child.getAbsolutePath();
          }          
        }else 
        if (xcrType.equals("manifest"))
        {
          //The actual file name
          return XCR;
        }else if (xcrType.equals("uri"))
        {
          String filePrefix="audio";
          String filePostFix=".xcr";
          try 
          {
            URI uri = new URI(XCR);
            // The URI host becomes the temp file name prefix; a malformed URI keeps the default
            // prefix.
            filePrefix = uri.getHost();
          }catch (URISyntaxException use){
          }finally 
          {
            // File.createTempFile rejects prefixes shorter than three characters and a URI without
            // a host gives null. For example, a host of "ab" falls back to "audio".
            if (filePrefix == null || filePrefix.length() < 3)
              filePrefix = "audio";
          }
       
          try 
          {
            // Creates an empty file in the default temp directory on every call, so each uri-type
            // folder gets its own unique transcription path.
            File tempFile = File.createTempFile(filePrefix, filePostFix);
            rc = tempFile.getAbsolutePath();
          }catch (IOException ioe)
          {
            ioe.printStackTrace();
          }
        }else
        {
          // Example: XCR /data/set1 with type "directory" gives /data/set1 followed by the
          // platform separator and audio.xcr.
          rc = XCR + File.separator + "audio.xcr";
        }
        return rc;
}

/**
 * Returns one Properties per folders element (case-insensitive, so it also matches the Folders
 * elements written by addFolders) under every TestData child of the first gsxml element. Each
 * entry has the keys grammar, audio, grammar_type, audio_type and transcription.
 */
public ArrayList getGrammarTestData(){
		ArrayList folderList = new ArrayList();
		try{

			NodeList list = document.getElementsByTagName("gsxml");
			if (list.getLength() >= 1)
			{
				Node gsxmlDocElement = list.item(0);
				NodeList grammarGSXMLNodeList = gsxmlDocElement.getChildNodes();
				int gsxmlNodeListLength = grammarGSXMLNodeList.getLength();
				for (int i = 0; i < gsxmlNodeListLength; i++)
				{
					String childNodeName = grammarGSXMLNodeList.item(i).getNodeName();
					if (childNodeName.equalsIgnoreCase("TestData"))
					{
						Node testDataNode = grammarGSXMLNodeList.item(i);
						NodeList testDataNodeList = testDataNode.getChildNodes();
						int count = testDataNodeList.getLength();
						for (int j = 0; j < count; j++)
						{
							if (testDataNodeList.item(j).getNodeName().equalsIgnoreCase("folders"))
							{
								NamedNodeMap foldersNodeMap = testDataNodeList.item(j).getAttributes();
								Node grammarFolderNode = foldersNodeMap.getNamedItem("grammar");
								// A folders element without grammar or audio attributes throws
								// NullPointerException here. It is caught below, so the list
								// returned holds only the entries collected before that element.
								String grammarFolder = grammarFolderNode.getNodeValue();
								Node audioFolderNode = foldersNodeMap.getNamedItem("audio");
								String audioFolder = audioFolderNode.getNodeValue();
								Properties prop = new Properties();
								prop.put("grammar", grammarFolder);
								prop.put("audio", audioFolder);
								// Type attributes are optional and default to "directory", which
								// createResultsNode handles by listing the folder's files.
								String grammarType = "directory";
								Node grammarTypeNode = foldersNodeMap.getNamedItem("grammar_type");
								if (grammarTypeNode != null)
									grammarType = grammarTypeNode.getNodeValue();
								prop.put("grammar_type", grammarType);
								String audioType = "directory";
								Node audioTypeNode = foldersNodeMap.getNamedItem("audio_type");
								if (audioTypeNode != null)
									audioType = audioTypeNode.getNodeValue();
								prop.put("audio_type", audioType);
								String transcription = null;
								Node transcriptionNode = foldersNodeMap.getNamedItem("transcription");
								// When no transcription is stored, the default is audio.xcr under
								// the audio folder joined with a forward slash, for example
								// /data/set1/audio.xcr.
								if (transcriptionNode == null)
									transcription = audioFolder+'/'+"audio.xcr";
								else
									transcription = transcriptionNode.getNodeValue();
								prop.put("transcription", transcription);
								folderList.add(prop);
							}
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return folderList;
	}

	public void addTestResultsToDocument(Node node)
	{
		document.getDocumentElement().appendChild(node);
	}

	/**
	 * Builds a new GrammarTest run under the root element. It holds the id, a timestamp, the
	 * recognizer settings, and, for each configured folder pair, a folders element with grammar
	 * and audio children. The returned element is what getTestResultsNode later finds by id.
	 */
	public Element createResultsNode(String id, Properties mrcpSettings)
	{
		// create info element and add to document
		Element infoElement = document.createElement("GrammarTest");
		// Attached before it is filled, so the run is already part of the document while its
		// children are added.
		document.getDocumentElement().appendChild(infoElement);
		// add id to info element
		Attr attr = null;
		attr = document.createAttribute("id");
		attr.setValue(id);
		infoElement.setAttributeNode(attr);
		// add date to info element
		Date d = new Date();
		// The date uses the default locale's date-time format, so the stored text varies with the
		// machine's locale.
		DateFormat df = DateFormat.getDateTimeInstance();
		String dateTimeString = df.format(d);
		attr = document.createAttribute("date");
		attr.setValue(dateTimeString);
		infoElement.setAttributeNode(attr);

		// add a child called mrcp_settings and attributes based on values contained
		// in mrcpSettings
		Element mrcpSettingsElement = document.createElement("mrcp_settings");
		String val;
		// Only these six settings are copied; other keys in mrcpSettings are ignored, and absent
		// keys produce no attribute.
		val = mrcpSettings.getProperty("confidence-threshold");
		if (val != null)
		{
			attr = document.createAttribute("confidence-threshold");
			attr.setValue(val);
			mrcpSettingsElement.setAttributeNode(attr);
		}
		val = mrcpSettings.getProperty("sensitivity-level");
		if (val != null)
		{
			attr = document.createAttribute("sensitivity-level");
			attr.setValue(val);
			mrcpSettingsElement.setAttributeNode(attr);
		}
		val = mrcpSettings.getProperty("speed-vs-accuracy");
		if (val != null)
		{
			attr = document.createAttribute("speed-vs-accuracy");
			attr.setValue(val);
			mrcpSettingsElement.setAttributeNode(attr);
		}
		val = mrcpSettings.getProperty("speech-complete-timeout");
		if (val != null)
		{
			attr = document.createAttribute("speech-complete-timeout");
			attr.setValue(val);
			mrcpSettingsElement.setAttributeNode(attr);
		}
		val = mrcpSettings.getProperty("speech-incomplete-timeout");
		if (val != null)
		{
			attr = document.createAttribute("speech-incomplete-timeout");
			attr.setValue(val);
			mrcpSettingsElement.setAttributeNode(attr);
		}

		val = mrcpSettings.getProperty("n-best-list-length");
		if (val != null)
		{
			attr = document.createAttribute("n-best-list-length");
			attr.setValue(val);
			mrcpSettingsElement.setAttributeNode(attr);
		}
		infoElement.appendChild(mrcpSettingsElement);

		Element folderElement = null;
		// add folders to document
		ArrayList folderList = getGrammarTestData();
		// Audio indexes run across all folders of this run, starting at 1. For example, a
		// directory with three audio files followed by a single-file folder gives indexes 1, 2, 3
		// and then 4.
		int uriCount = 0;
		for (int folderIndex = 0; folderIndex < folderList.size(); folderIndex++)
		{
			Properties prop = (Properties) folderList.get(folderIndex);
			String grammarFolder = prop.getProperty("grammar");
			String grammarType = prop.getProperty("grammar_type");
			String audioFolder = prop.getProperty("audio");
			String audioType = prop.getProperty("audio_type");
		        String xcr = prop.getProperty("transcription");
			folderElement = addFoldersNode(infoElement, grammarFolder, audioFolder, grammarType, audioType, xcr);
			// "file" and "uri" grammars are a single entry; a manifest is expanded through the
			// grammar list it names, and any other type is treated as a directory whose grammar
			// files are listed.
			if (grammarType.equals("file"))
			{
				addGrammarNode(folderElement, grammarFolder);
			}else if (grammarType.equals("uri"))
			{
				addGrammarNode(folderElement, grammarFolder);
			}else if (grammarType.equals("manifest"))
			{
				List list = GrammarTest.getGrammarFilesInManifest(new File(grammarFolder));
				for (int i = 0; i < list.size(); i++)
				{
					addGrammarNode(folderElement, (String) list.get(i));
				}
			}else{
				 List list = GrammarTest.getGrammarFilesInFolder(new File(grammarFolder));
				for (int i = 0; i < list.size(); i++)
				{
					addGrammarNode(folderElement, (String) list.get(i));
				}
			}
			// Audio locations follow the same four-way split as grammars, and every added audio
			// entry takes the next index.
			if (audioType.equals("file"))
			{
				++uriCount;
				addAudioNode(folderElement, audioFolder, uriCount);
			}else if (audioType.equals("uri"))
			{
				++uriCount;
				addAudioNode(folderElement, audioFolder, uriCount);
			}else if (audioType.equals("manifest"))
			{
				List urls = GrammarTest.getAudioFilesInManifest(new File(audioFolder));
				for (int i = 0; i < urls.size(); i++)
				{
					++uriCount;
					addAudioNode(folderElement, (String) urls.get(i), uriCount);
				}
			}else 
			{
				List list = GrammarTest.getAudioFilesInFolder(new File(audioFolder));
				for (int i = 0; i < list.size(); i++)
				{
					++uriCount;
					addAudioNode(folderElement, (String) list.get(i), uriCount);
				}
			}


		}

		return infoElement;
	}

	/**
	 * Unlike addFolders this writes a lowercase folders element under a results node and uses the
	 * transcription value as given, without deriving it.
	 */
	public Element addFoldersNode(Node resultsNode, String grammarFolder, String audioFolder, String grammarType, String audioType, String xcr)
	{
		Element foldersNode = document.createElement("folders");
		Attr attr = null;

		attr = document.createAttribute("grammar");
		attr.setValue(grammarFolder);
		foldersNode.setAttributeNode(attr);

		attr = document.createAttribute("audio");
		attr.setValue(audioFolder);
		foldersNode.setAttributeNode(attr);

		attr = document.createAttribute("grammar_type");
		attr.setValue(grammarType);
		foldersNode.setAttributeNode(attr);

		attr = document.createAttribute("audio_type");
		attr.setValue(audioType);
		foldersNode.setAttributeNode(attr);

		attr = document.createAttribute("transcription");
		attr.setValue(xcr);
		foldersNode.setAttributeNode(attr);



		resultsNode.appendChild(foldersNode);
		return foldersNode;
	}

	public Element addGrammarNode(Node folderNode, String filename)
	{
		Element grammarNode = document.createElement("grammar");
		Attr attr = null;
		attr = document.createAttribute("file");
		attr.setValue(filename);
		grammarNode.setAttributeNode(attr);

		folderNode.appendChild(grammarNode);
		return grammarNode;
	}

	/**
	 * Marks a grammar entry as enabled or not. details is set only when non-null, so passing null
	 * keeps any details attribute already present, because setAttributeNode replaces an attribute
	 * of the same name.
	 */
	public Element updateGrammarNode(Element grammarNode, boolean successFlag, String details)
	{
		Attr attr = null;
		attr = document.createAttribute("enabled");
		attr.setValue(successFlag ? "true" : "false");
		grammarNode.setAttributeNode(attr);
		if (details != null)
		{
			attr = document.createAttribute("details");
			attr.setValue(details);
			grammarNode.setAttributeNode(attr);
		}
		return grammarNode;
	}

	// get the total number of audio files in the folder
	public int getNumAudioFiles(Element folderElement)
	{
		// getElementsByTagName counts all descendants, so nested audio elements at any depth are
		// included.
		int numAudioFiles = folderElement.getElementsByTagName("audio").getLength();
		return numAudioFiles;
	}

	// get the number of audio files as yet untested for the folder passed in
	public int getNumUntestedAudioFiles(Element folderElement)
	{
		int numUntestedAudioFiles;
		// Assumes at most one test element per audio entry, which setTestResultsNode keeps by
		// reusing an existing test element. For example, 5 audio entries and 2 test elements give
		// 3 untested.
		int numTestedAudioFiles = folderElement.getElementsByTagName("test").getLength();
		numUntestedAudioFiles = getNumAudioFiles(folderElement) - numTestedAudioFiles;
		return numUntestedAudioFiles;
	}

	public Element addAudioNode(Node folderElement, String filename, int index)
	{
		Element audioNode = document.createElement("audio");
		Attr attr = null;

		attr = document.createAttribute("file");
		attr.setValue(filename);
		audioNode.setAttributeNode(attr);

		attr = document.createAttribute("index");
		// The index is stored as its decimal text, for example 4 becomes "4".
		attr.setValue(new Integer(index).toString());
		audioNode.setAttributeNode(attr);

		folderElement.appendChild(audioNode);
		return audioNode;
	}

	public Element addRecognitionNode(Node recognizerNode, String grammarRef, String utterance, String interpretation, String confidence)
	{
		Element recognitionNode = document.createElement("recognition");
		Attr attr = null;

		attr = document.createAttribute("grammar");
		attr.setValue(grammarRef);
		recognitionNode.setAttributeNode(attr);

		attr = document.createAttribute("utterance");
		attr.setValue(utterance);
		recognitionNode.setAttributeNode(attr);

		attr = document.createAttribute("interpretation");
		attr.setValue(interpretation);
		recognitionNode.setAttributeNode(attr);

		attr = document.createAttribute("confidence");
		attr.setValue(confidence);
		recognitionNode.setAttributeNode(attr);

		recognizerNode.appendChild(recognitionNode);
		return recognitionNode;
	}

	/**
	 * The grammar attribute is optional here; utterance and interpretation are always written.
	 */
	public Element addExpectedResultsNode(Node audioNode, String grammarRef, String utterance, String interpretation)
	{
		Element resultNode = document.createElement("expected");
		Attr attr = null;
		if (grammarRef != null)
		{
			attr = document.createAttribute("grammar");
			attr.setValue(grammarRef);
			resultNode.setAttributeNode(attr);
		}

		attr = document.createAttribute("utterance");
		attr.setValue(utterance);
		resultNode.setAttributeNode(attr);

		attr = document.createAttribute("interpretation");
		attr.setValue(interpretation);
		resultNode.setAttributeNode(attr);

		audioNode.appendChild(resultNode);
		return resultNode;
	}

	/**
	 * Records the outcome on an audio entry. The first test element found anywhere below it is
	 * reused, so repeated calls overwrite the result instead of adding elements, and the test
	 * counts stay one per audio file. audioNode must be an Element, or the cast throws
	 * ClassCastException.
	 */
	public Element setTestResultsNode(Node audioNode, String result, String details)
	{
		NodeList nodeList = null;
		Element testNode = null;
		nodeList = getNodeList((Element) audioNode, "test");
		if (nodeList != null && nodeList.getLength() > 0)
		{
			testNode = (Element) nodeList.item(0);
		}
		else
		{
			testNode = document.createElement("test");
			audioNode.appendChild(testNode);
		}
		Attr attr = null;

		attr = document.createAttribute("result");
		attr.setValue(result);
		testNode.setAttributeNode(attr);

		// A null details leaves any earlier details attribute on a reused test element unchanged.
		if (details != null)
		{
			attr = document.createAttribute("details");
			attr.setValue(details);
			testNode.setAttributeNode(attr);
		}

		return testNode;
	}

	public static InputStream getNewDocumentStream()
	{
		// Skeleton with the gsxml root and an empty TestData element, which getTestDataNode and
		// getGrammarTestData expect to find.
		String contents = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n\r\n<gsxml>\r\n\t<TestData>\n\t</TestData>\n</gsxml>\n";

		byte[] newFileContents = contents.getBytes();
		InputStream stream = new ByteArrayInputStream(newFileContents);
		return stream;
	}

	/**
	 * Input types that are neither workspace files nor location providers are ignored without
	 * saving.
	 */
	public void save(IEditorInput input)
	{	
		if (input instanceof IFileEditorInput)
		{
			save(((IFileEditorInput) input).getFile());
		}
		else if (input instanceof ILocationProvider)
		{
			save(((ILocationProvider)input).getPath(input).toFile());
		}
	}

	/**
	 * Serializes first and returns without touching the file if serialization failed. An absent
	 * file is created; an existing one is overwritten with force set and no local history kept.
	 */
	public void save(IFile file)
	{
		byte[] fileContents = getContents();

		if (fileContents == null)
			return;

		InputStream stream = null;

		try
		{
			stream = new ByteArrayInputStream(fileContents);
			if (file != null)
			{
				if (!file.exists())
				{
					file.create(stream, true, null);
				}
				else
				{
					file.setContents(stream, true, false, null);
				}
			}
		}
		catch (CoreException ce)
		{
			ce.printStackTrace();
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the indented XML to a filesystem file with the platform default encoding. It returns
	 * true only after the write and close both succeed; on any exception it prints the error and
	 * returns false.
	 */
	public boolean save(File fileSystemFile)
	{
		boolean rc = false;
		FileWriter writer = null;
		try
		{
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			java.io.StringWriter stringWriter = new java.io.StringWriter();
			StreamResult streamResult = new StreamResult(stringWriter);

			Source source = new DOMSource(document);

			transformer.transform(source, streamResult);

			stringWriter = (java.io.StringWriter) streamResult.getWriter();

			writer = new FileWriter(fileSystemFile);
			writer.write(stringWriter.toString());
			writer.close();
			// Cleared after a successful close so the finally block does not close the writer a
			// second time.
			writer = null;
			rc = true;

		}
		catch (TransformerConfigurationException tce)
		{
			tce.printStackTrace();
		}
		catch (TransformerException te)
		{
			te.printStackTrace();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			try
			{
				if (writer != null)
				{
					writer.close();
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}

		return rc;
	}

	/**
	 * Serializes the whole DOM as indented XML and converts it with the platform default charset.
	 * It returns null if the transform fails, which save(IFile) treats as nothing to write.
	 */
	public byte[] getContents()
	{
		byte[] contentsArray = (byte[]) null;
		try
		{
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			java.io.StringWriter stringWriter = new java.io.StringWriter();
			StreamResult streamResult = new StreamResult(stringWriter);

			Source source = new DOMSource(document);

			transformer.transform(source, streamResult);

			stringWriter = (java.io.StringWriter) streamResult.getWriter();
			String contents = stringWriter.toString();

			contentsArray = contents.getBytes();

		}
		catch (TransformerConfigurationException tce)
		{
			tce.printStackTrace(System.err);
		}
		catch (TransformerException te)
		{
			te.printStackTrace(System.err);
		}

		return contentsArray;
	}

	/**
	 * A null rootNode means search the whole document. The search includes every descendant, not
	 * only direct children.
	 */
	public NodeList getNodeList(Element rootNode, String nodeName)
	{
		NodeList retVal = null;
		if (rootNode == null)
			rootNode = document.getDocumentElement();
		retVal = rootNode.getElementsByTagName(nodeName);
		return retVal;
	}

	/**
	 * Flattens a DOM subtree into dotted keys of element path plus attribute name, recursing
	 * through child elements and skipping text nodes. For example, <a x="1"><b y="2"/></a> with a
	 * null prefix gives a.x=1 and a.b.y=2. When two elements share a path, the first value found
	 * is kept.
	 */
	public static Properties getPropertiesFromNode(Node node, String accumulatedNodeNames, Properties properties)
	{
		if (node == null || node.getNodeType() == Node.TEXT_NODE)
			return properties;

		String tmpNames = new String("");
		if (accumulatedNodeNames != null)
			tmpNames = accumulatedNodeNames + ".";

		if (properties == null)
			properties = new Properties();

		String nodeName = node.getNodeName();
		nodeName = tmpNames + node.getNodeName();

		if (node.hasAttributes())
		{
			NamedNodeMap attributeMap = node.getAttributes();
			for (int j = 0; j < attributeMap.getLength(); j++)
			{
				Node attrNode = attributeMap.item(j);
				String name = attrNode.getNodeName();
				String value = attrNode.getNodeValue();
				if (properties.getProperty(nodeName + "." + name) == null)
					properties.setProperty(nodeName + "." + name, value);
			}
		}

		if (node.hasChildNodes())
		{
			Node child = node.getFirstChild();
			while (child != null)
			{
				properties = getPropertiesFromNode(child, nodeName, properties);
				child = child.getNextSibling();
			}
		}

		return properties;
	}

	/**
	 * Inverse of getPropertiesFromNode. Every dot-separated token but the last names an element,
	 * and the last names the attribute to set. A token equal to the current node's name is
	 * skipped, so a path may start with rootNode's own name; for example properties.mrcp.timeout
	 * on a properties root finds or creates a child mrcp and sets its timeout. A single-token path
	 * sets the attribute on rootNode itself.
	 */
	public void setNodeAttribute(Node rootNode, String nodePath, String attribute)
	{
		// turn nodePath into an array for easier parsing
		StringTokenizer tokenizer = new StringTokenizer(nodePath, ".", false);
		String[] nodePathArray = new String[tokenizer.countTokens()];
		String token = null;
		int i = 0;
		if (tokenizer != null)
		{
			while (tokenizer.hasMoreTokens())
			{
				token = tokenizer.nextToken();
				nodePathArray[i++] = token;
			}
		}

		// navigate to the right node
		Node currentNode = rootNode;
		for (i = 0; i < nodePathArray.length - 1; i++)
		{
			if (currentNode == null)
				currentNode = document.createElement(nodePathArray[i]);
			else
			{
				String nodeName = currentNode.getNodeName();
				if (nodePathArray[i].equals(nodeName))
					continue;

				Node testNode = null;
				// Stops at the first child whose name matches; a missing element is created and
				// appended, so the path always exists afterwards.
				for (testNode = currentNode.getFirstChild(); testNode != null && !testNode.getNodeName().equals(nodePathArray[i]); testNode = testNode.getNextSibling())
					;
				if (testNode == null)
				{
					testNode = document.createElement(nodePathArray[i]);
					currentNode.appendChild(testNode);
				}
				currentNode = testNode;
			}
		}

		String attributeName = nodePathArray[nodePathArray.length - 1];

		// add a new attribute to currentNode called attributeName with value of attribute
		((Element) currentNode).setAttribute(attributeName, attribute);
	}

	/**
	 * Walks the path exactly as setNodeAttribute does, so missing intermediate elements are
	 * created here too, then removes the final attribute only if it is present.
	 */
	public void deleteNodeAttribute(Node rootNode, String nodePath)
	{
		// turn nodePath into an array for easier parsing
		StringTokenizer tokenizer = new StringTokenizer(nodePath, ".", false);
		String[] nodePathArray = new String[tokenizer.countTokens()];
		String token = null;
		int i = 0;
		if (tokenizer != null)
		{
			while (tokenizer.hasMoreTokens())
			{
				token = tokenizer.nextToken();
				nodePathArray[i++] = token;
			}
		}

		// navigate to the right node
		Node currentNode = rootNode;
		for (i = 0; i < nodePathArray.length - 1; i++)
		{
			if (currentNode == null)
				currentNode = document.createElement(nodePathArray[i]);
			else
			{
				String nodeName = currentNode.getNodeName();
				if (nodePathArray[i].equals(nodeName))
					continue;

				Node testNode = null;
				for (testNode = currentNode.getFirstChild(); testNode != null && !testNode.getNodeName().equals(nodePathArray[i]); testNode = testNode.getNextSibling())
					;
				if (testNode == null)
				{
					testNode = document.createElement(nodePathArray[i]);
					currentNode.appendChild(testNode);
				}
				currentNode = testNode;
			}
		}

		String attributeName = nodePathArray[nodePathArray.length - 1];

		// remove the attribute called attributeName from currentNode if present
		if (((Element) currentNode).hasAttribute(attributeName))
			((Element) currentNode).removeAttribute(attributeName);
	}

	/**
	 * Applies each key as a path with setNodeAttribute. Iteration follows the Properties hash
	 * order, which does not matter because each key sets its own attribute.
	 */
	public Node setNodeFromProperties(Node node, Properties properties)
	{
		String nodePath = null;
		String value = null;

		Iterator iterator = properties.keySet().iterator();

		while (iterator.hasNext())
		{
			nodePath = (String) iterator.next();
			value = properties.getProperty(nodePath);
			setNodeAttribute(node, nodePath, value);
		}
		return node;
	}

	/**
	 * Returns the first GrammarTest element whose id matches exactly, or null if none does.
	 */
	public Node getTestResultsNode(String id)
	{
		Node testResultsNode = null;
		Element docElement = document.getDocumentElement();
		NodeList nodelist = docElement.getElementsByTagName("GrammarTest");

		int nodeListSize = nodelist.getLength();
		for (int i = 0; i < nodeListSize; i++)
		{
			testResultsNode = (Element) nodelist.item(i);
			String currentId = ((Element) testResultsNode).getAttribute("id");
			if (currentId.equals(id))
				return testResultsNode;
		}

		return null;
	}

	/**
	 * Returns the single properties element, creating and appending one to the root if none
	 * exists. When more than one exists, it returns null.
	 */
	public Node getPropertiesNode()
	{
		Node propertiesNode = null;
		Element docElement = document.getDocumentElement();
		NodeList nodelist = docElement.getElementsByTagName("properties");

		int nodeListSize = nodelist.getLength();
		if (nodeListSize == 1)
			propertiesNode = nodelist.item(0);
		else if (nodeListSize == 0)
		{
			// create node
			propertiesNode = document.createElement("properties");
			document.getDocumentElement().appendChild(propertiesNode);
		}

		return propertiesNode;
	}

	/**
	 * Accepts either an mrcp_settings element or any node inside a GrammarTest run. For the latter
	 * it climbs to the enclosing GrammarTest and searches its subtree depth-first for
	 * mrcp_settings. Every attribute found is copied, not only the six written by
	 * createResultsNode, and a null or unmatched node gives empty Properties.
	 */
	public static Properties getMRCPPropertiesFromNode(Node node)
	{
		Properties mrcpPropertiesHolder = new Properties();
		if (node == null || !node.getNodeName().equals("mrcp_settings"))
		{
			Node parentNode = findParentNode(node, "GrammarTest");
			if (parentNode != null)
			{
				node = findChildNode(parentNode, "mrcp_settings");
			}
			if (node == null || node.getNodeType() != Node.ELEMENT_NODE)
				return mrcpPropertiesHolder;
		}

		if (node.hasAttributes())
		{
			NamedNodeMap attributeMap = node.getAttributes();
			for (int j = 0; j < attributeMap.getLength(); j++)
			{
				Node attrNode = attributeMap.item(j);
				String name = attrNode.getNodeName();
				String value = attrNode.getNodeValue();
				mrcpPropertiesHolder.setProperty(name, value);
			}
		}

		return mrcpPropertiesHolder;
	}

	public int getTotalNumAudioFiles(Element testResultsNode)
	{
		int totalAudioFiles = 0;
		// Counts every audio descendant of the run, across all of its folders.
		NodeList audioNodeList = testResultsNode.getElementsByTagName("audio");
		totalAudioFiles = audioNodeList.getLength();
		return totalAudioFiles;
	}

	// get total number of audio files already tested
	public int getNumAudioFilesTested(Element testResultsNode)
	{
		int audioFilesTested = 0;
		// Counts every test descendant, which equals the number of audio entries with a recorded
		// result as long as each has at most one test element.
		NodeList testNodeList = testResultsNode.getElementsByTagName("test");
		audioFilesTested = testNodeList.getLength();
		return audioFilesTested;
	}

	/**
	 * Checks the node itself first, then its ancestors, by exact name. The search stops with null
	 * at a text node, at the document node, or when the parent chain ends.
	 */
	public static Node findParentNode(Node node, String searchAttr)
	{
		Node parent = null;
		if (node == null)
			return null;
		short nodeType = node.getNodeType();
		if (nodeType == Node.TEXT_NODE || nodeType == Node.DOCUMENT_NODE)
			return null;
		else if (node.getNodeName().equals(searchAttr))
			return node;
		else
		{
			parent = findParentNode(node.getParentNode(), searchAttr);
			return parent;
		}
	}

	/**
	 * Depth-first, pre-order search that includes startNode itself and returns the first element
	 * with that exact name. Text and document nodes never match and are not descended into.
	 */
	public static Node findChildNode(Node startNode, String nodeName)
	{
		if (startNode == null)
			return null;
		short nodeType = startNode.getNodeType();
		if (startNode == null || nodeType == Node.TEXT_NODE || nodeType == Node.DOCUMENT_NODE)
			return null;
		else if (startNode.getNodeName().equals(nodeName))
			return startNode;
		else
		{
			Node child = null;
			if (startNode.hasChildNodes())
			{
				child = startNode.getFirstChild();
				while (child != null)
				{
					Node candidate = null;
					candidate = findChildNode(child, nodeName);
					if (candidate != null)
					{
						return candidate;
					}
					child = child.getNextSibling();
				}

			}
			else
				return null;
		}

		return null;
	}

	/**
	 * Removes a node together with its whole subtree, children first and then the node itself from
	 * its parent.
	 */
	public void deleteNodeBranch(Node resultsParent)
	{
		if (resultsParent.hasChildNodes())
		{
			Node child = resultsParent.getFirstChild();
			while (child != null)
			{
				// The next sibling is read before the recursive call because removing the child
				// detaches it and clears its sibling link.
				Node nextNode = child.getNextSibling();
				deleteNodeBranch(child);
				child = nextNode;
			}
		}

		// once we get to the bottom it will be handled like this - node does not
		// have any child
		// just delete node
		Node parentNode = resultsParent.getParentNode();
		if (parentNode != null)
			parentNode.removeChild(resultsParent);
	}

	
	public void dispose()
	{
	}

    /**
      * Returns the failure (if any).
      */
    public Exception getFailure()
    {
		// Set by ParseInputStream on a parse error and cleared by the constructor and by each new
		// parse.
		return failure;
    }

}
