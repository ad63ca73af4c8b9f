/*
 * Checks grammar files (.grxml/.grx, .gram/.gra) and VoiceXML files (.vxml/.vxm) in an Eclipse
 * build, reports problems as markers, and saves compiled .pkg files for projects with the NLU
 * nature. The two visit methods pass each matching file to process, which dispatches by extension.
 * Grammar files are first sent to the recognizer for compilation and then checked by the SISR
 * validator. VoiceXML files have each inline grammar extracted to a temporary file and handled the
 * same way. Compilation is asynchronous: sendGrammars records the request in the static ht table
 * and in pendingGrammar, then blocks on the static SynchQueue until the compileCompleted callback
 * has turned the compiler messages into markers, optionally written the package, and put a result
 * string back. The recognizer, the table, the queue and the cached class are static, so all
 * visitor instances share them.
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
import java.util.Map;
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

import sun.io.CharToByteConverter;

/**
 * <p>
 * The class <code>BNFVisitor</code> validates grammar and VoiceXML resources, sends the grammars
 * to the recognizer for compilation and saves the compiled packages of NLU projects.
 */

public class BNFVisitor implements  IResourceDeltaVisitor, IResourceVisitor, IRecognitionListener  {

	Properties config = null;
	/**
	 * Marker type given to every marker this class creates and cleared before each build;
	 * processVXML resets it to defaultType before use.
	 */
	private String type = "com.ibm.voicetools.grammar.builder.grammarmarker";
	private String defaultType = "com.ibm.voicetools.grammar.builder.grammarmarker";
	String outputpath = "";

	/**
	 * Folder under the project root where compiled packages are written and deleted, for example
	 * <project>/grammar_packages/a.pkg.
	 */
	String pkgDirectory = "grammar_packages";
	/**
	 * Projects carrying this nature are the only ones whose grammars get a .pkg written by
	 * compileCompleted or removed by cleanAllTargetDirs and removePkg.
	 */
	String nluNature = "com.ibm.nlutools.NLUNature";
	
	private IProgressMonitor monitor;
	/**
	 * Maps a resource to a Vector whose element 0 is its open editor and element 1 that editor's
	 * workbench page; while it is null, visit saves no editors.
	 */
	private Hashtable fileEditorTable = null;
	/**
	 * Locale names compared case-insensitively by isDBLang.
	 */
	private String[] dbLocales = new String[]{"JA_JP","Zh_CN"};
	/**
	 * Error-type strings passed to the four-argument addToTaskLists; only WARNING changes the
	 * severity there, and every other value gives an error marker.
	 */
	private final String ERROR = "error";
	private final String FATAL_ERROR = "fatal error";
	private final String WARNING = "warning";
	/**
	 * Shared by all instances. It maps the hash code of a grammar's path, as an Integer, to its
	 * GrammarStructure so compileCompleted can find the request the recognizer is answering. Two
	 * paths with equal hash codes use the same slot, and the later put replaces the earlier entry.
	 */
	static Hashtable ht = null;	
	private int htcap = 100;
	/**
	 * Holds the most recent request; compileGrammar and syntaxCheckGrammar replace it on each
	 * call.
	 */
	private GrammarStructure gs = new GrammarStructure();
	boolean grammar_flag = false;
	/**
	 * Handoff between compileCompleted, which puts one result string per callback, and
	 * sendGrammars, which takes it.
	 */
	static SynchQueue sq = null;	
	/**
	 * Obtained from the selected engine on the first process call and kept for all later builds;
	 * the visitor that first fetches it is the one registered as its recognition listener.
	 */
	static IRecognizer mrcpRecognizer = null;
	/**
	 * Request most recently sent. compileCompleted falls back to it when the returned grammar is
	 * null and a non-zero completion cause is reported. Being volatile, a write here is visible to
	 * a callback running on any thread.
	 */
	static volatile GrammarStructure pendingGrammar = null;
	String rtMsg = "";
	/**
	 * Cache of the BuilderPlugin class, whose loader the process methods install as the thread's
	 * context class loader.
	 */
	static Class builderPluginClass;

	/**
	 * Only the creation of the shared ht table is conditional; the static SynchQueue is replaced
	 * and the monitor stored on every construction.
	 */
	public BNFVisitor(IProgressMonitor monitor, boolean resetRC) {
		this.config = new Properties();	
		if (BNFVisitor.ht == null)
			BNFVisitor.ht = new Hashtable(htcap);
			sq = new SynchQueue();
			this.monitor = monitor;
	}
	
	
	/*
	 * Helper method for adding task items to the TaskList, one for each validation error
	 * carried by the exception.
	 */
	private void addToTaskLists(IResource resource, SIValidationException error) {
		// Each pending error in the exception becomes one marker of the current type. A severity
		// of "error" maps to an error marker and any other severity to a warning. Core and other
		// exceptions are logged and end the loop, so markers made before the failure remain.
		try {
	       	trace("In addToTaskLists(IResource resource, SIValidationException error)");
			if (!error.equals(null)) {
				Map attributes=null;
		       	int line;
						
				while(error.hasMore()) {
			        IMarker marker = resource.createMarker(type);
				    marker.exists();
				    attributes = new HashMap();
				    line = error.getLine();
				    String s = error.getMessage();
				    trace("##$$$addToTaskLists - Error Message and line info: ");
				    
				    if (error.getSeverity().equals("error")) {
				        attributes.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));
				    } else {
				        attributes.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_WARNING));
				    }				    
				    attributes.put(IMarker.MESSAGE, s);
				    attributes.put(IMarker.LINE_NUMBER, new Integer(line));
				    attributes.put(IMarker.LOCATION, new String(""));
				    marker.setAttributes(attributes);
				}
			}
		} catch (CoreException ce) {
			Log.log(this,ce);
		} catch (Exception e) {
			Log.log(this,e);
		}
	} 	
	
	
	/**
	 * <p>
	 * Add an error task item to the resource's task list. The line number is taken
	 * from the "in line:" part of the message, if there is one.
	 *  
	 * @param resource IResource
	 * @param err String
	 */
	private void addToTaskLists(IResource resource, String err) {
		// The marker is always an error, placed at the line parsed from the message. The marker is
		// created before parsing, so if the number cannot be parsed the exception is logged and
		// the marker is left without these attributes.
		try {
			trace("In: addToTaskLists(IResource resource, String error)");
			if (!err.equals(null)) {
				Map attributes=null;
			       	int line;
			        IMarker marker = resource.createMarker(type);
				    marker.exists();
				    attributes = new HashMap();
				    line = getLineNumber(err);
				    String s = getMessage(err);
				    
				    attributes.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));
				    attributes.put(IMarker.MESSAGE, s);
				    attributes.put(IMarker.LINE_NUMBER, new Integer(line));
				    attributes.put(IMarker.LOCATION, new String(""));
				    marker.setAttributes(attributes);
			}
		} catch (CoreException ce) {
			Log.log(this,ce);
		} catch (Exception e) {
			Log.log(this,e);
		}
	} 		
	
	/**
	 * Reads the number after "in line:"; the tag counts only when it starts past index 0,
	 * otherwise -1 is returned. For "Bad rule in line: 12" the text after the tag trims to "12",
	 * giving 12. Any trailing non-digit text makes Integer.valueOf throw NumberFormatException.
	 */
	private int getLineNumber(String err){
		String s = "-1";
		//strip the line number
		if(err.indexOf("in line:") > 0){
			s = err.substring(err.indexOf("in line:")+"in line:".length());
		}
		s = s.trim();
		return Integer.valueOf(s);		
	}
	
	/**
	 * Keeps the untrimmed text before "in line:", so "Bad rule in line: 12" gives "Bad rule ". A
	 * message without the tag, or one that starts with it, is returned whole.
	 */
	private String getMessage(String err){
		//strip the message
		if(err.indexOf("in line:")>0){
			err = err.substring(0,err.indexOf("in line:"));
		}
		return err;
	}
	
	
	/**
	 * <p>
	 * Add a task item with the given message, line and type to the resource's task list.
	 *  
	 * @param resource IResource
	 * @param errorMsg String
	 * @param lineNum int
	 * @param errorType String
	 */
	public void addToTaskLists(IResource resource, String errorMsg, int lineNum, String errorType) {
		// Only an errorType equal to WARNING gives a warning; "error", "fatal error" or any other
		// value gives an error marker. A null errorMsg creates no marker.
		try {
			Map attributes=null;

			trace("addToTaskLists(IResource resource, String message, int line, String errType)");

			trace("Error message is: " + errorMsg);
			trace("Line is: " + lineNum);					
			if (errorMsg != null) {
				trace("Compile type = " + type);
			    IMarker marker = resource.createMarker(type);
				    marker.exists();
				    attributes = new HashMap();
				    String s = errorMsg;
				    
				    if (errorType.equals(WARNING)) {
				        attributes.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_WARNING));
				    } else{
				        attributes.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));
				    }
				    attributes.put(IMarker.MESSAGE, s);
				    // lineNum is stored as given, so callers use 0 for messages that have no
				    // position.
				    attributes.put(IMarker.LINE_NUMBER, new Integer(lineNum));
				    attributes.put(IMarker.LOCATION, new String(""));
				    marker.setAttributes(attributes);
			}
		} catch (CoreException ce) {
			Log.log(this,ce);
		} catch (Exception e) {
			Log.log(this,e);
		}
	}
  	
	
	/**
	 * <p>
	 * Clean target directory.
	 *  
	 * @param resource IResource
	 */
	private void cleanTargetDir(IResource resource) {
		// Deletes only the direct children of the target directory. A subdirectory that still
		// holds files stays, because the results of delete are ignored.
		File file = new File(getWinTargetDirectory(resource));

		if(file.exists()) {
			try {			
				File[] fList = file.listFiles();
				for(int i = 0; i < fList.length; i++) {
					fList[i].delete();
				}					
			} catch(Exception e) {
				Log.log(this,e);
			}
		}
	}
	
	/**
	 * <p>
	 * Delete the compiled .pkg file of a grammar in an NLU project.
	 *  
	 * @param resource IResource
	 */
	private void cleanAllTargetDirs(IResource resource) {
		// Only grammar extensions are handled. The package path keeps just the file name:
		// /ws/p/dir/a.gram in project /ws/p maps to /ws/p/grammar_packages//a.pkg. Grammars with
		// the same name in different folders therefore map to one package file.
		String fullGrammarName = resource.getLocation().toOSString();		
		String extension = resource.getFileExtension();
		if(extension.equals("grxml") || extension.equals("grx") || extension.equals("gram") || extension.equals("gra")){
			try {			
				if (resource.getProject().hasNature(nluNature)) {
					String prjRoot = ResourcesPlugin.getWorkspace().getRoot().
							getFileForLocation(new Path(fullGrammarName)).getProject().getLocation().toOSString();
					String relPath = fullGrammarName.substring(fullGrammarName.lastIndexOf(File.separator), 
							fullGrammarName.length());
					String targetFn = prjRoot + File.separator + pkgDirectory + File.separator + 
							relPath;
					// Cuts at the last dot to drop the extension, so ...//a.gram becomes ...//a
					// before ".pkg" is appended.
					int x = targetFn.lastIndexOf(".");
					if (x>0) targetFn = targetFn.substring(0, x);
		
					Properties configProp = null;
					File targetPathDir = new File(targetFn + ".pkg");

					if(targetPathDir.exists() && targetPathDir.canWrite()) {
						// The package is deleted only when it exists and is writable, and a failed
						// delete is not reported.
						targetPathDir.delete();
					}		
					
				}
			} catch(Exception e) {
				Log.log(this,e.getMessage());
			}
		}		
	}

	/**
	 * <p>
	 * Check whether the resource's task list holds no error markers.
	 *  
	 * @param resource IResource
	 * @param type String
	 * @return boolean
	 * @throws CoreException
	 */
	private boolean taskListEmpty(IResource resource, String type) throws CoreException {
		// Each fallback marker type is tried only while no markers have been found, so the first
		// non-empty set decides. The result is true when no markers are found at all, or when none
		// in that set has error severity; warnings alone count as empty.
		boolean result = false;
		IMarker[] markers = null;
		
	    // Uses the parameter type, which hides the field of the same name.
	    markers = resource.findMarkers(type,false,IResource.DEPTH_ZERO);
	    if (markers.length == 0)  {
	    	markers = resource.findMarkers("com.ibm.etools.validation.projectmarker", false, IResource.DEPTH_ZERO);
	    }
	    
	    if (markers.length == 0) {
	    	markers = resource.findMarkers("org.eclipse.core.resources.problemmarker", false, IResource.DEPTH_ZERO);
	    }
	    
	    if (markers.length == 0) {
	    	markers = resource.findMarkers("com.ibm.etools.validation.preferencemarker", false, IResource.DEPTH_ZERO);
	    }
	    
	    if (markers.length == 0) {
	    	result = true;
	    } else {
		    for (int i=0; i<markers.length; i++) {
		    	int severity = ((Integer)markers[i].getAttribute(IMarker.SEVERITY)).intValue();
		    	if (severity == IMarker.SEVERITY_ERROR) {
		    		result = false;
		    		break;
		    	}
		    	result = true;
		    }
	    }
	    return result;
	}
	
	
	/**
	 * <p>
	 * Cache resource in a hashtable and send grammar to mrcp recognizer for comple.
	 *  
	 * @param resource IResource
	 * @param err String. Grammar passed to the recognizer.
	 */
	private void compileGrammar(IResource resource, String err){
		// Same as the three-argument form, but no grammar type is recorded in the request.
		compileGrammar(resource, err, null);
	}
	
	
	/**
	 * <p>
	 * Cache resource in a hashtable and send grammar to mrcp recognizer for comple.
	 *  
	 * @param resource IResource
	 * @param path String. Grammar passed to the recognizer.
	 * @param type String. Grammar type.
	 */	
	private void compileGrammar(IResource resource, String path, String type) {	
		// The order matters. The old .pkg file is deleted and old markers of this type are cleared
		// before the request is recorded and sent, so compileCompleted adds fresh markers and
		// writes a new package. sendGrammars blocks until the callback has finished.
		try{
			gs = new GrammarStructure();
			String grammarName = resource.getLocation().toOSString();
			gs.grammarName = grammarName;
			gs.grammarType = type;
			gs.resource = resource;
			cleanAllTargetDirs(resource);
			VoiceToolkit.cleanTaskLists(resource, this.type);
			// The key must equal the hash of the trimmed grammar source that the recognizer
			// reports back, because that is how compileCompleted finds this entry.
			BNFVisitor.ht.put(new Integer(grammarName.hashCode()), gs);
			sendGrammars(path, gs);
			resource.refreshLocal(3, null);
		}catch(CoreException e){
			Log.log(this, "Core Exception: "+e);
			Log.log(this, e);		
		}		
	}	
	
	/**
	 * <p>
	 * Cache resource in a hashtable and send to recognizer for syntax check.
	 *  
	 * @param grammarName String
	 * @param resource IResource
	 * @param ruleOffset int
	 * @param gramTagOffset int
	 * @param errType int
	 */	
	private void syntaxCheckGrammar(String grammarName, IResource resource, int ruleOffset, int gramTagOffset, int errType){
		// Marks the request as "VXML", so compileCompleted never saves a package for it. It also
		// records gramTagOffset, which compileCompleted adds to compiler line numbers. Unlike
		// compileGrammar, this method leaves old markers and packages alone.
		gs = new GrammarStructure();
		gs.grammarName = grammarName;	
		gs.ruleOffset = ruleOffset;
		gs.gramTagOffset = gramTagOffset;	
		gs.grammarType = "VXML";
		gs.resource = resource;
		trace("####Syntax Checking Grammar");	
		
		BNFVisitor.ht.put(new Integer(grammarName.hashCode()), gs);			
		sendGrammars(grammarName, gs);
		
	}
	
	
	/**
	 * <p>
	 * Get tmp directory location for storing extracted grammar file.
	 *  
	 * @param s String. Directory name prefix.
	 * @return File Temp directory.
	 */	
	protected File getTempDir(String s) {
		// The directory is based on the JVM's java.io.tmpdir system property.
		String temp = java.lang.System.getProperty("java.io.tmpdir").toString();
		StringBuffer sb = new StringBuffer();
		int i = 1;
		File file = null;
		do {
			// The counter starts at 1 and the first path that does not exist is returned; it is
			// not created here. The prefix is joined to java.io.tmpdir as a child name, so "/tmp"
			// and "x" give "/tmp/x1", then "/tmp/x2".
			sb.append(new File(temp, s+String.valueOf(i)).getPath());
			file = new File(sb.toString());
			if (!file.exists()) {
				break;
			}
			i++;
			sb.delete(0,sb.length());
		} while(true);	
		return file;
	}
	
	
	/**
	 * <p>
	 * Get grammar output location.
	 *  
	 * @param resource IResource
	 * @return String
	 */	
	private String getWinTargetDirectory(IResource resource) {
		// Delegates the location choice to BuilderPlugin.
		return BuilderPlugin.getTargetDirectory(resource);
	}

	/**
	 * <p>
	 * Validates and compiles a grammar or VoiceXML resource and refreshes its project.
	 */
	 
	public void process(IResource resource, IContainer currentProject)  {
			// Progress shows the project and file names between two localized strings before any
			// checks run.
			monitor.subTask(BNFBuilder.getResourceString("monitor.information")
							+resource.getProject().getName()+" "+
							BNFBuilder.getResourceString("monitor.moreinformation")
							+resource.getName());
	
			//empty file does not build any *.gram file	
			if (resource instanceof IFile ) {
				// An empty file has its markers cleared and is not built. An IOException while
				// checking is ignored and the build goes on.
				InputStream oInputStream=null;
				try { 
					oInputStream = ((IFile)resource).getContents();
					if ( oInputStream.available()==0) {
						Log.log(this,"resource is empty;not build");
						VoiceToolkit.cleanTaskLists(resource, this.type);
						return;
					}
				} catch (CoreException ce2) { 	
					Log.log(this,ce2);
				} catch (IOException ioe) {
				} finally {
					try {
						if ( null!=oInputStream )
							oInputStream.close();
					} catch (IOException ie) { 	

					}
				}
			}
			
			String fullGrammarName = resource.getLocation().toOSString();		
			String extension = resource.getFileExtension();
			if(extension.equals("grxml") || extension.equals("grx") || extension.equals("gram") || extension.equals("gra") || extension.equals("vxml") || extension.equals("vxm")){

				try{
					// Fetched once and shared statically. An EngineNotFoundException from the
					// lookup lands in the catch below.
					if(mrcpRecognizer == null){
						mrcpRecognizer = EnginesPlugin.getSelectedEngine().getEngineImplementation().getRecognizer();
						mrcpRecognizer.addRecognitionListener(this);
					}
					try {
						VoiceToolkit.cleanTaskLists(resource, this.type);
					} catch (CoreException ce) {
						Log.log(this, ce.getLocalizedMessage());
					}
					if (mrcpRecognizer != null){
						if (extension.equals("grxml") || extension.equals("grx")){	
							processGRXML(resource, fullGrammarName);				
						}else if(extension.equals("gram") || extension.equals("gra")){	
							processABNF(resource, fullGrammarName);				
						}else if(extension.equals("vxml") || extension.equals("vxm")){
							trace("Building file type VXML");
							processVXML(resource, fullGrammarName);
						}
					}
				}catch(Exception e){
					if(e instanceof EngineNotFoundException){
						try {
							VoiceToolkit.cleanTaskLists(resource, this.type);
						} catch (CoreException ce) {
							Log.log(this, ce.getLocalizedMessage());
						}
						Log.log(this,BNFBuilder.getResourceString("MRCPConnectFailure"));	
						addToTaskLists(resource, BNFBuilder.getResourceString("MRCPConnectFailure"),0,WARNING);
					}	
				}			
			}			
			try{
				// This refresh runs for every resource that reaches this point, grammar or not, so
				// files written on disk during compilation become visible to the workspace.
				resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
			}catch(CoreException e){
				Log.log(this,e);
			}
	}
	
	private void processVXML(IResource resource, String fileName){
		trace("****************Processing VXML");
		// The context class loader is switched to BuilderPlugin's loader and restored in finally,
		// so code that reads the context loader during extraction and validation sees the plugin's
		// classes.
		Thread curThread = Thread.currentThread();
		ClassLoader lastContextClassLoader = curThread.getContextClassLoader();
	      
		// The class is loaded once and cached; the assignment below runs whether the class was
		// cached or just loaded.
		Class cls = builderPluginClass;
		if (cls == null)
		  try {
		     cls = Class.forName("com.ibm.voicetools.grammar.builder.BuilderPlugin");
		  } catch (ClassNotFoundException nodef)  {
		      throw new NoClassDefFoundError(nodef.getMessage());
		  }
		  builderPluginClass = cls;

		curThread.setContextClassLoader(cls.getClassLoader());
		
		InputStreamReader reader = null;
		InputStreamReader readerGRXML = null;
		boolean validationError = false;
		String encoding = null;
	     
		try{
			// A new numbered directory under the system temp folder receives the extracted
			// grammars.
			File dir = getTempDir("com.ibm.voicetools.grammar.inline");
			boolean tmpStatus = dir.mkdirs();
			  
			//check task list
			if (taskListEmpty(resource, "com.ibm.etools.validation.problemmarker")){
				type = defaultType;
				VoiceToolkit.cleanTaskLists(resource, type);		// Clean out old task list items upon new entry.
				// The encoding from the XML declaration is used both for the VoiceXML file and for
				// each extracted grammar file.
				encoding = getXMLFileEncoding(fileName);
				reader = new InputStreamReader(new FileInputStream(fileName),encoding);
		        InlineGramExtractor iGE = new InlineGramExtractor(reader, dir);
		        // Extraction stops at the end of the file or at the first grammar that fails SISR
		        // validation; markers from earlier grammars are kept.
		        while (!iGE.finish() && !validationError) {
		        	if (iGE.extractNextAsFile()) {
		        		try {
				    		iGE.getFileName();

		        			// Each extracted grammar is compiled by the recognizer first, blocking
		        			// until compileCompleted has added its markers, and only then
		        			// validated.
		        			syntaxCheckGrammar(iGE.getFileName(), resource, iGE.getLineOffset(), iGE.getTagOffset(), iGE.getGramType());
		        			if (iGE.getGramType() == 1) {  // GRXML grammar
		        				readerGRXML = new InputStreamReader(new FileInputStream(iGE.getFileName()),encoding);

		        				GRXMLExtractor ge =new GRXMLExtractor(readerGRXML);		        			
		        				SIValidator siv=new SIValidator(ge);
		        				try	{					
		        					siv.validate();						
		        				}catch (SIValidationException e){	
		        					validationError = true;
		        					// The offset given to the exception here is three lines less
		        					// than the one used for ABNF grammars below.
		        					e.setVXMLOffset(iGE.getLineOffset()-3);        					
		        					addToTaskLists(resource, e);
		        					while(e.hasMore()){
		        						System.out.println(e.getMessage());
		        						System.out.println("Line: " + e.getLine());
		        					}
		        				}catch (java.io.IOException e){
		        					e.printStackTrace();
		        				}				

		        			} else {  // must be ABNF grammar
		        				readerGRXML = new InputStreamReader(new FileInputStream(iGE.getFileName()),encoding);
		        				ABNFExtractor abnfex =new ABNFExtractor(readerGRXML);
		        				SIValidator siv=new SIValidator(abnfex);
		        				try	{					
		        					siv.validate();
		        				}catch (SIValidationException e){
		        					validationError = true;
		        					e.setVXMLOffset(iGE.getLineOffset());
		        					addToTaskLists(resource, e);
		        				}catch (java.io.IOException e){
		        					e.printStackTrace();
		        				}				

		        			}
		        		} finally {
		        			// Each per-grammar reader is closed after its grammar is handled, even
		        			// when validation throws.
		        			if ( null != readerGRXML )
		        				readerGRXML.close();
		        		}
		        	}
		        }		        			
			}
		}catch(Exception e) {
			Log.log(this,e);	
			e.printStackTrace();
		} finally {
			try {
				if ( null != reader )
					reader.close();
			} catch (IOException e) { 	
				e.printStackTrace();
			}
			curThread.setContextClassLoader(lastContextClassLoader);
		}
	}
	
	/**
	 * Finds the first "encoding" in the file and takes the text up to the first "?>". For <?xml
	 * version="1.0" encoding="ISO-8859-1"?>, the +9 skips "encoding=", leaving "ISO-8859-1" in
	 * double quotes, which are then stripped. The name is kept only if CharToByteConverter accepts
	 * it; otherwise UTF-8 is used. If "?>" comes before the word, nothing is taken.
	 */
	private String getXMLFileEncoding(String fn) {
		String s = readFile(fn);
		// If the character encoding is not specified, default to UTF-8.
		String encoding = "UTF-8";
		String s_encoding = null;
		//see if "encoding"  exists in the String
		int idx = s.indexOf("encoding");
		int idx_end = s.indexOf("?>");
		if(idx != -1 && idx_end >= idx+9){
            s_encoding = s.substring(idx+9, idx_end);
		}
		if(s_encoding != null){
			s_encoding = s_encoding.trim();
			int idx_left = s_encoding.indexOf('"');
			int idx_right = s_encoding.lastIndexOf('"');
			// Single-quoted values keep their quotes, which the converter check normally rejects,
			// so UTF-8 is used.
			if(idx_left != -1){
				s_encoding = s_encoding.substring(idx_left+1,idx_right);	//strip the quotes
			}
			try{
				//check to see if the the encoding is supported
				CharToByteConverter ctbc =  CharToByteConverter.getConverter(s_encoding);
                                encoding = s_encoding;
			}catch(UnsupportedEncodingException ex){
			}
		}
		return encoding;
	}
    
	/**
	 * Reads the whole file with a single read sized by available() and decodes it as UTF-8, so the
	 * caller can look for a declared encoding. Returns null for a missing, unreadable or
	 * non-regular file.
	 */
	private String readFile(String fn){
		byte[] b = (byte[])null;
		
		String s_file = null;
		File fx = new File(fn);
		String s_fn = fx.getAbsolutePath();	
		
		if(fx.canRead() && fx.isFile()) {
			try {
				FileInputStream fis = new FileInputStream(s_fn);
				b = new byte[fis.available()];
				fis.read(b);
				fis.close();
			}catch(IOException e) {
				e.printStackTrace();
				Log.log(this,"Cannot read file: " + s_fn+"\n" + e);
			}
			try{
				s_file = new String(b, "UTF-8");
			} catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			return s_file;
		}else{
			return null;
		}
	}//end readFile

       
	private void processABNF(IResource resource, String fullFileName){
			trace("Processing ABNF");
			try {
				VoiceToolkit.cleanTaskLists(resource, type);
			} catch (CoreException ce) {
				Log.log(this, ce);
			}			
			//send to mrcp recognizer
			compileGrammar(resource, fullFileName, "ABNF" );  	
		
			Thread curThread = Thread.currentThread();
			ClassLoader lastContextClassLoader = curThread.getContextClassLoader();

			Class cls = builderPluginClass;
			if (cls == null)
			  try {
			     cls = Class.forName("com.ibm.voicetools.grammar.builder.BuilderPlugin");
			  } catch (ClassNotFoundException nodef)  {
			      throw new NoClassDefFoundError(nodef.getMessage());
			  }
			  builderPluginClass = cls;

			curThread.setContextClassLoader(cls.getClassLoader());

			
			InputStreamReader reader = null;
			try{
				trace("***************BNFVisitor processABNF");

				trace("File Name is: "+ fullFileName);
				// The file is decoded with the charset named in its ABNF header, or UTF-8 if none
				// is named.
				reader = new InputStreamReader(new FileInputStream(fullFileName), getABNFFileEncoding(fullFileName));
				//check task list
				if(taskListEmpty(resource,type)){															
					ABNFExtractor abnfex=new ABNFExtractor(reader);
					SIValidator siv= new SIValidator(abnfex);
					try	{						
						siv.validate();
					}catch (SIValidationException e){
						addToTaskLists(resource, e);				
					}			
					catch (java.io.IOException e){
						e.printStackTrace();
					}				
				}
			} catch(FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (CoreException ce) {
				Log.log(this,ce);
			} catch (UnsupportedEncodingException ex) {
				Log.log(this, ex);
				ex.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException e) { 	
					e.printStackTrace();
				}
				curThread.setContextClassLoader(lastContextClassLoader);
			}
	}
	

/**
 * Uses the text before the first ';' and accepts it only when it is exactly three
 * whitespace-separated tokens starting with "#ABNF". "#ABNF 1.0 ISO-8859-1;" gives ISO-8859-1,
 * while "#ABNF 1.0;" or "#ABNF 1.0 ISO-8859-1 x;" keep UTF-8. The second token is skipped without
 * checking, and a name the converter rejects also keeps UTF-8.
 */
private String getABNFFileEncoding(String fn) {
	String s = readFile(fn);
	// If the character encoding is not specified, default to UTF-8.
	String encoding = "UTF-8";
	String s_encoding = null;

	int idx = s.indexOf(';');
	if(idx != -1){
		s_encoding = s.substring(0, idx);
	}
	if(s_encoding != null){
		StringTokenizer tokens = new StringTokenizer(s_encoding);
		if(tokens.hasMoreTokens()) {
			String t = tokens.nextToken();
			if(t.equals("#ABNF")) {
				if(tokens.hasMoreTokens()) {
					tokens.nextToken();
					if( tokens.hasMoreTokens()) {
						t = tokens.nextToken();
						if(!tokens.hasMoreTokens()) {
							try{
//							check to see if the the encoding is supported
								CharToByteConverter ctbc =  CharToByteConverter.getConverter(t);
								encoding = t;
							}catch(UnsupportedEncodingException ex){
							}
						}							
					}
				}
			}			
		}
	}
	return encoding;
}  //end getABNFFileEncoding




	/**
	 * Follows the same order as processABNF: clear markers, compile (blocking), then run SISR
	 * validation only if no error markers remain. A validation failure adds markers and returns
	 * early, and finally still closes the reader and restores the class loader.
	 */
	public void processGRXML(IResource resource, String fullFileName) { 

			//clean task list
			try {
				VoiceToolkit.cleanTaskLists(resource, type);
			} catch (CoreException ce) {
				Log.log(this, ce);
			}
			
			//send to Recognizer for compilation
			compileGrammar(resource, fullFileName, "GRXML");	
		
				Thread curThread = Thread.currentThread();
				ClassLoader lastContextClassLoader = curThread.getContextClassLoader();

				Class cls = builderPluginClass;
				if (cls == null)
				  try {
				     cls = Class.forName("com.ibm.voicetools.grammar.builder.BuilderPlugin");
				  } catch (ClassNotFoundException nodef)  {
				      throw new NoClassDefFoundError(nodef.getMessage());
				  }
				  builderPluginClass = cls;

				curThread.setContextClassLoader(cls.getClassLoader());
				
				InputStreamReader reader = null;
				try{
					trace("***************processGRXML - Validating SISR");
					trace("File Name is: "+ fullFileName);
					reader = new InputStreamReader(new FileInputStream(fullFileName), getXMLFileEncoding(fullFileName));
		
					//validate				
					if(taskListEmpty(resource,type)){															
						GRXMLExtractor ge=new GRXMLExtractor(reader);
						SIValidator siv=new SIValidator(ge);
								
						try	{					
							siv.validate();						
						}catch (SIValidationException e){
							addToTaskLists(resource, e);
							//stop after reporting the validation errors
							while(e.hasMore()){
								trace(e.getMessage());
							}					
							return;
						}
						catch (java.io.IOException e){
							e.printStackTrace();
						}				
					}
				}catch(FileNotFoundException e1){
					e1.printStackTrace();
				} catch (CoreException ce) {
					Log.log(this,ce);
				} catch (UnsupportedEncodingException ex) {
					Log.log(this, ex);
					ex.printStackTrace();
				} finally {
					try {
						reader.close();
					} catch (IOException e) { 	
						e.printStackTrace();
					}
					curThread.setContextClassLoader(lastContextClassLoader);
				}
		}



	/**
	 * Remove the .pkg file generated by compiling the grammar.
	 *
	 * @param resource is the resource
	 * @param currentProject is the folder that this resource lives in
	 */
	public void removePkg(IResource resource, IContainer currentProject) {	
		// Called for deleted grammars. For a file that no longer exists, getContents throws
		// CoreException, which is logged, and the package removal below still runs.
		monitor.subTask(BNFBuilder.getResourceString("monitor.information")
						+resource.getProject().getName()+" "+
						BNFBuilder.getResourceString("monitor.moreinformation")
						+resource.getName());
				
		//empty file does not build any *.gram file	
		if (resource instanceof IFile ) {
			InputStream oInputStream=null;
			try { 
				oInputStream = ((IFile)resource).getContents();
				if ( oInputStream.available()==0) {
					Log.log(this,"resource is empty;no delete");
					VoiceToolkit.cleanTaskLists(resource, this.type);
					return;
				}
			} catch (CoreException ce2) { 	
				Log.log(this,ce2);
			} catch (IOException ioe) {
			} finally {
				try {
					if ( null!=oInputStream )
						oInputStream.close();
				} catch (IOException ie) { 	

				}
			}
			try{
				resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
			}catch(CoreException e2){
				Log.log(this,e2);
			}
		}
		
		// The package path is built exactly as in cleanAllTargetDirs, keeping only the file name
		// under grammar_packages.
		String fullGrammarName = resource.getLocation().toOSString();		
		String extension = resource.getFileExtension();
		if(extension.equals("grxml") || extension.equals("grx") || extension.equals("gram") || extension.equals("gra")){
			try {			
				if (resource.getProject().hasNature(nluNature)) {
					String prjRoot = ResourcesPlugin.getWorkspace().getRoot().
							getFileForLocation(new Path(fullGrammarName)).getProject().getLocation().toOSString();
					String relPath = fullGrammarName.substring(fullGrammarName.lastIndexOf(File.separator), 
							fullGrammarName.length());
					String targetFn = prjRoot + File.separator + pkgDirectory + File.separator + 
							relPath;
					int x = targetFn.lastIndexOf(".");
					if (x>0) targetFn = targetFn.substring(0, x);
		
					Properties configProp = null;
					File targetPathDir = new File(targetFn + ".pkg");

					if(targetPathDir.exists() && targetPathDir.canWrite()) {
						targetPathDir.delete();
					}		
					
				}
			} catch(Exception e) {
				Log.log(this,e.getMessage());
			}
		}			
	}


	/**
	 * <p>
	 * Processes grammar and VoiceXML files, saving a dirty editor of the file first.
	 */
	public boolean visit(IResource resource) throws CoreException, OperationCanceledException {
			
		// Resources without an extension, such as folders and projects, return true so their
		// children are still visited.
		if (resource.getFileExtension() == null ) return true;
		int type = resource.getType();
		try {

			// The cancellation is caught below and thrown again with the same message, which ends
			// the traversal; any other exception is logged and the walk continues.
			if (monitor.isCanceled()) {
				throw new OperationCanceledException(BNFBuilder.getResourceString("BuilderCanceled"));
			}
			if ( (type==IResource.FILE)  && (resource.getFileExtension().equals("gram") || resource.getFileExtension().equals("gra") || resource.getFileExtension().equals("grxml") || resource.getFileExtension().equals("grx") ||
					resource.getFileExtension().equals("vxml") || resource.getFileExtension().equals("vxm"))) {
				if ((fileEditorTable!=null)) {

					Vector editorTableInfo = (Vector) fileEditorTable.get(resource);

					// A dirty editor is saved first so the build reads its latest contents.
					if ( (editorTableInfo!=null) && ((IEditorPart)editorTableInfo.get(0)).isDirty()){
						((IWorkbenchPage)editorTableInfo.get(1)).saveEditor((IEditorPart)editorTableInfo.get(0), true);
					}
				}
				process(resource, resource.getParent());

			}
		} catch (Exception e) {
			Log.log(this,e.toString());
			Log.log(this,e.toString());
			if (e instanceof OperationCanceledException) {
				throw new OperationCanceledException(BNFBuilder.getResourceString("BuilderCanceled"));
			}
		}

		return true;
	}

	/**
	 * <p>
	 * Processes added and changed grammar and VoiceXML files, and deletes the .pkg file
	 * of a removed grammar.
	 */
	public boolean visit(IResourceDelta d) throws CoreException, OperationCanceledException {
		IResource resource = d.getResource();		
		int type = resource.getType();

		if (resource.getFileExtension() == null ) return true;
		
		try {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException(BNFBuilder.getResourceString("BuilderCanceled"));
			}
			// ADDED and CHANGED process grammar and VoiceXML files. REMOVED only deletes the
			// packages of grammar files, because VoiceXML files never get one. Other kinds of
			// change are ignored.
			switch (d.getKind()){

				case IResourceDelta.ADDED :					
					// handle added resource
					if ( (type==IResource.FILE)  && (resource.getFileExtension().equals("gram") || resource.getFileExtension().equals("gra") || resource.getFileExtension().equals("grxml") || resource.getFileExtension().equals("grx")||
							resource.getFileExtension().equals("vxml") || resource.getFileExtension().equals("vxm")))
					{
						process(resource, resource.getParent());
					}
					break;
				case IResourceDelta.REMOVED : 
					if ( (type==IResource.FILE)  && (resource.getFileExtension().equals("gram") || resource.getFileExtension().equals("gra") || resource.getFileExtension().equals("grxml") || resource.getFileExtension().equals("grx")))
					{
						removePkg(resource, resource.getParent());
					}
					break;
					
				case IResourceDelta.CHANGED : 
					// handle changed resource
					if ( (type==IResource.FILE)  && (resource.getFileExtension().equals("gram") || resource.getFileExtension().equals("gra") || resource.getFileExtension().equals("grxml") || resource.getFileExtension().equals("grx")||
							resource.getFileExtension().equals("vxml") || resource.getFileExtension().equals("vxm")))
					{
						process(resource, resource.getParent());
					}
					break;

				default: 
					break;
			}
		} catch (Exception e) {
			Log.log(this,e.toString());
			if (e instanceof OperationCanceledException) {
				throw new OperationCanceledException(BNFBuilder.getResourceString("BuilderCanceled"));
			}
		}
		// Returning true lets the traversal continue into child deltas.
		return true;
	}
	
	/**
	 * Helper method for checking messages for double byte characters.
	 */
	public boolean hasDBChars(Object[] messages) {
		String current=null;
		for (int i=0; i<messages.length; i++) {
			current = messages[i].toString();
			for (int j=0; j<current.length(); j++) {
				if (current.charAt(j)>'\u0080') return true;
			}
		}
		return false;
	}	

	/**
	 * Returns true if the VTK language is either Japanese or Chinese.
	 */
	public boolean isDBLang() {
		// The toolkit locale must match one entry of dbLocales, ignoring case.
		String lang = BuilderPlugin.getToolkitLocale();
		int langsUsingDB = dbLocales.length;
		for (int i=0; i<langsUsingDB; i++)
			if (lang.equalsIgnoreCase(dbLocales[i]))
				return true;
		return false;
	}
	
	private void trace(String s) {
		Log.log(this,s);
	}
	
	private void sendGrammars(String curGrammarName, GrammarStructure grammarStructure){
		Log.log(this,"Sending  " + curGrammarName);
		if(mrcpRecognizer != null){
			// Recorded before the request goes out, so compileCompleted can fall back to it.
			pendingGrammar = grammarStructure;
			mrcpRecognizer.startSession();
			mrcpRecognizer.compileGrammar(curGrammarName);
			String res = sq.get();	//waits for the result put by compileCompleted
			mrcpRecognizer.stopSession();
			// compileCompleted puts back the grammar name, "", "Exception" or "ERROR". Only
			// "ERROR", which it sends on a connection failure, makes this method add a warning
			// marker.
			if(res.trim().equals("ERROR")){
				addToTaskLists(grammarStructure.resource, BNFBuilder.getResourceString("MRCPConnectFailure"),0,WARNING);
			}
		}else{
			addToTaskLists(grammarStructure.resource, BNFBuilder.getResourceString("MRCPConnectFailure"),0,WARNING);
		}
	}	

	public boolean deleteFile(String fileName) {
		// Returns false when the file is missing or cannot be deleted.
		return new File(fileName).delete();
	}

	/**
	 * A result is always put into sq from finally, so a sendGrammars call waiting on the queue is
	 * released even after an exception. The returned grammar source is trimmed and hashed to find
	 * its GrammarStructure in ht.
	 */
	public void compileCompleted(ICompileResult result) {
		Log.log(this,"In Compiled Grammar");
		String errorMsgs = null;		//default message should be null.
		GrammarStructure curGrammarStructure = null; 
		boolean realError =false;
		String rcvGrammar = "";
		IStatus stat = result.getStatus();
		String DViURI = "completion-cause:";
		String statMsgs = stat.getMessage();
		Log.log(this,"Status Messages: "+statMsgs);
		try {
			ICompiledGrammar grammar = result.getGrammar();
			if (grammar != null){
				Log.log(this,"Received: "+grammar.getGrammarSource().trim());
				// If no entry matches, the next line throws, and the callback ends with
				// "Exception" as its result.
				curGrammarStructure = (GrammarStructure)BNFVisitor.ht.get(new Integer((grammar.getGrammarSource().trim()).hashCode()));
				rcvGrammar = curGrammarStructure.grammarName;
			}

			//check to see if the status is connection failure
			if(stat.getSeverity() == IStatus.ERROR && statMsgs.trim().compareToIgnoreCase("Exception sending compile request") == 0){
		    	Log.log(this,BNFBuilder.getResourceString("MRCPConnectFailure"));
		    	rcvGrammar = "ERROR";
		    }else{
				if(grammar != null)
					errorMsgs = grammar.getCompilerMessages();			//get error msgs
				
				int idx = -1;						    
			    	if( (errorMsgs == null || errorMsgs.length() <1) && stat.getSeverity() != IStatus.OK && ((idx = statMsgs.trim().toLowerCase().lastIndexOf(DViURI.toLowerCase())) > -1)){
			    		switch(Integer.parseInt((statMsgs.substring(idx+DViURI.length(),idx+DViURI.length()+4)).trim())){
			    			case 0: 
			    				break;
			    			default:
			    				realError = true;
			    				if (curGrammarStructure == null)
			    					curGrammarStructure = pendingGrammar;
				    			String[] fullMsgs = (statMsgs).split("\\n");
				    			for(int f = 0; f < fullMsgs.length; f++){
				    				int sess = fullMsgs[f].indexOf("session:grammar");
				    				if(sess > -1){
				    					String temp_grammar = fullMsgs[f].substring(fullMsgs[f].indexOf("session:grammar")+"session:grammar".length(), fullMsgs[f].length());
				    					if(temp_grammar.trim().indexOf(":") > -1)
				    						addToTaskLists(curGrammarStructure.resource, temp_grammar.substring(temp_grammar.trim().indexOf(":")+1, temp_grammar.length()).trim(), 0, ERROR);		
				    				}
				    			}
				    			break;
			    		}
		    	}
		    
				
			    if(grammar != null){
			    	
			    	errorMsgs = grammar.getCompilerMessages();			//get error msgs
			    	Log.log(this,"Resource: "+ curGrammarStructure.resource.getName());
			    	
			    	if(errorMsgs != null && errorMsgs.length() > 0){
			    		Log.log(this,"Compiler Messages: "+errorMsgs);
			    		String[] msgs = errorMsgs.split("\\r\\n");
			    		for(int i = 1; i < msgs.length; i++){
			    			if(msgs[i].indexOf(":") > -1){
			    				// For a recognized type with only one colon, tmp_msgs[2] does not
			    				// exist, and the resulting exception ends the callback with
			    				// "Exception". Text after a third colon is not included in the
			    				// message.
			    				String[] tmp_msgs = msgs[i].split(":");
			    				String type = tmp_msgs[0].trim();
			    				if(type.compareToIgnoreCase("warning") == 0){
			    					String[] lines = tmp_msgs[1].split(",");
			    					int lineNum;
			    					try{
			    						lineNum = new Integer(lines[0].trim());
			    						addToTaskLists(curGrammarStructure.resource,tmp_msgs[2].trim(),curGrammarStructure.gramTagOffset+lineNum, WARNING);		
			    					}catch(NumberFormatException nfe){
			    						addToTaskLists(curGrammarStructure.resource,msgs[i].substring(msgs[i].indexOf(":")+1, msgs[i].length()).trim(), 0, WARNING);		
			    					}
			    				}else if(type.compareToIgnoreCase("error") == 0){
			    					realError = true;
			    					String[] tmp = tmp_msgs[1].split(",");
			    					int lineNum;
			    					try{
			    						lineNum = new Integer(tmp[0].trim());
			    						addToTaskLists(curGrammarStructure.resource,tmp_msgs[2].trim(),curGrammarStructure.gramTagOffset+lineNum, ERROR);
			    					}catch(NumberFormatException nfe){
			    						addToTaskLists(curGrammarStructure.resource,msgs[i].substring(msgs[i].indexOf(":")+1, msgs[i].length()).trim(), 0, "error");
			    					}
			    				}else if(type.compareToIgnoreCase("fatal error") == 0){
			    					realError = true;
			    					String[] tmp = tmp_msgs[1].split(",");
			    					int lineNum;
			    					try{
			    						lineNum = new Integer(tmp[0].trim());			    						
			    						addToTaskLists(curGrammarStructure.resource,tmp_msgs[2].trim(),curGrammarStructure.gramTagOffset+lineNum, ERROR);
			    					}catch(NumberFormatException nfe){
			    						addToTaskLists(curGrammarStructure.resource,msgs[i].substring(msgs[i].indexOf(":")+1, msgs[i].length()).trim(), 0, "error");
			    					}
			    				}else{
			    					addToTaskLists(curGrammarStructure.resource, errorMsgs.trim());
			    				}
			    			}else{
			    				if(msgs[i].trim().length() > 0)
			    					addToTaskLists(curGrammarStructure.resource, errorMsgs.trim());
			    			}
			    		}
			    	}
			    }
			    	
	    		//	save the compiled package when the grammar compiled without errors
					if(curGrammarStructure != null && !realError && curGrammarStructure.grammarType.compareToIgnoreCase("vxml") != 0 && curGrammarStructure.resource.getProject().hasNature(nluNature) && stat.getSeverity() != IStatus.ERROR) {
						String prjRoot = ResourcesPlugin.getWorkspace().getRoot().
							getFileForLocation(new Path(curGrammarStructure.grammarName)).getProject().getLocation().toOSString();
						String relPath = curGrammarStructure.grammarName.substring(curGrammarStructure.grammarName.lastIndexOf(File.separator), 
								curGrammarStructure.grammarName.length());
						String targetFn = prjRoot + File.separator + pkgDirectory + File.separator + 
								relPath;
						File prjDir = new File(prjRoot + File.separator + pkgDirectory);
						if (!prjDir.exists()) prjDir.mkdirs();
						int x = targetFn.lastIndexOf(".");
						if (x>0) targetFn = targetFn.substring(0, x);
						try {
							File tf = new File(targetFn + ".pkg");
							// An empty file is created first. If savePkgTo reports failure, an
							// error marker is added and the file is removed; nothing is saved when
							// the file cannot be written.
							tf.createNewFile();
							if (tf.canWrite())
								if (grammar.savePkgTo(tf)) { }
								else {
								addToTaskLists(curGrammarStructure.resource,BNFBuilder.getResourceString("pkgfailure").trim(), 0, ERROR);
								if (tf.exists()) tf.delete();
								}
						} catch (IOException ioe) {
							addToTaskLists(curGrammarStructure.resource, BNFBuilder.getResourceString("pkgfailure").trim(), 0, ERROR);
						}
						
		    		}
	
			    
			    if(grammar != null){
			    	// The entry is removed only when a grammar came back; otherwise it stays in
			    	// ht.
			    	BNFVisitor.ht.remove(new Integer((grammar.getGrammarSource().trim()).hashCode()));	
			    }
		    }
		} catch (Exception e) {
			Log.log(this,e.toString());
			rcvGrammar = "Exception";
		}finally{
			sq.put(rcvGrammar);
		}
	}		

	/**
	 * Recognition results are not used by the builder.
	 */
	public void recognitionCompleted(IRecognitionResult evt) {	
	}	
	
	/**
	 * Per-request record. grammarName is the path used as the ht key, grammarType is "ABNF",
	 * "GRXML", "VXML" or null, and gramTagOffset is added to compiler line numbers in
	 * compileCompleted.
	 */
	private class GrammarStructure{
		public String grammarName = null;
		public String grammarType = null;
		public int ruleOffset = 0;
		public int gramTagOffset = 0;
		public IResource resource;
		GrammarStructure(){
			
		}
	}
	
}
