/*
 * Builds Eclipse grammar (GRXML, ABNF) and VoiceXML files by sending them to a speech recognizer's
 * grammar compiler and then running SISR validation, turning every reported problem into a
 * workspace marker. The two visit methods route added, changed or fully rebuilt files to process,
 * and removed grammars to removePkg. process picks the GRXML, ABNF or VoiceXML path by extension.
 * Each compile goes through compileGrammar or syntaxCheckGrammar and then sendGrammars, which
 * registers a GrammarStructure in the static table ht and waits on the static SynchQueue. The
 * recognizer's compileCompleted callback finds that record by the grammar source's hash, adds
 * markers, writes a .pkg file for NLU projects, and releases the waiting sender.
 */
package com.ibm.voicetools.grammar.builder;

import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.services.ICompileResult;
import com.ibm.voicetools.engines.services.ICompiledGrammar;
import com.ibm.voicetools.engines.services.IRecognitionListener;
import com.ibm.voicetools.engines.services.IRecognitionResult;
import com.ibm.voicetools.engines.services.IRecognizer;
import com.ibm.voicetools.grammar.validator.InlineGramExtractor;
import com.ibm.voicetools.grammar.validator.sisr.ABNFExtractor;
import com.ibm.voicetools.grammar.validator.sisr.GRXMLExtractor;
import com.ibm.voicetools.grammar.validator.sisr.SIValidationException;
import com.ibm.voicetools.grammar.validator.sisr.SIValidator;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

import java.nio.charset.Charset;

/**
 * Acts both as the delta and full-build visitor and as the recognizer listener, so the same object
 * sends compile requests and receives their results through compileCompleted.
 */
public class BNFVisitor implements IResourceDeltaVisitor, IResourceVisitor, IRecognitionListener {
	
	Properties config = null;
	/**
	 * Marker type used by every marker this visitor creates or clears; processVXML resets it to
	 * defaultType before it validates.
	 */
	private String type = "com.ibm.voicetools.grammar.builder.grammarmarker";
	String outputpath ="";
	/**
	 * Folder under the project root where compiled .pkg files are written by compileCompleted and
	 * deleted by cleanAllTargetDirs and removePkg.
	 */
	String pkgDirectory = "grammar_packages";
	/**
	 * Project nature id; only projects with this nature get .pkg files written or deleted.
	 */
	String nluNature = "com.ibm.nlutools.NLUNature";
	private  String defaultType = "com.ibm.voicetools.grammar.builder.grammarmarker";
	
	private IProgressMonitor monitor;
	/**
	 * When non-null, visit(IResource) expects each value to be a Vector holding an IEditorPart at
	 * index 0 and its IWorkbenchPage at index 1.
	 */
	private Hashtable fileEditorTable = null;

	/**
	 * Compared case-insensitively with the toolkit locale in isDBLang.
	 */
	private String[] dbLocales = { "JA_JP", "Zh_CN" } ;

	/**
	 * One compile request: which file the markers belong to, its grammar type, and the line
	 * offsets of an inline grammar inside its VoiceXML page. It is stored in ht before sending and
	 * read back in compileCompleted.
	 */
	private class GrammarStructure {
		public String grammarName = null;
		public String grammarType = null;
		public int ruleOffset = 0;
		/**
		 * Added to every line number the compiler reports; it stays 0 for stand-alone grammar
		 * files.
		 */
		public int gramTagOffset = 0;
		public IResource resource;
	}

	/**
	 * Compared exactly with SIValidationException severities, and case-insensitively with the
	 * kinds at the start of compiler message lines.
	 */
	private  final String ERROR = "error";   
	private  final String FATAL_ERROR = "fatal error";
	private  final String WARNING = "warning";

	//A table of grammar structures keyed by the hash code of the grammar name
	static Hashtable ht = null;
	/**
	 * Initial capacity used the first time a constructor creates the shared table ht.
	 */
	private int htcap = 100;
	/**
	 * Replaced with a new object for each compile, so records already stored in ht are never
	 * changed by later requests.
	 */
	private GrammarStructure gs = new GrammarStructure();
	
	boolean grammar_flag = false;
	
	//A class that synchronizes the command sending and reading...
	static SynchQueue sq = null;
	/**
	 * Static, so the recognizer and the one listener registered when it was first obtained outlive
	 * this instance; compileCompleted writes to the static sq, so whichever visitor is waiting
	 * still gets the result.
	 */
	static IRecognizer mrcpRecognizer = null;
	/**
	 * Set by sendGrammars just before each compile. compileCompleted falls back to it when the
	 * returned grammar could not be matched in ht. It is volatile so that a callback thread sees
	 * the latest value.
	 */
	static volatile GrammarStructure pendingGrammar = null;
	String rtMsg = "";
	

	/**
	 * Creates the shared table ht only once, but replaces the shared queue sq on every
	 * construction, so each new visitor starts with a fresh queue.
	 */
	public BNFVisitor(IProgressMonitor monitor, boolean isDBLangInstalled) {
		super();
		config = new Properties();
		if (ht == null) {
			ht = new Hashtable(htcap);
		}
		//initialize SynchQueue
		sq = new SynchQueue();
		
		this.monitor = monitor;
	}
	

	/**
	 * Writes out SIValidation Errors
	 *
	 * @param resource
	 * @param SIValError
	 */
	private void addToTaskLists(IResource resource, SIValidationException SIValError) {
		try{
			trace("In addToTaskLists(IResource resource, SIValidationException error)");
			
			// Adds one marker on each pass while hasMore() is true, so the loop ends only when the
			// exception reports no more entries.
			if (!SIValError.equals(null)) {
				while (SIValError.hasMore()) {
					IMarker marker = resource.createMarker(type);
					if (marker.exists()) {
					}
					HashMap map = new HashMap();
		
					int line = SIValError.getLine();
					String errMsg = SIValError.getMessage();
		
					trace("##$$$addToTaskLists - Error Message and line info: ");
					
					// Only the exact string "error" gives error severity; any other severity,
					// including "fatal error", becomes a warning.
					if (SIValError.getSeverity().equals(ERROR)){
						map.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));
					} else { // Should be WARNING
						map.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_WARNING));				
					}
					map.put(IMarker.MESSAGE, errMsg);
					map.put(IMarker.LINE_NUMBER, new Integer(line));
					map.put(IMarker.LOCATION, new String(""));
					marker.setAttributes(map);
					
				}
			}
		} catch(CoreException e) {
			Log.log(this, e);
		} catch (Exception e){
			Log.log(this, e);
		}
	}

	/**
	 * Writes out an error message that may end with its line information
	 *
	 * @param resource
	 * @param errType error message, optionally followed by "in line:" and the line number
	 */
	private void addToTaskLists(IResource resource, String errType) {
		try{
			trace("In: addToTaskLists(IResource resource, String error)");
			
			
			if (!errType.equals(null)){
				IMarker marker = resource.createMarker(type);
				if (marker.exists()) {
				}
				HashMap map = new HashMap();  
				map.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));
				
				// If the text after "in line:" is not just a number, Integer.valueOf throws, the
				// catch below logs it, and no marker is attached.
				int line = getLineNumber(errType);
				String errMsg = getMessage(errType);
				
				map.put(IMarker.MESSAGE, errMsg);
				map.put(IMarker.LINE_NUMBER, new Integer(line));
				map.put(IMarker.LOCATION, new String(""));
				marker.setAttributes(map);
			} 

		} catch(CoreException e) {
			Log.log(this, e);
		} catch (Exception e){
			Log.log(this, e);
		}
	}
		
	/**
	 * @param message
	 * @return the line number following "in line:", or -1 if there is none
	 */
	private int getLineNumber(String message){
		String lineString = "-1";

		// The test is > 0 rather than >= 0, so text that begins with "in line:" is not parsed and
		// keeps the -1 default.
		if (message.indexOf("in line:") > 0){
			lineString = message.substring(message.indexOf("in line:") + "in line:".length());
		}
		lineString = lineString.trim();
		
		// Auto-unboxed to int; without "in line:" the default "-1" gives -1.
		return Integer.valueOf(lineString);
		
	}
	
	/**
	 * @param message
	 * @return the message without its line information
	 */
	private String getMessage(String message){

		String Msg = message;
		
		if (message.indexOf("in line:") > 0){
			// Keeps everything before "in line:" untrimmed, trailing space included.
			Msg = message.substring(0, message.indexOf("in line:"));
		} 

		return Msg;
	}

	/**
	 * Writes Line out to ErrorLists
	 *
	 * @param resource
	 * @param message
	 * @param line
	 * @param errType
	 */
	public void addToTaskLists(IResource resource, String message, int line, String errType) {
		// Used for compiler output and connection problems. Only the exact string "warning" gives
		// warning severity; every other errType is an error. A null message creates no marker.
		try{
			trace("addToTaskLists(IResource resource, String message, int line, String errType)");
			trace("Error message is: " + message);
			trace("Line is: " + line);
			
			if (message != null){
				trace("Compile type = " + type);
				IMarker marker = resource.createMarker(type);
				if (marker.exists()) {
				}
				HashMap map = new HashMap();
				if (errType.equals(WARNING)){
					map.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_WARNING));
				} else{
					map.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));
				}
				map.put(IMarker.MESSAGE, message);
				map.put(IMarker.LINE_NUMBER, new Integer(line));
				map.put(IMarker.LOCATION, new String(""));
				marker.setAttributes(map);
			}
		} catch(CoreException e) {
			Log.log(this, e);
		} catch (Exception e){
			Log.log(this, e);
		}
	}

	
	/**
	 * Remove all files from the temporary target directory.
	 *
	 * @param resource resource whose target directory is cleaned
	 */
	private void cleanTargetDir(IResource resource) {
		// Deletes only the direct entries of the plugin target directory; a non-empty subdirectory
		// is not removed, because File.delete fails on it.
		File dir = new File(getWinTargetDirectory(resource));
		if (dir.exists()) {
			try {
				File list[] = dir.listFiles();
				for (int i = 0; i < list.length; i++)
					list[i].delete();
			} catch (Exception e) {
				Log.log(this, e);
			}
		}
	}
	
	/**
	 * Remove the grammar package of a grammar in an NLU project.
	 *
	 * @param resource grammar resource
	 * @see #compileGrammar
	 */
	private void cleanAllTargetDirs(IResource resource) {
		
		// Deletes the stale .pkg of a grammar before it is recompiled, e.g. <ws>/proj/menu.grxml
		// gives relPath "/menu.grxml", then <proj>/grammar_packages//menu.grxml, which becomes
		// grammar_packages/menu.pkg once File normalizes the doubled separator and the extension
		// is cut.
		String grammarName = resource.getLocation().toOSString();
		String fileType = resource.getFileExtension();
		if(fileType.equals("grxml") ||
				fileType.equals("grx") ||
				fileType.equals("gram") ||
				fileType.equals("gra")) {
			
			try {
				if (resource.getProject().hasNature(this.nluNature)) {
					
					// If the location maps to no workspace file the chain throws, and the catch
					// below only logs the message.
					String projectLocn = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(grammarName)).getProject().getLocation().toOSString();
					String relPath = grammarName.substring(grammarName.lastIndexOf(File.separator),grammarName.length());
					
					String outFile = projectLocn + File.separator + pkgDirectory + File.separator + relPath;
					
					// pos > 0 removes only the last extension, so "a.b.gram" becomes "a.b".
					int pos = outFile.lastIndexOf(".");
					if (pos > 0) {
						outFile = outFile.substring(0,pos);
					}	
					File file = null;
					file = new File(outFile + ".pkg");
					if (file.exists() && file.canWrite()) {
						file.delete();
					}	
					
				}
	
			} catch (Exception e) {
				 Log.log(this,e.getMessage());
			}
		}
	}

	/**
	 * Checks whether the resource has no error markers
	 *
	 * @param resource
	 * @param lType
	 * @return boolean
	 */
	private boolean taskListEmpty(IResource resource, String lType) throws CoreException {
		// Looks at one marker type at a time on this resource alone (DEPTH_ZERO, no subtypes) and
		// stops at the first type that has any markers. It returns false only if one of those
		// markers has error severity.
		IMarker[] markers;

		markers  = resource.findMarkers(lType, false, IResource.DEPTH_ZERO);
		if (markers.length ==0) {
			markers = resource.findMarkers("com.ibm.etools.validation.projectmarker", false, IResource.DEPTH_ZERO);
		}
		if (markers.length ==0) {
			markers = resource.findMarkers("org.eclipse.core.resources.problemmarker", false, IResource.DEPTH_ZERO);
		}
		if (markers.length ==0) {
			markers = resource.findMarkers("com.ibm.etools.validation.preferencemarker", false, IResource.DEPTH_ZERO);
		}
		if (markers.length == 0){
			return true;
		} else {
			for (int i = 0; i < markers.length; i++){
				if (((Integer) markers[i].getAttribute(IMarker.SEVERITY)).intValue() == IMarker.SEVERITY_ERROR){
					return false;
				}
			}
			
		}
		return true;
	}

	/**
	 * Compile a grammar.
	 *
	 * @param resource grammar resource
	 * @param grammarName Grammar name sent to the compiler.
	 */
	private void compileGrammar(IResource resource, String grammarName) {
		// Leaves the grammar type null.
		compileGrammar(resource, grammarName, null);
	}
	
	/**
	 * Compile a grammar.
	 *
	 * @param resource grammar resource
	 * @param grammarName Grammar name sent to the compiler.
	 * @param theType grammar type
	 */
	private void compileGrammar(IResource resource, String grammarName, String theType) {
		// Clears the old package and markers first so that earlier results do not survive. The
		// record must be in ht before sendGrammars, because the compileCompleted callback looks it
		// up while sendGrammars is still waiting.
		try{
		
		gs = new GrammarStructure();
		Integer hc = null;

		String location = resource.getLocation().toOSString();
		
		gs.grammarName = location;
		gs.grammarType = theType;
		gs.resource = resource;
		
		
		//remove markers
		cleanAllTargetDirs(resource);
		VoiceToolkit.cleanTaskLists(resource, type);
		
		//computer a hash code and save it into a hashtable
		
		hc = new Integer(location.hashCode());

		ht.put(hc, gs);

		// Returns only after compileCompleted has delivered its result, so the markers from the
		// compile exist when the caller goes on to SISR validation.
		sendGrammars(grammarName, gs);
		
		resource.refreshLocal(3, null);
		
		} catch (CoreException e) {
			Log.log(this, "Core Exception: " + e );
			Log.log(this, e);
		}		
	}

	/**
	 * Check syntax of an xml grammar.
	 *
	 * @param grammarName Grammar name.
	 * @param resource for refresh local action.
	 * @param ruleOffset if user specifies the grammar rule.
	 * @param grammarTagOffset if there is grammar tag.
	 */
	private void syntaxCheckGrammar(String grammarName, 
		IResource resource,
		int ruleOffset,
		int gramTagOffset,
		int gramType) {
		
		// Registers an inline grammar extracted to a temporary file. The type "VXML" makes
		// compileCompleted skip writing a .pkg, and gramTagOffset shifts compiler line numbers
		// back into the VoiceXML page.
		gs = new GrammarStructure();
 		Integer hc = null;
		gs.grammarName = grammarName;
		gs.ruleOffset = ruleOffset;
		gs.gramTagOffset = gramTagOffset;
		gs.grammarType = "VXML"; 
		gs.resource = resource;

		trace("####Syntax Checking Grammar");
				
				//computer a hash code and save it into a hashtable
				
				hc = new Integer(grammarName.hashCode());
				// Keyed by the hash of the temporary file name, which is also the path sent to the
				// recognizer.
				ht.put(hc, gs);
		        
				sendGrammars(grammarName, gs);

	}

	private String getWinTargetDirectory(IResource start) {
		String tmpDir = BuilderPlugin.getTargetDirectory(start);
		return tmpDir;
	}
	
	////////////////////////////////////////////////////////////////////////////
	//
	// NAME: process
	//
	// FUNCTION: Compiles and validates this grammar or VoiceXML resource.
	//////////////////////////////////////////////////////////////////////////
	public void process(IResource resource, IContainer parent ) {

		monitor.subTask(BNFBuilder.getResourceString("monitor.information")
				+ resource.getProject().getName()
				+ " "
				+ BNFBuilder.getResourceString("monitor.moreinformation")
			+ resource.getName());
		
		// An empty file is not compiled; its markers are cleared instead. An IOException from
		// available() is ignored, and the build continues.
		if (resource instanceof IFile) {
			InputStream resourceStream = null;
			try {
				resourceStream = ((IFile) resource).getContents();
				if (resourceStream.available() == 0) {
					Log.log(this, "resource is empty;not build");
					VoiceToolkit.cleanTaskLists(resource, type);
					return;
				} 
			} catch (CoreException e) {
				Log.log(this, e);
			} catch (IOException e) {
			} finally {
				try {
					if (resourceStream != null)
						resourceStream.close();
				} catch (IOException e) {} 
			}
		}
		String grammarName = resource.getLocation().toOSString();
		String fileType = resource.getFileExtension();
		
		if(fileType.equals("grxml") ||
				fileType.equals("grx") ||
				fileType.equals("gram") ||
				fileType.equals("gra") ||
				fileType.equals("vxml") ||
				fileType.equals("vxm")) {
		try{
			// Connects to the selected engine the first time only. If this throws, mrcpRecognizer
			// stays null and the next call tries again.
			if (mrcpRecognizer == null){
				//try to connect programatically
				mrcpRecognizer = EnginesPlugin.getSelectedEngine().getEngineImplementation().getRecognizer();
				mrcpRecognizer.addRecognitionListener(this);
			}

			try{
				VoiceToolkit.cleanTaskLists(resource, type);
			} catch (CoreException e) {
				Log.log(this, e.getLocalizedMessage());
			}
			if (mrcpRecognizer != null){
					
					// The GRXML and ABNF paths compile the whole file; the VoiceXML path compiles
					// and validates each inline grammar separately.
					if (fileType.equals("grxml") ||
							fileType.equals("grx")){
						processGRXML(resource, grammarName);
					} else if (fileType.equals("gram") ||
							fileType.equals("gra")){
						processABNF(resource, grammarName);
					} else if (fileType.equals("vxml") ||
							fileType.equals("vxm")){
						trace("Building file type VXML");
						processVXML(resource, grammarName);
					}
		 }
			}  catch (Exception ex) {
				if (ex instanceof EngineNotFoundException){
					try{
						VoiceToolkit.cleanTaskLists(resource, type);
					} catch (CoreException e) {
						Log.log(this, e.getLocalizedMessage());
					}

					Log.log(this, BNFBuilder.getResourceString ("MRCPConnectFailure"));
					addToTaskLists(resource, BNFBuilder.getResourceString ("MRCPConnectFailure"), 0, "warning");
				} else {
					Log.log(this, ex);
					addToTaskLists(resource, ex.toString(), 0, ERROR);
				}
				
			} 
		}
		try {
			// Refreshes the whole project so that .pkg files and deletions made through
			// java.io.File show up in the workspace.
			resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch(CoreException e) {
			Log.log(this, e);
		}
	}

	/**
	 * Extracts each inline grammar to a temporary directory, compiles it, then runs SISR
	 * validation. The context class loader is switched to the plugin's for validation and restored
	 * in finally, where the temporary directory is also deleted.
	 */
	private void processVXML(IResource resource, String grammarName) {
		
		trace("****************Processing VXML");
//		Read grammar file 		
//		Use extractor functionality to extract grammars
//		validate grammars
		
		InputStreamReader ofs = null;

		// Thread property which contains class loader for SDK / how we load the SISR path
		Thread t = Thread.currentThread();
		ClassLoader cl = t.getContextClassLoader();
		t.setContextClassLoader(BuilderPlugin.class.getClassLoader());
		InputStreamReader cfs = null;

		InlineGramExtractor VXMLExtractor;
		boolean errorFound = false;
		File tmpDir = null;
		try {
			tmpDir = GrammarVisitor.getTempDir("com.ibm.voicetools.grammar.inline");
			tmpDir.mkdirs();
			// Skips the page when taskListEmpty finds error markers of the given type, so inline
			// grammars are checked only if the page itself has no reported errors.
			if (taskListEmpty(resource, "com.ibm.etools.validation.problemmarker")){
				type = defaultType;
			
				VoiceToolkit.cleanTaskLists(resource, type);
				
				// Get VXML File Encoding!
				String VXMLfileEncoding = getXMLFileEncoding(grammarName);
				
				// The page is read with the encoding from its XML declaration, and each extracted
				// grammar is read with the same encoding.
				ofs = new InputStreamReader(new FileInputStream(grammarName), VXMLfileEncoding);
				VXMLExtractor = new InlineGramExtractor(ofs, tmpDir);

				// Stops at the first inline grammar that fails SISR validation, so only that
				// grammar's SISR errors are reported per build.
				while (!VXMLExtractor.finish() && !errorFound) {
					if (VXMLExtractor.extractNextAsFile()) {
						try {
							// Blocks until the recognizer's compile result for this grammar has
							// been turned into markers, before SISR validation of the same file.
							syntaxCheckGrammar(VXMLExtractor.getFileName(),resource, VXMLExtractor.getLineOffset(), VXMLExtractor.getTagOffset(), VXMLExtractor.getGramType());
								
							// There is an SISR extractor for each grammar type; 1 is a GRXML grammar
							if (VXMLExtractor.getGramType() == 1) {
								// Perform SISR validation within VXML page
								cfs = new InputStreamReader(new FileInputStream(VXMLExtractor.getFileName()), VXMLfileEncoding);
								GRXMLExtractor xmlFilter;
								xmlFilter = new GRXMLExtractor(cfs, VXMLExtractor.getFileName());
								SIValidator xmlSIChecker = new SIValidator(
										xmlFilter);
								try {
									xmlSIChecker.validate();
								} catch (SIValidationException error) {
									errorFound = true;
									//This VXMLOffset computation below is an aid as the offsets are not added anywhere in this class.
									// Ideally this should have been done in the addToTaskList method.
									//Added "-3" to adjust the two-three lines add by the InlineGramExtractor class
									
									error.setVXMLOffset(VXMLExtractor.getLineOffset()-3);
									
									addToTaskLists(resource,error);
									while (error.hasMore()){
										System.out.println(error.getMessage());
										System.out.println("Line: " + error.getLine());
										
									}
									
									
								} catch (IOException ioerror) {
									ioerror.printStackTrace();
								}
							} else {
								// ABNF Extractor for VXML
								cfs = new InputStreamReader(new FileInputStream(VXMLExtractor.getFileName()), VXMLfileEncoding);
								ABNFExtractor xmlFilter;
								xmlFilter = new ABNFExtractor(cfs);
								SIValidator xmlSIChecker = new SIValidator(
										xmlFilter);
								try {
									xmlSIChecker.validate();
								} catch (SIValidationException error) {
									errorFound = true;
									// See note above on VXML offsets
									error.setVXMLOffset(VXMLExtractor.getLineOffset());
									addToTaskLists(resource,error);																	
								} catch (IOException ioerror) {
									ioerror.printStackTrace();
								}
								
							}
						} finally {
							if (cfs != null)
								cfs.close();
						}
						
					}				}
			}

		} catch (Exception e) {
			Log.log(this, e);
			e.printStackTrace();

		} finally {
			try {
				if (ofs != null)
					ofs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			t.setContextClassLoader(cl);
			if (tmpDir != null)
				GrammarVisitor.deleteDir(tmpDir);

		}
	}

	



	/**
	 * Example: <?xml version="1.0" encoding="ISO-8859-1"?> takes the text from 9 characters past
	 * "encoding" (past "encoding=") up to "?>", which gives "ISO-8859-1" with its quotes. Trimming
	 * and removing the quotes leaves ISO-8859-1, which Charset.forName accepts.
	 */
	private String getXMLFileEncoding(String fileName)
	// fileName must represent an XML file
	// return "UTF-8" if the XML encoding, if any, is not supported
	{
		String fileContentsChunk = null;
		
		String xmlCharset = "UTF-8";
		
		//read the file
		fileContentsChunk = readFile(fileName);
			
		// fileContentsChunk must at least contain <?xml version="x.y" encoding="charset"?>
	
		int EN = fileContentsChunk.indexOf("encoding");
		//find after the first '?>'
		int Q = fileContentsChunk.indexOf("?>");

		String code = null;
		// Needs "?>" at least 9 characters past "encoding"; otherwise the default UTF-8 is kept.
		if (EN != -1 && Q >= EN + 9)
		{
			code = fileContentsChunk.substring(EN+9, Q);
		}
		if (code != null) {
			code = code.trim();
			int qs = code.indexOf('"');
			int qe = code.lastIndexOf('"');
			// Only double quotes are removed, so a value in single quotes such as 'UTF-8' fails
			// Charset.forName and UTF-8 is used.
			if (qs != -1) code = code.substring(qs+1,qe);

			try {
				// IllegalArgumentException covers both illegal and unsupported charset names, so
				// either case keeps UTF-8.
				Charset.forName(code);
				xmlCharset = code;
			} catch (IllegalArgumentException e) {
				// don't set xmlcharset or throw exceptions.
			}
		}
		return xmlCharset;
		
	}
	
	/**
	 * Returns null when the path is not a readable regular file. The contents are decoded as
	 * UTF-8, which is enough for the callers because they only look for the ASCII header text.
	 */
	private String readFile(String fileName)
	// return whole file contents decoded as UTF-8
	{
		String result = null;
		//read the file
		byte[] byteArray = null;
		File fp = new File(fileName);
		String localFileName = fp.getAbsolutePath();
		if(fp.canRead() && fp.isFile() )
		{
			FileInputStream reader = null;
			try
			{
				reader = new FileInputStream(localFileName);
				// available() is taken as the file length, and a single read() fills the array.
				byteArray = new byte[reader.available()];
				reader.read(byteArray);
				reader.close();
			}
			catch(IOException ioe1)
			{
				ioe1.printStackTrace();
				Log.log(this, "Cannot read file: " + localFileName + "\n" + ioe1 );
			}
		}
		else
		{
			return null;
		}
		
		
		try
		{
			result = new String(byteArray, "UTF-8");
		}
		catch(UnsupportedEncodingException uee)
		{
			uee.printStackTrace();
		}
		
		return result;
	}

	
	
	/**
	 * Use ABNFparser validator for this GramType filetype
	 * @param resource IFile to be referenced for errors
	 * @param grammarName 
	 */
	private void processABNF(IResource resource, String grammarName) {
		trace("Processing ABNF");
		
		try{
			VoiceToolkit.cleanTaskLists(resource, type);
		} catch (CoreException e) {
			Log.log(this, e);
		}
		compileGrammar(resource, grammarName,"ABNF");				
		InputStreamReader ofs = null;

		// Thread property which contains class loader for SDK / how we load the SISR path
		Thread t = Thread.currentThread();
		
		ClassLoader cl = t.getContextClassLoader ();
		t.setContextClassLoader(BuilderPlugin.class.getClassLoader());
		try {
			trace("***************BNFVisitor processABNF");
			trace("File Name is: " +grammarName);
			String ABNFfileEncoding = getABNFFileEncoding(grammarName);
			// Opened before the marker check, so the finally block closes it whether or not
			// validation runs.
			ofs = new InputStreamReader(new FileInputStream(grammarName), ABNFfileEncoding);				
		

			if (taskListEmpty(resource, type)){ // only parse and add Task if no errors in the task list
				ABNFExtractor ABNFfilter = null;
				
				ABNFfilter = new ABNFExtractor(ofs);
				SIValidator ABNFChecker = new SIValidator(ABNFfilter);
				try {
					ABNFChecker.validate();
				} catch (SIValidationException error) {
				
					addToTaskLists(resource,error);
														
				} catch (IOException ioerror) {
					ioerror.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			Log.log(this, e);
		} catch(UnsupportedEncodingException e) {
			Log.log(this, e);
			e.printStackTrace();
		} finally {
			try {
				if (ofs != null)
					ofs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			t.setContextClassLoader (cl);				
		}
		
	}
	
	
	/**
	 * Example: "#ABNF 1.0 ISO-8859-1;" gives the tokens "#ABNF", "1.0" and "ISO-8859-1", so
	 * ISO-8859-1 is used. "#ABNF 1.0;" has no third token and "#ABNF 1.0 UTF-8 x;" has one too
	 * many, so both keep UTF-8.
	 */
	private String getABNFFileEncoding(String fileName)
	// fileName must represent an ABNF grammar file
	// return "UTF-8" if the ABNF encoding, if any, is not supported
	{
		
		String fileContentsChunk = null;
		
		String abnfCharset = "UTF-8";
		
		//read the file
		fileContentsChunk = readFile(fileName);
		
		// fileContentsChunk must at least contain "#ABNF <version> <encoding>;"string 
	
		//search for end of the header
		int E = fileContentsChunk.indexOf(';');
		
		if (E != -1)
		{
			//should contain only the header
			fileContentsChunk = fileContentsChunk.substring(0, E);
		}
		else
		{
			fileContentsChunk = null;
		}
		
		if (fileContentsChunk != null) 
			{
			//check for start terminal characters
			StringTokenizer lineTokens = new StringTokenizer(fileContentsChunk);
			if(lineTokens.hasMoreTokens() && lineTokens.nextToken().equals("#ABNF") && lineTokens.hasMoreTokens())
			{
				// skip the version
				lineTokens.nextToken();
				if(lineTokens.hasMoreTokens())
				{
					String code = lineTokens.nextToken();
					//has to contain only one more token
					if(!lineTokens.hasMoreTokens())
					{
						try {
							Charset.forName(code);
							abnfCharset = code;
						} catch (IllegalArgumentException e) {
							// don't set abnfCharset or throw exceptions.
						}
					}
				}
			}
			}
		
		return abnfCharset;
		
	}

	/**
	 * Uses GRXML to Validate 
	 * @param resource IFile to be referenced for errors
	 * @param grammarName 
	 */
	public void processGRXML(IResource resource, String grammarName) {
				
		try{
			VoiceToolkit.cleanTaskLists(resource, type);
		} catch (CoreException e) {
			Log.log(this, e);
		}
		compileGrammar(resource, grammarName,"GRXML");				
		InputStreamReader ofs = null;

		// Thread property which contains class loader for SDK / how we load the SISR path
		Thread t = Thread.currentThread();
		
		ClassLoader cl = t.getContextClassLoader ();
		t.setContextClassLoader(BuilderPlugin.class.getClassLoader());
	
		
		try {

			trace("***************processGRXML - Validating SISR");
			trace("File Name is: " +grammarName);
			
			String XMLfileEncoding = getXMLFileEncoding(grammarName);
			ofs = new InputStreamReader(new FileInputStream(grammarName), XMLfileEncoding);
			
			if (taskListEmpty(resource, type)){ // only parse and add Task if no errors in the task list
				GRXMLExtractor xmlFilter;
				xmlFilter = new GRXMLExtractor(ofs, grammarName);
				SIValidator xmlSIChecker = new SIValidator(xmlFilter);
				try {
					xmlSIChecker.validate();
				} catch (SIValidationException error) {
				
					addToTaskLists(resource,error);
					while (error.hasMore()){
						trace(error.getMessage());
					}
					return;
					
				} catch (IOException ioerror) {
					ioerror.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			Log.log(this, e);
		} catch(UnsupportedEncodingException e) {
			Log.log(this, e);
			e.printStackTrace();
		} finally {
			try {
				if (ofs != null)
					ofs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			t.setContextClassLoader (cl);				
		}
		
	}

	//////////////////////////////////////////////////////////////////////////
	//
	// NAME: removePkg
	//
	// FUNCTION: Removes the grammar package of a removed grammar resource.
	//////////////////////////////////////////////////////////////////////////
	public void removePkg(IResource resource, IContainer parent) {

		monitor.subTask(BNFBuilder.getResourceString("monitor.information")
				+ resource.getProject().getName()
				+ " "
				+ BNFBuilder.getResourceString("monitor.moreinformation")
			+ resource.getName());

		// remove pkg checks
		if (resource instanceof IFile) {
			
			InputStream resourceStream = null;
			try {
				resourceStream = ((IFile) resource).getContents();
				if (resourceStream.available() == 0) {
					Log.log(this, "resource is empty;no delete");
					VoiceToolkit.cleanTaskLists(resource, type);
					return;
				} 
			} catch (CoreException e) {
				Log.log(this, e);
			} catch (IOException e) {
			} finally {
				try {
					if (resourceStream != null)
						resourceStream.close();
				} catch (IOException e) {} 
			}
			
			
			try {
				resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch(CoreException e) {
				Log.log(this, e);
			}

		}
		
		String grammarName = resource.getLocation().toOSString();
		String fileType = resource.getFileExtension();
		
		if(fileType.equals("grxml") ||
				fileType.equals("grx") ||
				fileType.equals("gram") ||
				fileType.equals("gra")) {
			
			try {
				if (resource.getProject().hasNature(this.nluNature)) {
					
					String projectLocn = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(grammarName)).getProject().getLocation().toOSString();
					String relPath = grammarName.substring(grammarName.lastIndexOf(File.separator),grammarName.length());
					
					String outFile = projectLocn + File.separator + pkgDirectory + File.separator + relPath;
					
					int pos = outFile.lastIndexOf(".");
					if (pos > 0) {
						outFile = outFile.substring(0,pos);
					}	
					File file = null;
					file = new File(outFile + ".pkg");
					if (file.exists() && file.canWrite()) {
						file.delete();
					}
				}
		
			} catch (Exception e) {
				 
				 Log.log(this,e.getMessage());
			}		
				   
		}
	}
	
	
	/**
	 * Full-build visitor. It always returns true so children are visited; resources without an
	 * extension are passed over.
	 */
	public boolean visit(IResource resource) throws CoreException, OperationCanceledException {
		// add checks for resource type since now will support multiple file
		// types
		if (resource.getFileExtension() == null){
			return true;
		}
		int kind = resource.getType();
		try {
			// Thrown inside the try, caught below and thrown again, so cancellation reaches the
			// caller while all other failures are only logged.
			if (monitor.isCanceled()) {
				// construct a exception to print out local language message
				throw new OperationCanceledException(BNFBuilder.getResourceString ("BuilderCanceled"));
			}

			if (kind == IResource.FILE &&
					(resource.getFileExtension().equals("gram") ||
					resource.getFileExtension().equals("gra") ||
					resource.getFileExtension().equals("grxml") ||
					resource.getFileExtension().equals("grx") ||
					resource.getFileExtension().equals("vxml") ||
					resource.getFileExtension().equals("vxm"))) {
								
				
				if (fileEditorTable != null) {
					Vector vector = (Vector)fileEditorTable.get(resource);
					if (vector != null) {
						// save the open editor if it has unsaved changes
						IEditorPart editor = (IEditorPart)vector.get(0);
						if (editor.isDirty()) {
							IWorkbenchPage page = (IWorkbenchPage)vector.get(1);
							// Passing true asks the user to confirm before saving; the save
							// happens before process so the build reads the editor's contents.
							page.saveEditor(editor, true);
						}
					}
				}

				process(resource, resource.getParent());
				
			
			
			}
		} catch (Exception ex) {

			Log.log(this, ex.toString());
			Log.log(this, ex.toString());
			if (ex instanceof OperationCanceledException){
				throw new OperationCanceledException(BNFBuilder.getResourceString ("BuilderCanceled"));
			}
		}
		return true;

	}

	public boolean visit(IResourceDelta delta)
			throws CoreException, OperationCanceledException {

		// Incremental-build visitor. Added and changed files of all six extensions are rebuilt;
		// removals are handled only for grammar extensions, since only grammars get .pkg files.
		IResource resource = delta.getResource();
		int kind = resource.getType();
		if (resource.getFileExtension() == null){
			return true;
		}
		try {
			if (monitor.isCanceled()) {
				// construct a exception to print out local language message
				throw new OperationCanceledException(BNFBuilder.getResourceString ("BuilderCanceled"));
			}

			switch (delta.getKind()) {
			case IResourceDelta.ADDED:
				// The IResource.FILE check excludes folders whose names contain a dot and so have
				// an extension.
				if (kind == IResource.FILE &&
						(resource.getFileExtension().equals("gram") ||
								resource.getFileExtension().equals("gra") ||
								resource.getFileExtension().equals("grxml") ||
								resource.getFileExtension().equals("grx") ||
								resource.getFileExtension().equals("vxml") ||
								resource.getFileExtension().equals("vxm"))) {
					process(resource, resource.getParent());
				}
				break;
			case IResourceDelta.REMOVED:
				if (kind == IResource.FILE &&
						(resource.getFileExtension().equals("gram") ||
								resource.getFileExtension().equals("gra") ||
								resource.getFileExtension().equals("grxml") ||
								resource.getFileExtension().equals("grx"))) {
					this.removePkg(resource, resource.getParent());
				}
				break;
			case IResourceDelta.CHANGED:
				if (kind == IResource.FILE &&
						(resource.getFileExtension().equals("gram") ||
								resource.getFileExtension().equals("gra") ||
								resource.getFileExtension().equals("grxml") ||
								resource.getFileExtension().equals("grx") ||
								resource.getFileExtension().equals("vxml") ||
								resource.getFileExtension().equals("vxm"))) {
					process(resource, resource.getParent());
				}
				break;
			}
		} catch (Exception ex) {
			Log.log(this, ex.toString());
			if (ex instanceof OperationCanceledException){
				throw new OperationCanceledException(BNFBuilder.getResourceString ("BuilderCanceled"));
			}

		}
		return true;

	}
	
	/**
	 * Reports true for any character with a code above 128; 128 itself does not count.
	 */
	public boolean hasDBChars(Object[] filelines) {
		
		String curLine = null;
		for (int i = 0; i < filelines.length; i ++) {
			curLine = filelines[i].toString();	
			for (int j =0; j < curLine.length(); j ++) {
				if (curLine.charAt(j) > 128) {
					return true;
				}
			}	

		}
		
		return false;
	 	
	}
	
	/**
	 * Matches the toolkit locale against dbLocales ignoring case, e.g. "ja_jp" matches "JA_JP".
	 */
	public boolean isDBLang() {
		boolean rv = false;
		String buildLang = BuilderPlugin.getToolkitLocale();
		
		for (int i = 0; i < dbLocales.length; i ++) {
			
			if (buildLang.equalsIgnoreCase(dbLocales[i])) {
				return true;
			}
		}
		
		return rv;
	}
	
	private void trace(String message){
		Log.log(this, message);
	}

	/**
	 * The block is the file path to compile. pendingGrammar is set before the request so the
	 * callback has a fallback record, and sq.get() takes the key compileCompleted puts in its
	 * finally block before the session is stopped.
	 */
	private void sendGrammars(String block, GrammarStructure gS){

		Log.log(this, "Sending  " + block);
		if (mrcpRecognizer != null){
			pendingGrammar = gS;
			mrcpRecognizer.startSession();
			mrcpRecognizer.compileGrammar(block);
			String s = this.sq.get();	
			mrcpRecognizer.stopSession();
			// compileCompleted puts "ERROR" only when the compile request could not be sent, which
			// is shown as a connection-failure warning.
			if (s.trim().equals("ERROR")){
					addToTaskLists(gS.resource, BNFBuilder.getResourceString ("MRCPConnectFailure"), 0, "warning");
			}
		} else{
			addToTaskLists(gS.resource, BNFBuilder.getResourceString ("MRCPConnectFailure"), 0, "warning");
		}
		
	}

	public boolean  deleteFile(String fileName) {
		File f = null;
		f = new File(fileName);
		return(f.delete());
	}

	
	
	/**
	 * The key put into sq is the grammar name on success, "ERROR" when sending failed, "Exception"
	 * after any thrown exception, and "" when no grammar came back. It is always put in finally so
	 * the waiting sendGrammars is released.
	 */
	public void compileCompleted(ICompileResult result){
		
		//analyze the compilers messages.....
		Log.log(this,"In Compiled Grammar");
		String msg = null;
		String a2[] = null;
		String patterns = "session:grammar";
		int i;
		GrammarStructure gS = null;
		boolean isCompilerError = false;
		IStatus status = result.getStatus();
		String sCause = "completion-cause:";
		String errmsg = status.getMessage();
		Log.log(this,"Status Messages: " + errmsg );
		
		String key = "";
		
		ICompiledGrammar _grammar;
		try{
			_grammar = result.getGrammar();
			
			if(_grammar != null){
				Integer hc;
				Log.log(this,"Received: " + _grammar.getGrammarSource().trim());
				// The trimmed source must hash the same as the path used in compileGrammar or
				// syntaxCheckGrammar; otherwise gS stays null here.
				hc= new Integer(_grammar.getGrammarSource().trim().hashCode());
				gS = (GrammarStructure) ht.get(hc);
				key = gS.grammarName;
			}
			// the compile request could not be sent
			if (status.getSeverity() == IStatus.ERROR && 
					errmsg.trim().compareToIgnoreCase("Exception sending compile request") == 0){
				Log.log(this, BNFBuilder.getResourceString ("MRCPConnectFailure"));
				key = "ERROR";
				return;
			}

			if(_grammar != null){
				msg = _grammar.getCompilerMessages();
			} 
			// When there are no compiler messages but the status is not OK, the cause is read from
			// the 4 characters after "completion-cause:". For example " 005" trims and parses to
			// 5; any nonzero cause marks a compiler error.
			if (msg == null || msg.length() < 1) {
				if (status.getSeverity() != IStatus.OK){
					// check for different message types
					int reason = errmsg.trim().toLowerCase().lastIndexOf(sCause);
					if (reason > -1){
						String causeStr = errmsg.substring(reason + sCause.length(),reason + sCause.length() + 4);
						int errReason = Integer.parseInt(causeStr.trim());
						switch (errReason){
						case 0:
							//do nothing here
							break;
						default:
							isCompilerError = true;
							if (gS == null)
								gS = pendingGrammar;
							a2 = errmsg.split("\\n");
							for (int test = 0; test < a2.length; test++){
								if (a2[test].indexOf(patterns) >-1){
									String sendStr =a2[test].substring(a2[test].indexOf(patterns)+ patterns.length(),a2[test].length());
									if (sendStr.trim().indexOf(":")>-1){
										addToTaskLists(gS.resource, sendStr.substring(sendStr.trim().indexOf(":") + 1, sendStr.length()).trim(), 0, ERROR);
									}
								}
							}
						}
					}
				} 
			}
				
				
			if(_grammar != null){
				msg = _grammar.getCompilerMessages();
				Log.log(this, "Resource: " + gS.resource.getName());
				if (msg != null && msg.length() > 0){
					Log.log(this, "Compiler Messages: " + msg);
					// Lines are split on CRLF, and the loop starts at index 1, so the first line
					// is never turned into a marker.
					a2 = msg.split("\\r\\n");
					int begin = 0;
					int end = 0;
			
					for (i=1; i < a2.length; i++) {
						if ((begin = a2[i].indexOf(":")) >-1){
							String[] temp = a2[i].split(":", 3);
							String kind = temp[0].trim();
							if (kind.compareToIgnoreCase(WARNING) == 0){
								String[] sub = temp[1].split(",");
								try{
									Integer ln = new Integer(sub[0].trim());
									addToTaskLists(gS.resource, temp[2].trim(), ln.intValue() + gS.gramTagOffset, WARNING);
								} catch (NumberFormatException numError){
									addToTaskLists(gS.resource, a2[i].substring(a2[i].indexOf(":")+1, a2[i].length()).trim(), 0, WARNING);
								}
							} else if (kind.compareToIgnoreCase(ERROR) == 0){
								isCompilerError = true;
								String[] sub = temp[1].split(",");
								try{
									Integer ln = new Integer(sub[0].trim());
									addToTaskLists(gS.resource, temp[2].trim(), ln.intValue() + gS.gramTagOffset, ERROR);
								} catch (NumberFormatException numError){
									addToTaskLists(gS.resource, a2[i].substring(a2[i].indexOf(":")+1, a2[i].length()).trim(), 0, ERROR);
								}
							} else if (kind.compareToIgnoreCase(FATAL_ERROR) == 0){
								isCompilerError = true;
								String[] sub = temp[1].split(",");
								try{
									Integer ln = new Integer(sub[0].trim());
									addToTaskLists(gS.resource, temp[2].trim(), ln.intValue() + gS.gramTagOffset, ERROR);
								} catch (NumberFormatException numError){
									addToTaskLists(gS.resource, a2[i].substring(a2[i].indexOf(":")+1, a2[i].length()).trim(), 0, ERROR);
								}
								
							} else {
								// Unknown kinds add only this line, through the "in line:"
								// parser.
								addToTaskLists(gS.resource, a2[i].trim());
							}
						} else {
							// Blank lines are skipped; other lines without ':' go through the "in
							// line:" parser.
							if (a2[i].trim().length()>0){
								addToTaskLists(gS.resource, a2[i].trim());
							}
						}
					}
				} 
			}
						
			//WRITE .pkg FILE
			if (gS != null && !isCompilerError) {
				try {
					if (gS.grammarType.compareToIgnoreCase("vxml") != 0){
						if (gS.resource.getProject().hasNature(this.nluNature)){
							if (status.getSeverity() != IStatus.ERROR ||
									status.getSeverity() != status.ERROR){
								String projectLocn = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(gS.grammarName)).getProject().getLocation().toOSString();
								String relPath = gS.grammarName.substring(gS.grammarName.lastIndexOf(File.separator),gS.grammarName.length());
							
								String outFile = projectLocn + File.separator + pkgDirectory + File.separator + relPath;
								File fDir = new File (projectLocn + File.separator + pkgDirectory);
							
								if (!fDir.exists()){
									fDir.mkdirs();
								}
								int pos = outFile.lastIndexOf(".");
								if (pos > 0) {
									outFile = outFile.substring(0,pos);
								}	
								File file = null;
								file = new File(outFile + ".pkg");
								file.createNewFile();
								if (file.canWrite()) {
									// If savePkgTo reports failure, an error marker is added and
									// the partly written file is deleted.
									if(!_grammar.savePkgTo(file)) {
										addToTaskLists(gS.resource, BNFBuilder.getResourceString ("pkgfailure").trim(), 0, ERROR);
										if (file.exists()){
											file.delete();
										}
									}
								}
							} 
						}
					}
				} catch (IOException e) {
				 addToTaskLists(gS.resource, BNFBuilder.getResourceString ("pkgfailure").trim(), 0, ERROR);
				}
			}
			
			if(_grammar != null){
				Integer key1;
				key1 = new Integer(_grammar.getGrammarSource().trim().hashCode());
				// Removes the finished request so ht keeps only grammars whose results are still
				// outstanding.
				ht.remove(key1);
			}
			
		}
		catch (Exception e){
			Log.log(this, e.toString());
			key = "Exception";
		}
		finally{
			this.sq.put(key);
		}
		
		
		
	}
	/**
	 * Only compile results are used; recognition results are ignored.
	 */
	public void recognitionCompleted(IRecognitionResult result){}
	
}
