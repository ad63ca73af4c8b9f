/*
 * Receives events from a grammar test job and writes their outcomes into a DOM-based test
 * document. handleEvent sends compile, recognition and transcription events to handlers that
 * update grammar or audio nodes through GrammarTestDocument and raise problem markers in the
 * editor. The recognition and transcription handlers then dispatch a DOM event that carries a deep
 * copy of the audio node taken before it was changed. Collaborators are looked up through
 * getAdapter, which falls through to the parent job, so initialize must run before any event is
 * handled. Static helpers classify file names by extension, list grammar or audio files from
 * folders or manifests, and escape XML special characters.
 */
package com.ibm.voicetools.grammar.testtool.batch;

import com.ibm.voicetools.grammar.testtool.batch.editors.GrammarTestToolEditor;
import com.ibm.voicetools.grammar.testtool.batch.events.AccuracyCompletedEvent;
import com.ibm.voicetools.grammar.testtool.batch.events.CompileEvent;
import com.ibm.voicetools.grammar.testtool.batch.events.CompileTask;
import com.ibm.voicetools.grammar.testtool.batch.events.IGrammarTestJobListener;
import com.ibm.voicetools.grammar.testtool.batch.events.RecognitionCompletedEvent;
import com.ibm.voicetools.grammar.testtool.batch.events.RecognitionEvent;
import com.ibm.voicetools.grammar.testtool.batch.events.RecognizeResult;
import com.ibm.voicetools.grammar.testtool.batch.events.RecognizeTask;
import com.ibm.voicetools.grammar.testtool.batch.events.TranscriptionEvent;
import com.ibm.voicetools.grammar.testtool.batch.manifest.Manifest;
import com.ibm.voicetools.ide.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

/**
 * Listens to a grammar test job and records its compile, recognition and transcription
 * results in the grammar test document.
 */
public class GrammarTest implements IDocumentConstants, IGrammarTestJobListener, IAdaptable {

	/**
	 * This field and the three after it stay null until initialize fills them; the event handlers
	 * use gramDoc and editor without null checks.
	 */
	private TranscriptionManager expectedResults = null;
	private GrammarTestDocument gramDoc = null;
	private GrammarTestToolEditor editor = null;
	private ResultCommand cmd = null;
	private RecognizerManager recognizer = null;
	/**
	 * Job this listener registers with; getAdapter forwards every lookup except GrammarTest itself
	 * to it.
	 */
	private GrammarTestJob parent = null;

	public static final String AUDIOMAP_FILE = "audio.xcr";

	/**
	 * Registers for job events only when a parent is given; dispose undoes this by looking the job
	 * up again through getAdapter.
	 */
	public GrammarTest(GrammarTestJob parent) {
		this.parent = parent;
		if(parent!=null)
			parent.addGrammarTestListener(this);
	}

	/**
	 * Keys are MRCP recognizer header names; Properties is a Hashtable, so passing null for any
	 * argument throws NullPointerException.
	 */
	public Properties createMRCPProperties(String confThreshold, String sensLvl, String specedvsaccuracy, String spCmpTimeOut, String spInCoTimeOut, String nBstList) {
		Properties mrcpProperties = new Properties();
		mrcpProperties.setProperty("confidence-threshold", confThreshold);
		mrcpProperties.setProperty("sensitivity-level", sensLvl);
		mrcpProperties.setProperty("speed-vs-accuracy", specedvsaccuracy);
		mrcpProperties.setProperty("speech-complete-timeout", spCmpTimeOut);
		mrcpProperties.setProperty("speech-incomplete-timeout", spInCoTimeOut);
		mrcpProperties.setProperty("n-best-list-length", nBstList);
		return mrcpProperties;
	}
	
	/**
	 * Walks up from n to the nearest enclosing GrammarTest element and returns its date attribute,
	 * which is passed as the first argument to createProblemMarker; returns null when there is no
	 * such ancestor.
	 */
	private String getDate(Node n) {
		String dateStr = null;
		Node gramTestNode = GrammarTestDocument.findParentNode(n,"GrammarTest");
		if (gramTestNode !=null)
			dateStr = ((Element)gramTestNode).getAttribute("date");
		return dateStr;
	}
	public IStatus initialize() {
		
		// Each lookup goes through getAdapter and so reaches the parent job, which supplies the
		// editor, document, transcription manager and recognizer.
		editor=(GrammarTestToolEditor)getAdapter(GrammarTestToolEditor.class);
		gramDoc=(GrammarTestDocument)getAdapter(GrammarTestDocument.class);
		expectedResults = (TranscriptionManager)getAdapter(TranscriptionManager.class);
		recognizer=(RecognizerManager)getAdapter(RecognizerManager.class);


		try {
			return Status.OK_STATUS;
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.ibm.voicetools.grammar.testtool.batch", IStatus.ERROR, e.getMessage(), e);
		}
	}

	public void dispose() {
		GrammarTestJob job = (GrammarTestJob)getAdapter(GrammarTestJob.class);
		if (job!=null)
			job.removeGrammarTestListener(this);
	}
	/**
	 * Creates a grammar or audio manifest file, asking before an existing one is overwritten.
	 * 
	 * @param shell
	 * @param fileName
	 * @param baseLoc
	 * @return true if the manifest lists at least one file
	 */
	public static boolean convertToManifest(Shell shell, String fileName, String baseLoc) {
		boolean result = false;
		// Only names ending in .gmf or .xcr are handled; any other name returns false without
		// touching the file system.
		if (isGrammarManifest(fileName) || isAudioManifest(fileName)) {
			File file = new File(fileName); 
			if (file.exists()) {
				// Declining the overwrite prompt returns false and leaves the existing file as it
				// is.
				if (!MessageDialog.openQuestion(shell,
						MRCPTestToolPlugin.getResourceString("GrammarTest.CreateManifest.title"),
						MRCPTestToolPlugin.getFormattedResourceString("GrammarTest.OverwriteManifest.message",fileName))) {
					return false;
				}
			}
			Manifest m = null;
			if (baseLoc.indexOf(':')>2)
				m = new Manifest(file,baseLoc);
			else {
				File baseLocFile = new File(baseLoc);
				m = new Manifest(file,baseLocFile);
			}
			if (m == null)
				return false;
			// The result is true only when the new manifest lists at least one entry.
			if (m.count() > 0)
				result = true;
		}
		return result;
	}
	 
	//gets grammar file names in a folder (filtered)
	public static ArrayList getGrammarFilesInFolder(File file) {
		ArrayList files = new ArrayList();
		// For a directory, only its direct entries are checked, with no recursion; a plain file is
		// kept only when its own name has a grammar extension.
		if(file.isDirectory()) {
			File [] fileList=file.listFiles();
			File f;
			for (int i = 0; i < fileList.length; i++) {
				f=fileList[i];
				String name=f.getAbsolutePath();
				if(GrammarTest.isGrammarFile(name)) { //only list grammar files (grxml, gra, gram, abnf)
					files.add(name);
				}
			}
		} else {
			if (GrammarTest.isGrammarFile(file.getName())) //only list grammar files (grxml, gra, gram, abnf)
				files.add(file.getAbsolutePath());
		}
		return files;
	}
	/**
	 * Reads the manifest and returns its file list; nothing is filtered by extension here.
	 */
	public static List getGrammarFilesInManifest(File fileManifest) {
		Manifest mf = new Manifest(fileManifest);
		return mf.getFileList();
	}
	/**
	 * True only when the manifest's base location is neither a jar file nor a URI.
	 */
	public static boolean isValidBaseLoc(File fileManifest) {
		Manifest mf = new Manifest(fileManifest);
		return (!(mf.isJarfileBaseLoc()||mf.isURIBaseLoc())) ; 
	}

	//gets audio file names in a folder (filtered)
	public static ArrayList getAudioFilesInFolder(File file) {
		ArrayList files = new ArrayList();
		// Same scan as the grammar version, keeping audio extensions; the plain-file case checks
		// the absolute path, which ends in the same extension as the name.
		if(file.isDirectory()) {
			File [] fileList=file.listFiles();
			File f;
			for (int i = 0; i < fileList.length; i++) {
				f=fileList[i];
				String name=f.getAbsolutePath();
				if(GrammarTest.isAudioFile(name)) { //only list audio files (ulw, alw, au, pcm, vox, bin)
					files.add(name);
				}
			}
		} else {
			if (GrammarTest.isAudioFile(file.getAbsolutePath())) //only list audio files (ulw, alw, au, pcm, vox, bin)
				files.add(file.getAbsolutePath());
		}
		return files;
	}
	
	public static List getAudioFilesInManifest(File fileManifest) {
		Manifest mf = new Manifest(fileManifest);
		return mf.getFileList();
	}


	/**
	 * getElementsByTagName searches all descendants, not only direct children, so a "test" element
	 * at any depth counts.
	 */
	boolean isTested(Element testNode) {
		boolean tested = false;
		NodeList nds = testNode.getElementsByTagName("test");
		if (nds != null && nds.getLength() != 0)
			tested = true;
		return tested;
	}



	private Shell getShell() {
		return (Shell)getAdapter(Shell.class);
	}
	
	/**
	 * The empty branches keep ret true; e.g. "Main.GRXML" is lowercased and matches, while
	 * "x.gramx" falls through to false.
	 */
	public static boolean isGrammarFile(String f) {
		boolean ret=true;
		
		if(f.toLowerCase().endsWith(".grxml")) {
		} else if(f.toLowerCase().endsWith(".abnf")) {
		} else if(f.toLowerCase().endsWith(".gram")) {
		} else if(f.toLowerCase().endsWith(".gra")) {
		} else ret=false;
		
		return ret;		
	}
	/**
	 * Matches .ulw, .alw, .au, .pcm, .vox or .bin, case-insensitively; any other ending returns
	 * false.
	 */
	public static boolean isAudioFile(String f) {
		boolean ret=true;
		
		if(f.toLowerCase().endsWith(".ulw")) {
		} else if(f.toLowerCase().endsWith(".alw")) {
		} else if(f.toLowerCase().endsWith(".au")) {
		} else if(f.toLowerCase().endsWith(".pcm")) {
		} else if(f.toLowerCase().endsWith(".vox")) {
		} else if(f.toLowerCase().endsWith(".bin")) {
		} else ret=false;
		
		return ret;		
	}

	/**
	 * Audio manifests are recognized by extension alone; the file's content is never checked.
	 */
	public static boolean isAudioManifest(String f) {
		return (f.toLowerCase().endsWith(".xcr"));
	}
	public static boolean isGrammarManifest(String f) {
		return (f.toLowerCase().endsWith(".gmf"));
	}
	
	public void showErrorMessage(final String message, final Shell myShell) {

		 // syncExec runs the dialog on the UI thread and blocks the caller until it finishes, so
		 // this can be called from a worker thread.
		 myShell.getDisplay().syncExec(new Runnable()
		 {
			 public void run() 
			 {
		 	   //here to collect resources to put into dialog box 
				Image resultImage =  ImageDescriptor.createFromFile(this.getClass(), "images/gttMRCP.gif").createImage();
				MessageDialog messageDialog = new MessageDialog(myShell, 
					MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.speechTitle"),
					resultImage,
					message,
					MessageDialog.ERROR,
					new String[] { IDialogConstants.OK_LABEL },
				  	0);
				messageDialog.open();
				// The image is created anew on each call and disposed once the dialog closes,
				// because SWT images hold operating-system resources.
				resultImage.dispose();
			 }
		 });
	}

	/**
	 * Recursive walk of the document: GrammarTest, folders and other element names descend into
	 * their children, while each audio element is handed to the transcription manager and its
	 * subtree is skipped.
	 */
	public void recalculateAccuracy(Node n, IProgressMonitor monitor) {
		short nt=n.getNodeType();
		if(n==null || nt!=Node.ELEMENT_NODE) {
			return;
		}
		//process current element
		String cnName=n.getNodeName();
		if(cnName.equals("GrammarTest") || cnName.equals("folders")) {
			
		} else if (cnName.equals("audio")) {
			expectedResults.addElement(n);
			return; //children of an audio element are not visited
		}
		if(n.hasChildNodes()) {
			n = n.getFirstChild();
			// Cancelling the monitor stops the sibling loop at every level, so the walk ends early
			// and leaves the remaining audio elements unvisited.
			while (n!=null && !monitor.isCanceled()) {
				recalculateAccuracy(n,monitor);
				n=n.getNextSibling();
			}
		}
	}
	public void log(IStatus stat) {
		String outString = stat.getMessage();
		Log.log(this,outString);
	}
	private void processCompileResult(CompileTask task) {
		//process message results
		//determine status of compile result (warnings, errors)
		//post update to document
		//add marker if an error or warning
		Node grammarNode = task.getNode();
		IStatus stat = task.getResult().getStatus();
		String fileName = task.getFile();
		// Any severity other than OK or WARNING, such as ERROR, INFO or CANCEL, marks the grammar
		// as failed and is logged.
		if (stat.getSeverity()!=IStatus.OK&&stat.getSeverity()!=IStatus.WARNING) {
			log(stat);
			gramDoc.updateGrammarNode((Element)grammarNode,false,stat.getMessage());
			// The marker date is found by starting from the grammar node's grandparent and
			// searching upward for the GrammarTest element.
			editor.createProblemMarker(getDate(grammarNode.getParentNode().getParentNode()),
			IMarker.SEVERITY_ERROR,
			MRCPTestToolPlugin.getFormattedResourceString("GrammarTest.GrammarCompile.Error",new String[]{fileName,stat.getMessage()}));

		} else { //status is OK or a warning
			// OK and WARNING both mark the grammar node as compiled, and a warning also gets a
			// warning marker.
			gramDoc.updateGrammarNode((Element)grammarNode,true,stat.getMessage());
			if (stat.getSeverity()==IStatus.WARNING) {
				editor.createProblemMarker(getDate(grammarNode.getParentNode().getParentNode()),
				IMarker.SEVERITY_WARNING,
				MRCPTestToolPlugin.getFormattedResourceString("GrammarTest.GrammarCompile.Warning",new String[]{fileName,stat.getMessage()}));
			}
		}
	}

	private void processRecoResults(RecognizeTask task) {
		//process message results
		//determine status of recognition result (warnings, errors)
		//post update to document
		//add marker if an error or warning
		Event e = null;
		Node audioNode = task.getAudioNode();
		RecognizeResult result = task.getResult();
		String fileName = task.getAudioFile();
		IStatus stat = result.getStatus();
		int statSeverity = stat.getSeverity(); 
		String testResultValue=null;
		Object detailsValue=null;
		Node nodeOrig=null;

		//add a copy of original test node, in case of failure
		nodeOrig=audioNode.cloneNode(true);


		// On ERROR, the details prefer the exception's message and fall back to the status message
		// when that is null.
		if(statSeverity==IStatus.ERROR) {	//recognition failed
			testResultValue=GrammarTestDocument.VAL_TEST_FAILURE;
			Throwable ex = stat.getException();
			if (ex!=null)
				detailsValue = ex.getMessage();
			if (detailsValue==null)
				detailsValue = stat.getMessage();
			editor.createProblemMarker(getDate(audioNode),
			IMarker.SEVERITY_ERROR,
			MRCPTestToolPlugin.getFormattedResourceString("GrammarTest.Reco.Error",new String[]{fileName,stat.getMessage()}));
		}
		else {	//check for warnings etc from recognition
			// Every non-ERROR severity reaches this branch; only WARNING adds a marker before the
			// results are processed.
			if(statSeverity==IStatus.WARNING) {
				editor.createProblemMarker(getDate(audioNode),
				IMarker.SEVERITY_WARNING,
				MRCPTestToolPlugin.getFormattedResourceString("GrammarTest.Reco.Warning",new String[]{fileName,stat.getMessage()}));
			}
			//process recognition results
			String confidenceVal=null;
			String tagVal=null;
			String meaningStr=null;
			String tagMeaningVal=null;
			detailsValue=null;
			String completeCause = result.getCompletionCause();
			// Completion cause "000" adds one recognition node per match, with null grammar,
			// utterance or interpretation replaced by NO_MATCH; zero matches adds no node but
			// still records an anonymous accept.
			if ("000".equals(completeCause)) {
				int numMatch = result.getNumMatches();
				for (int i=0;numMatch > 0 && i<numMatch;i++){
					tagVal = (result.getGrammar(i)==null)?NO_MATCH:result.getGrammar(i);
					meaningStr = (result.getUtterance(i)==null)?NO_MATCH:result.getUtterance(i);
					tagMeaningVal = (result.getInterpretation(i)==null)?NO_MATCH:result.getInterpretation(i);
					int confidenceInt=result.getConfidence(i);
					confidenceVal = new Integer(confidenceInt).toString();
					gramDoc.addRecognitionNode(audioNode,tagVal,meaningStr,tagMeaningVal,confidenceVal);
				}
				testResultValue=GrammarTestDocument.VAL_ANONYMOUS_ACCEPT;
			} else if ("001".equals(completeCause)) {
				gramDoc.addRecognitionNode(audioNode,NO_MATCH,NO_MATCH,NO_MATCH,new Integer(0).toString());
				testResultValue=GrammarTestDocument.VAL_ANONYMOUS_REJECT;
			} else {
				testResultValue = GrammarTestDocument.VAL_TEST_FAILURE;
				detailsValue = getCompleteCauseString(completeCause);
			}

		}

		// detailsValue only ever holds a String or null at this point, and is escaped before it is
		// written into the XML document.
		gramDoc.setTestResultsNode(audioNode,testResultValue,getStringWithSpecialXMLCharsEscaped((String)detailsValue));

		e = new RecognitionCompletedEvent(audioNode,nodeOrig);
		// initEvent(type, true, true) makes the event bubble up through the audio node's ancestors
		// and makes it cancelable.
		e.initEvent(RecognitionCompletedEvent.event_type, true, true);
		((EventTarget)audioNode).dispatchEvent(e);

	}

	/**
	 * Each special character is escaped once, so `a<b & "c"` becomes `a&lt;b &amp; &quot;c&quot;`.
	 * Text that is already escaped is escaped again, so "&lt;" becomes "&amp;lt;". Null input
	 * returns null.
	 */
	public static  String getStringWithSpecialXMLCharsEscaped(String in) {
		if (in == null) return null;
		
	    StringBuffer out = new StringBuffer();

	    StringCharacterIterator iterator = new StringCharacterIterator(in);
	    char character =  iterator.current();
	    // An empty input yields DONE at once, so the result is the empty string.
	    while (character != CharacterIterator.DONE ){
	      if (character == '<') {
	    	  out.append("&lt;");
	      }
	      else if (character == '>') {
	    	  out.append("&gt;");
	      }
	      else if (character == '\"') {
	    	  out.append("&quot;");
	      }
	      else if (character == '\'') {
	    	  out.append("&apos;");
	      }
	      else if (character == '&') {
	    	 out.append("&amp;");
	      }
	      else {
	        //the char is not a special one
	        //add it to the result as is
	        out.append(character);
	      }
	      character = iterator.next();
	    }
	    String returnStr = out.toString();
	    return returnStr;
	  }


	/**
	 * Asks the transcription manager first, and on a miss compares tag with transcriptionMeaning,
	 * but only when tag is non-null and not NO_MATCH; e.g. an utterance mismatch with tag
	 * "city=Paris" and meaning "city=Paris" returns true.
	 */
	public boolean isRecoMatch(String expected, String transcription, String tag, String transcriptionMeaning){
		boolean recoMatch = expectedResults.utteranceMatch(expected,transcription);
		if (recoMatch==false) { //try tag string and meaningStr
			if(tag!=null && tag.equals(NO_MATCH)==false) {
				if(tag.equals(transcriptionMeaning))
					recoMatch=true;
			}
		}
		return recoMatch;

	}

	private void processTranscriptionResults(TranscriptionEvent te) {
		//compare the transcription with the recognition result
		//and set the test result of the audio node
		//Add transcription to results node
		Event e=null;
		Node audioNode = (Node)te.getSource();
		Node origNode=audioNode.cloneNode(true);
		String testResultValue=null;
		
		String detailsValue=null;
		try {							
			//warnings etc have been added to 'expected' node (if they exist, delete them)
			Node tmpn = GrammarTestDocument.findChildNode(audioNode,"expected");
			if(tmpn!=null) {
				Node p=tmpn.getParentNode();
				p.removeChild(tmpn);
			}
			Properties pr = GrammarTestDocument.getPropertiesFromNode(audioNode,null,null);
			// This return leaves before the AccuracyCompletedEvent below is dispatched.
			if (pr==null) return;
			String expectedUtterance = pr.getProperty("audio.recognition.utterance");
			String expectedMeaning = pr.getProperty("audio.recognition.interpretation");
			String prevResult = pr.getProperty("audio.test.result");
			String prevDetails = pr.getProperty("audio.test.details");

			String transcriptionString = te.getTranscription();
			String transcriptionMeaning = te.getTranscriptionInterpretation();
			String grammarDoc = te.getGrammar();



			// A previously failed recognition becomes a correct reject only when the transcription
			// is a "((...))" grammar trace and the previous details equal the resource text for
			// cause 002, 003 or 008; otherwise the stored result stays as it is.
			if (GrammarTestDocument.VAL_TEST_FAILURE.equals(prevResult) ) {//recognition failed
				if (transcriptionString!=null && transcriptionString.startsWith("((") && transcriptionString.endsWith("))")) {
					if (prevDetails!=null) {
						if (prevDetails.equals(MRCPTestToolPlugin.getResourceString("GrammarTest.CompleteCause.002")) ||
							prevDetails.equals(MRCPTestToolPlugin.getResourceString("GrammarTest.CompleteCause.003")) || 
							prevDetails.equals(MRCPTestToolPlugin.getResourceString("GrammarTest.CompleteCause.008"))) {
							testResultValue = GrammarTestDocument.VAL_CORRECT_REJECT;
							gramDoc.setTestResultsNode(audioNode,testResultValue,prevDetails);
						}
					}
				}

			} else {
				// The expected utterance is a real phrase, so the outcome is a correct accept or
				// one of the false accept kinds.
				if (expectedUtterance!=null && expectedUtterance.equals(NO_MATCH)==false) { //expected utterance is a match utterance
					// With no transcription text, the meaning decides: NO_MATCH gives false accept
					// (out), any other meaning is compared through isRecoMatch, and no meaning at
					// all gives an anonymous accept.
					if (transcriptionString==null) { //unk to anonymous in mode 
						if (transcriptionMeaning!=null) { //unk:with NOMATCH
							if (transcriptionMeaning.equals(NO_MATCH)) {
								testResultValue = GrammarTestDocument.VAL_FALSE_ACCEPT_OUT;
							}
							else {
								boolean recoMatch = isRecoMatch(expectedUtterance,transcriptionString,expectedMeaning,transcriptionMeaning);
								 if (recoMatch)
								 {
									testResultValue = GrammarTestDocument.VAL_CORRECT_ACCEPT;
								 }
								else
								 {
									testResultValue = GrammarTestDocument.VAL_FALSE_ACCEPT_IN;
								 }
							}
						}
						else { //unk => Anonymous Accept
							testResultValue = GrammarTestDocument.VAL_ANONYMOUS_ACCEPT;
						}
					} //string is not null - compare expected utterance string with transcription string
					else {
						// Worked case: expected "yes", transcription "no", no tag match, and "no"
						// is not wrapped in "((...))", so the result is false accept (in).
						boolean recoMatch = isRecoMatch(expectedUtterance,transcriptionString,expectedMeaning,transcriptionMeaning);
						 if (recoMatch)
						 {
							testResultValue = GrammarTestDocument.VAL_CORRECT_ACCEPT;
						 } //mismatch; check if we have a grammar trace
						else if (transcriptionString.startsWith("((") && transcriptionString.endsWith("))")) {
							testResultValue = GrammarTestDocument.VAL_FALSE_ACCEPT_OUT;
							//grammar trace => if not a match => False accept (Out)
						} else {
								//no grammar trace => False Accept (In) error
							testResultValue = GrammarTestDocument.VAL_FALSE_ACCEPT_IN;
						}
					}
				} else { //expected utterance is <NOMATCH>
					// The expected utterance is NO_MATCH or absent, so the outcome is a reject of
					// some kind.
					if (transcriptionString==null) { //unk to anonymous in mode 
						if (transcriptionMeaning!=null) {
							if (transcriptionMeaning.equals(NO_MATCH)) {
								testResultValue = GrammarTestDocument.VAL_CORRECT_REJECT;
								
							} else {
								testResultValue = GrammarTestDocument.VAL_FALSE_REJECT;
							}
						}else { //unk => anonymous reject
							testResultValue = GrammarTestDocument.VAL_ANONYMOUS_REJECT;
						}
					} else {//check for grammar trace - if no trace then
						if (transcriptionString.startsWith("((") && transcriptionString.endsWith("))")) {
							testResultValue = GrammarTestDocument.VAL_CORRECT_REJECT;
						}
						//grammar trace => Correct reject
						else if (transcriptionMeaning==null || transcriptionMeaning.equals(NO_MATCH)==true||grammarDoc==null) {
							testResultValue = GrammarTestDocument.VAL_CORRECT_REJECT;
						}
						else {
						//no grammar trace => False Reject error
							testResultValue = GrammarTestDocument.VAL_FALSE_REJECT;
						}
					}
					
				}
				gramDoc.setTestResultsNode(audioNode,testResultValue,null);
			}
			// The transcription is stored on the audio node in both branches whenever its text or
			// its meaning is present.
			if (transcriptionString!=null||transcriptionMeaning!=null ) {
				gramDoc.addExpectedResultsNode(audioNode,null,transcriptionString,transcriptionMeaning);
			}
		} catch (Exception ex) {
			// Exceptions are only printed, so the accuracy event below is still dispatched with
			// whatever changes were made before the failure.
			ex.printStackTrace();
		}

		e = new AccuracyCompletedEvent(audioNode,origNode);
		e.initEvent(AccuracyCompletedEvent.event_type, true, true);
		((EventTarget)audioNode).dispatchEvent(e);
	}

	/**
	 * Treats the text as in-grammar when recognizing it against the given grammars yields at least
	 * one match; null or empty grammar lists, or any exception, give false.
	 */
	private boolean isInGrammar(String grammarDoc, ArrayList gramDocs) {
		boolean inGrammar = false;
		if (gramDocs != null && gramDocs.size() > 0) {
			//check if it is in the grammars by doing a recognition and checking the matches
			Node nd = null;
			try {
				RecognizeResult r = recognizer.recognize(gramDocs, grammarDoc);
				if (r != null && r.getNumMatches() > 0) {
					inGrammar = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		return inGrammar;
	}
	/**
	 * Maps a completion cause code to its resource text, e.g. "008" looks up
	 * "GrammarTest.CompleteCause.008".
	 */
	private String getCompleteCauseString(String completeCause) {
		String key = "GrammarTest.CompleteCause."+completeCause;
		return MRCPTestToolPlugin.getResourceString(key);
	} 	

	/**
	 * Copies an input stream to standard output one byte at a time until end of stream, printing a
	 * message if a read fails.
	 */
	class ReadThread extends Thread {
		private InputStream is = null;
		public ReadThread (InputStream i) {
			is = i;
		}
		public void run() {
			try {
				int c;
				c=is.read();
				while (c!=-1) {
					System.out.print((char)c);
					c = is.read();
				}
			}
			catch (IOException ioe) {
				System.out.println("IOException caught in InputStream.read");
				System.out.println(ioe.getMessage());
			}
		}
	}

	/**
	 * Listener whose handleEvent does nothing; it gives access to the editor's script file and to
	 * an environment list.
	 */
	class ResultCommand implements IGrammarTestJobListener {
		public IFile getScript() {
			return editor.getFile();
		}
		/**
		 * Builds an array of "key=value" strings, one per property, in the key set's iteration
		 * order, which Properties does not define.
		 */
		private String[] getEnvList(Properties p) {
			//get list of properties as key=value strings
			Set enumP = p.keySet();
			int keyCount=enumP.size();
			int index =0;
			String [] envList = new String[keyCount];
			String key="";
			String value="";			
			for (Iterator itKey=enumP.iterator();itKey.hasNext();) {
				key=(String)itKey.next();
				value=p.getProperty(key);
				envList[index++]=key+"="+value;
			}
			return envList;		
		}
		public void handleEvent(EventObject eo) {
		}
	}
	 /**
	  * Only a request for GrammarTest itself is answered here; every other type, including Shell
	  * and the job, is resolved by the parent job.
	  */
	 public Object getAdapter(Class adapter) {
	 	if (adapter.equals(GrammarTest.class))
	 		return this;
	 	return parent.getAdapter((adapter));
	 }
	private void handleCompileEvent(CompileEvent ce) {
		Object src = ce.getSource();
		// Events whose source is not a CompileTask are ignored.
		if (src instanceof CompileTask) {
			processCompileResult((CompileTask) src);
		}
	}
	private void handleRecognitionEvent(RecognitionEvent re) {
		Object src = re.getSource();
		// Events whose source is not a RecognizeTask are ignored.
		if (src instanceof RecognizeTask) {
			processRecoResults((RecognizeTask)src);	
		}
	}
	
	private void handleTranscriptionEvent (TranscriptionEvent te) {
		Node src = (Node)te.getSource();
		// The event itself is passed on, because the handler needs its transcription fields as
		// well as the source node.
		this.processTranscriptionResults(te);
	}
	/*
	 * @see IGrammarTestJobListener#handleEvent(EventObject)
	 */	
	public void handleEvent(EventObject event) {
		// Only compile, recognition and transcription events are handled; any other event type is
		// ignored.
		if (event instanceof CompileEvent) {
			handleCompileEvent((CompileEvent) event);
		} else if (event instanceof RecognitionEvent) {
			handleRecognitionEvent((RecognitionEvent)event);
		} else if (event instanceof TranscriptionEvent) {
			handleTranscriptionEvent((TranscriptionEvent)event);
		}
	}
}
