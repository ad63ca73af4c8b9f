package com.ibm.voicetools.model.jsv.validation;

import com.ibm.etools.validation.jsp.AJspTranslator;
import com.ibm.etools.validation.jsp.JspCompilationResult;
import com.ibm.etools.validation.jsp.JspValidationConstants;
import com.ibm.etools.validation.jsp.JspValidationCorePlugin;
import com.ibm.etools.validation.jsp.JspValidationPreferencesUtility;
import com.ibm.etools.validation.jsp.JspValidationUtility;
import com.ibm.etools.validation.jsp.XMLCatalogTLDUtility;
import com.ibm.etools.validation.jsp.nls.ResourceHandler;
import com.ibm.itp.wt.nature.IBaseWebNature;
import com.ibm.itp.wt.nature.WebNatureRuntimeUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Compile a Jsv file.
 * Translates it to Java using the JSP translator and collects the
 * translation and compilation errors, mapping generated Java line
 * numbers back to JSP line numbers.
 */
class CompileJsvOp implements JspValidationConstants {
	private ArrayList errors = null; // List of JspCompilationResult objects

	private int jspLevel;//JSP specification level

	private static final String StartMarkDebug = "##DEBUG## "; //$NON-NLS-1$
	private static final String StartMark = "// begin [file="; //$NON-NLS-1$
	private static final String EndMark = "// end"; //$NON-NLS-1$
	private static final String LineMark = "from=("; //$NON-NLS-1$
	private static final String LineTo = "to=("; //$NON-NLS-1$

	private static final String JSP_EXTENSION = ".jsp"; //$NON-NLS-1$

	private static final String PARSE_CANNOT_RESOLVE = "cannot resolve symbol"; //$NON-NLS-1$
	private static final String PARSE_SYMBOL = "symbol"; //$NON-NLS-1$
	private static final String PARSE_CLASS = "class"; //$NON-NLS-1$
	private static final String PARSE_INTERFACE = "interface"; //$NON-NLS-1$
	private static final String PARSE_METHOD = "method"; //$NON-NLS-1$
	private static final String PARSE_LOCATION = "location"; //$NON-NLS-1$
	private static final String PARSE_VARIABLE = "variable"; //$NON-NLS-1$
	private static final String PARSE_WARNING = "warning:"; //$NON-NLS-1$
	private static final String TRANSLATION_ERROR_PREFIX =  "Error while generating code for "; //$NON-NLS-1$

	public CompileJsvOp(int jspLevel) {
		this.jspLevel = jspLevel;
		errors = new ArrayList();
	}
	
	public int getType() {
		return 0;
	}

	public void execute(IFile jsvFile,
			IProject project, String codePath, IProgressMonitor monitor,
			boolean validateAll, boolean translateOnly, int ignoreSyntaxErrors, boolean snapshot) {

		AJspTranslator jspTranslator = null;
		HashMap libModules = null;
		Hashtable additionalTagLibs = null;

		//-----------------------------------------------------
		// Determine webRoot and code paths
		//-----------------------------------------------------
		IBaseWebNature runtime = WebNatureRuntimeUtilities.getRuntime(project);
		IPath webRoot = null;
		if (runtime != null) {
			// Build the classpath from the proper web root and add all of the lib modules and tag library mappings
			if (runtime.isJ2EE()) {
				webRoot = runtime.getWebModulePath();
			} else { // Non-jst webPath
				webRoot = project.getFullPath();
			}
			try {
				libModules = JspValidationUtility.getLibModules(runtime);
			} catch (Exception e) {
				libModules = null;
			}
			try {
				additionalTagLibs = JspValidationUtility.getTagLibMappings(runtime);
			} catch (Exception e) {
				additionalTagLibs = null;
			}
		} else { // Non-web project
			// Determine path for all errors, etc
			webRoot = project.getFullPath();
		}

		// Get the additional classpath for the jspLevel
		String additionalClassPath = JspValidationUtility.getAdditionalClasspath(jspLevel, ignoreSyntaxErrors, translateOnly, project);
		Hashtable eclipseTagLibs = XMLCatalogTLDUtility.getDefault().getMissingTagLibs(runtime);
		if (!eclipseTagLibs.isEmpty()) {
			// Add the byte tld mappings to the classpath
			codePath += XMLCatalogTLDUtility.getDefault().getAdditionalClasspath();
			// Merge the Eclipse taglibs with the Byte taglibs if necessary
			if (additionalTagLibs == null || additionalTagLibs.isEmpty()) {
				// An Eclipse mapping overwrites a project mapping with the same key.
				additionalTagLibs = eclipseTagLibs;
			} else {
				Enumeration keys = eclipseTagLibs.keys();
				while (keys.hasMoreElements()) {
					Object key = keys.nextElement();
					Object value = eclipseTagLibs.get(key);
					additionalTagLibs.put(key, value);
				}
			}
		}
		
		// Cancellation is checked only here, before translation starts.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}

		try {
			// Load a reference to the JspTranslator
				jspTranslator = JsvTranslatorManager.getSingleton()
					.getJspTranslator(project, jspLevel,
							translateOnly, ignoreSyntaxErrors);
			if (jspTranslator == null) {
				JspValidationCorePlugin
						.getJspValidationCorePlugin()
						.getMsgLogger()
						.write(
								ResourceHandler
										.getString("No_valid_JspTranslator_EXC_"));//$NON-NLS-1$

				// Add to error list
				if (validateAll) {
					// A missing translator is reported on line 1 of the JSV file, and only when
					// validateAll is set.
					JspCompilationResult result = new JspCompilationResult(1,
							jsvFile, ResourceHandler
									.getString("No_valid_JspTranslator_EXC_"), //$NON-NLS-1$
							1);

					errors.add(result);
				}

				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			JspValidationCorePlugin
					.getJspValidationCorePlugin()
					.getMsgLogger()
					.write(
							ResourceHandler.getString("5concat_EXC_",//$NON-NLS-1$ 
									(new Object[] { e.getMessage() })));
			JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger()
					.write(e);

			// Add to error list
			if (validateAll) {
				JspCompilationResult result = new JspCompilationResult(1,
						jsvFile, e.getMessage(), 1);

				errors.add(result);
			}

			return;
		}

		try {
			// Location of the root publishable folder
			IPath voicePath = null;
			if (runtime != null) {
				voicePath = (runtime.getRootPublishableFolder()).getLocation();
			}

			// Generate the Java file to see compilation errors
			File jspFile = null;
			if (jsvFile != null) {
				IPath fullPath = jsvFile.getLocation();
				if (fullPath != null) {
					jspFile = new File(fullPath.toString());
				}
			}

			jspTranslator.setJspFile(jspFile);

			// Check the debug generation preference of the project
			boolean generateDebug = JspValidationPreferencesUtility
					.isPreferenceGenerateDebugJSPs(project);
			jspTranslator.setIsDebug(generateDebug);
			jspTranslator.setIsFullBuild(snapshot);

			// Do the translation
			String translatorErrors = null;
			String toPath = null;
			if (translateOnly) {
				IFolder folder = JspValidationPreferencesUtility.getOutputDir(project, runtime);
				IPath path = folder.getLocation();
				String strPath = path.toOSString();
				if (generateDebug) {
					jspTranslator
					    .setKeepGenerated(3);
				} else {
					jspTranslator
					    .setKeepGenerated(2);
				}
				jspTranslator
				.translateJsp(null, codePath, additionalClassPath, additionalTagLibs,
						libModules, strPath, voicePath);
				// The refresh makes the generated files in the output folder visible in the
				// workspace.
				folder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
				translatorErrors = jspTranslator.getResults();
				// toPath uses '/' separators, and collectErrors recognises compiler output lines
				// by this prefix.
				toPath = folder.getLocation().toString();
			} else {
				IPath path = JspValidationCorePlugin.getJspValidationCorePlugin().getStateLocation().append(
					"Jsp2Java").append(project.getName()); //$NON-NLS-1$
				// generated java files are kept under the plugin state location
				String strPath = path.toOSString();

				jspTranslator
				.setKeepGenerated(1);

				jspTranslator
				.translateJsp(null, codePath, additionalClassPath, additionalTagLibs,
						libModules, strPath, voicePath);

				// Get the errors
				translatorErrors = jspTranslator.getResults();
				toPath = path.toString();
			}

			if (validateAll) {

				// Get the translator errors, if any
				errors = jspTranslator.getErrors();
				if (errors == null) {
					errors = new ArrayList();
				}

				if (errors.isEmpty()
						&& translatorErrors != null
						&& translatorErrors.length() > 0) {
					// No compiler errors so far, so let's parse the javac output
					collectErrors(translatorErrors, toPath, webRoot);				
				} 			
			}

			jspTranslator.clearResults();

		} catch (Throwable e) {
			JspValidationCorePlugin
					.getJspValidationCorePlugin()
					.getMsgLogger()
					.write(
							ResourceHandler.getString("5concat_EXC_",//$NON-NLS-1$ 
									(new Object[] { e.getMessage() })));
			JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger()
					.write(e);

			e.printStackTrace();

			// Add to error list
			if (validateAll) {
				String message = e.getMessage();
				// Class.toString yields "class X" or "interface X". Only the "class " prefix is
				// removed.
				if (message == null) {
					message = e.getClass().toString();
					if (message != null && message.startsWith("class ")) { //$NON-NLS-1$
						message = message.substring("class ".length());//$NON-NLS-1$
					}
				}

				JspCompilationResult result = new JspCompilationResult(1,
						jsvFile, message, 1);

				errors.add(result);
			}
		}

		return;
	}

	private String removeWhitespace(String aString) {
		StringBuffer returnValue = new StringBuffer();
		char currentChar;
		int len = aString.length();
		for (int i = 0; i < len; i++) {
			currentChar = aString.charAt(i);
			// Spaces and all control characters (code 32 and below) are dropped.
			if (currentChar > 32) {
				returnValue.append(currentChar);
			}
		}
		return returnValue.toString();
	}

	private void collectErrors(String translatorErrors, String toPath, IPath pathIPath) {
		BufferedReader in = null;
		// Determine whether any errors are found in listing the compiler output
		try {
			in = new BufferedReader(new StringReader(translatorErrors));
			String currentLine;

			IWorkspaceRoot wRoot = ResourcesPlugin.getWorkspace().getRoot();

			while ((currentLine = in.readLine()) != null) {
				// Look for error - this will be the beginning of a line
				// containing the output path
				if (currentLine.startsWith(TRANSLATION_ERROR_PREFIX)) {
					collectJspTranslationErrors(pathIPath, wRoot, currentLine);
				} else if (currentLine.startsWith(toPath)) {
					collectJavaCompilationErrors(pathIPath, toPath,
							in, wRoot, currentLine);
				}
			}
		} catch (Exception e) {
			JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger()
					.write(
							ResourceHandler.getString("3concat_EXC_",//$NON-NLS-1$ 
									(new Object[] {e})));
		} finally {
			try {in.close();} catch (Exception e) {}
		}
	}

	private void collectJspTranslationErrors(IPath pathIPath, IWorkspaceRoot wRoot, String currentLine) {

		// Get the JSP file name
		int startInd = currentLine.indexOf(':');
		// The JSP name runs from the prefix to the first colon. The line number is the text
		// between '(' and ',' after the second colon and is shifted by one, and the message
		// follows ')'.
		String fname = currentLine.substring(TRANSLATION_ERROR_PREFIX.length(), startInd).trim();

		// Get the line number
		int startInd2 = currentLine.indexOf(':', startInd+1);
		int lineNo = -1;

		int startParen = currentLine.indexOf('(', startInd2);
		if (startParen != -1) {
			int commaPos = currentLine.indexOf(',', startParen + 1);
			if (commaPos != -1) {
				String lineNoStr = currentLine.substring(startParen + 1, commaPos);
				try {
					lineNo = (new Integer(lineNoStr)).intValue();
				} catch (NumberFormatException e) {
					lineNo = -1;
				}
			}
		}

		String message = null;
		if (lineNo == -1) {
			// Without a line number, the error goes on line 1 and keeps everything after the
			// second colon.
			lineNo = 1;
			message = currentLine.substring(startInd2 + 1).trim();
		} else {
			lineNo++;
			int endParen = currentLine.indexOf(')', startParen);
			if (endParen != -1) {
				try {
					message = currentLine.substring(endParen + 1).trim();
				} catch (IndexOutOfBoundsException e) {
					// No message on line following the line and position marker
					message = currentLine.substring(startInd2);
				}
			}
			if (message == null || message.equals("")) { //$NON-NLS-1$
				// Can't seem to find the text after the parenthesis.  Just display
				// the rest of the line.
				message = currentLine.substring(startInd2);
			}
		}

		// Now we have the line number and detailed error message
		IFile file = wRoot.getFile(pathIPath.append(fname));

		if (!file.exists()) {
			// If the file doesn't exist, mark the file that contains it
			file = wRoot.getFile(pathIPath.removeLastSegments(1).append(fname));
			if (!file.exists()) {
				// No file for the marker to attach to
				file = null;
			}
		}

		JspCompilationResult result = new JspCompilationResult(2, file,
				message, lineNo);

		errors.add(result);
	}

	private void collectJavaCompilationErrors(IPath pathIPath, String toPath, BufferedReader in,
			IWorkspaceRoot wRoot, String currentLine) throws IOException{

			String message = null;
			IFile file = null;
			String javaPath = null;
			String jspPath = null;

			// This expects "<toPath><relative path>:<line>:<message>", for example
			// "/out/pkg/_a.java:12: cannot resolve symbol" with toPath "/out". If no colon
			// follows, substring throws and collectErrors stops parsing after logging.
			int endValidPrefixInd = currentLine.indexOf(':', toPath.length());
			String codePathAbsolutePath = currentLine.substring(toPath.length(), endValidPrefixInd);

			int endLineNumberInd = currentLine.indexOf(':', endValidPrefixInd+1);
			int lineNo = -1;
			if (endLineNumberInd != -1) {
				String lineNoStr = currentLine.substring(endValidPrefixInd+1, endLineNumberInd);
				try {
					lineNo = (new Integer(lineNoStr)).intValue();
				} catch (NumberFormatException e) {
					lineNo = -1;
				}
				message = currentLine.substring(endLineNumberInd+1).trim();
			} else {
				message = currentLine.substring(endValidPrefixInd+1).trim();
			}
			warning = false;
				// If the error doesn't have a line number, don't do
				// any of this stuff
				int mappedLineNo = 0;
				if (lineNo > -1) {

				// Build the path of the generated Java file
				if (codePathAbsolutePath.charAt(0) != '/') {
					javaPath = toPath + '/' + codePathAbsolutePath;
				} else {
					// The relative path already starts with a '/'
					javaPath = toPath + codePathAbsolutePath;
				}

				String truncatedFileName = null;
				int lastSlashInd = codePathAbsolutePath.lastIndexOf('/');
				// If we don't find a slash
				if (lastSlashInd == -1) {
					lastSlashInd = 0;
				}
				
				// For "/pkg/_a.java", lastSlashInd is 4 and fName is "_a", which unmangle500 turns
				// into "a", giving the JSP path <web root>/pkg/a.jsp. With no slash, index 0 makes
				// the substring start at 1, dropping the first character.
				String fName = codePathAbsolutePath.substring(lastSlashInd +
						1, codePathAbsolutePath.length() - 
						".java".length()); //$NON-NLS-1$
				truncatedFileName = unmangle500(fName);
				IPath javaPathIPath = pathIPath.append(
						codePathAbsolutePath.substring(0, lastSlashInd + 1)
						.concat(truncatedFileName).concat(JSP_EXTENSION));
				file = wRoot.getFile(javaPathIPath);
				jspPath = javaPathIPath.toString();

				mappedLineNo = updateLineMap(javaPath, jspPath, lineNo);

				// If the error message starts with a particular pattern,
				// we'll replace it with something easier to understand.
				message = translateErrorMessage(in, message);				
			}

		// No mapping found: use the negated Java line number
		if (mappedLineNo == 0) {
			// When no mapping exists, the Java line number is reported negated. An error without a
			// line number (lineNo -1) therefore lands on line 1, and Java line 1 with no mapping
			// becomes -1, which the next check does not read as an included file.
			mappedLineNo = lineNo * -1;
		}

		// The error is located in an included file
   		if (mappedLineNo == -1 && lineNo != 1) {
   			message = ResourceHandler.getString("CompileJspOp.Error_in_included_file__1", //$NON-NLS-1$ 
   					(new Object[] { getJavaLineNumberToFile(jspPath, lineNo),
   					message }));
   			mappedLineNo = 1;
   		}

		int severity;
		if (warning) {
			severity = 5;
		} else {
			severity = 3;
		}
    	JspCompilationResult result = new JspCompilationResult(severity, file, message, mappedLineNo);

    	errors.add(result);

	}

    private String translateErrorMessage(BufferedReader in, String message) throws IOException {

		if (message.equals(PARSE_CANNOT_RESOLVE)) {
			String messageLine = in.readLine();
			if (messageLine != null && messageLine.indexOf(PARSE_SYMBOL) != -1) {
				int colonPos = messageLine.indexOf(':');
				if (colonPos != -1) {
					String possiblePrefix = messageLine.substring(colonPos+1).trim();
					if (possiblePrefix.startsWith(PARSE_CLASS)) {
						String className = possiblePrefix.substring(PARSE_CLASS.length()).trim();
						message = ResourceHandler.getString("CompileJspOp._cannot_be_resolved_or_is_not_a_type_3", //$NON-NLS-1$
								new Object[] {className});
						getMsgBlock(in);
					} else if (possiblePrefix.startsWith(PARSE_METHOD)) {
						String method = removeWhitespace(possiblePrefix.substring(PARSE_METHOD.length()));
						messageLine = in.readLine();
						if (messageLine != null && messageLine.indexOf(PARSE_LOCATION) != -1) {
							colonPos = messageLine.indexOf(':');
							if (colonPos != -1) {
								possiblePrefix = messageLine.substring(colonPos+1).trim();
								String location;
								if (possiblePrefix.startsWith(PARSE_CLASS)) {
									location = possiblePrefix.substring(PARSE_CLASS.length()).trim();
									message = ResourceHandler.getString("CompileJspOp.The_method__4", //$NON-NLS-1$
											new Object[] {method, location});
								} else if (possiblePrefix.startsWith(PARSE_INTERFACE)) {
									location = possiblePrefix.substring(PARSE_INTERFACE.length()).trim();
									message = ResourceHandler.getString("CompileJspOp.The_method__4", //$NON-NLS-1$
											new Object[] {method, location});
								}
							}
						}
						getMsgBlock(in);
					} else if (possiblePrefix.startsWith(PARSE_VARIABLE)) {
						String variable = possiblePrefix.substring(PARSE_VARIABLE.length()).trim();
						message = ResourceHandler.getString("CompileJspOp._cannot_be_resolved_6", //$NON-NLS-1$
								new Object[] {variable});
						getMsgBlock(in);
					} else {
						message += "; " + messageLine; //$NON-NLS-1$
						message += getMsgBlock(in);
					}
				}
			}
		} else if (message.startsWith(PARSE_WARNING)) {
			message = message.substring(PARSE_WARNING.length()).trim();
			warning = true;
		} else {
			// We don't know that we have, but we'll add it onto the message we already have
			message += getMsgBlock(in);
		}
		return message;
   }
    
	/**
	 * Reads a block of text from the BufferedReader.  The block of text that is
	 * ended by a line containing nothing but a single ^ is returned.
	 * 
	 * @param in The reader to read the block of text from.
	 * 
	 * @return
	 * 		The message block.
	 */
	private String getMsgBlock(BufferedReader in) {
		StringBuffer returnValue = new StringBuffer();
		String line;
		String deferredLine = null;		
		try {
			// Each line is appended only once the next line is read, so the line just before "^"
			// (the echoed source) is dropped. For the lines "foo", "x = y;", "^", the result is ";
			// foo".
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.equals("^")) { //$NON-NLS-1$
					return returnValue.toString();
				} else {
					if (deferredLine != null) {
						returnValue.append("; ").append(deferredLine); //$NON-NLS-1$
					}
					deferredLine = line;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Without a caret line, the last line is appended after " ;" and the reader is left at its
		// end.
		if (deferredLine != null) {
			returnValue.append(" ;").append(deferredLine); //$NON-NLS-1$
		}
		
		return returnValue.toString();
	}
    	
    public ArrayList getResult() {
    	return errors;
    }

	public void clearResult() {
	}

	public Integer[] mapJava2JspLineNumber(Integer[] javaToJspLineMap, int javaLineNo, int jspLineNo) {
		// allocate a map if one does not exist
		if (javaToJspLineMap == null) {
			javaToJspLineMap = new Integer[100];
		}
		// grows the java to jsp line number map 
		while (javaLineNo >= javaToJspLineMap.length) {
			Integer[] newMap = new Integer[javaToJspLineMap.length + 100];
			System.arraycopy(javaToJspLineMap, 0, newMap, 0, javaToJspLineMap.length);
			javaToJspLineMap = newMap;	
		}
		javaToJspLineMap[javaLineNo] = new Integer(jspLineNo);

		return javaToJspLineMap;	
	}	

	// stores the name and line of the included file
	// calls to getJavaLineNumberToFile will map a java line to this information for the error message
	public void mapJavaLineNumberToFile(String jspPath, int javaLineNo, String fileName) {
		if (lineToFileMap == null) {
			lineToFileMap = new Hashtable();
		}
		// Each JSP path has its own map from Java line to an "included file and line" message.
		HashMap linesInFile = (HashMap) lineToFileMap.get(jspPath);
		if (linesInFile == null) {
			linesInFile = new HashMap(); 
		}
		linesInFile.put(new Integer(javaLineNo), fileName);
		lineToFileMap.put(jspPath, linesInFile);
	}  

	public int getJava2JspLineMap(Integer[] javaToJspLineMap, int javaLineNo) {
		// A return of 0 means no mapping, whether the map is missing, the line is out of range or
		// the slot is empty.
		if (javaToJspLineMap == null ||    
		javaLineNo < 0  || 
		javaLineNo >= javaToJspLineMap.length) {
			return 0;
		}

		Integer jspLineNo = javaToJspLineMap[javaLineNo];
		return (jspLineNo == null) ?    
				0 :  // (0) No mapping found for java file
					jspLineNo.intValue();
	}

	// mapping of java line number to the name and line of the included file
	public String getJavaLineNumberToFile(String jspPath, int javaLineNo) {
		// This returns null when nothing has been recorded, "" when jspPath has no entries, and
		// null when the path is known but the line is not.
		if (lineToFileMap == null) {
			return null;
		}

		HashMap linesInFile = (HashMap) lineToFileMap.get(jspPath);
		if (linesInFile != null) {
			return (String) linesInFile.get(new Integer(javaLineNo));
		}

		return "";
	}

	/**
	 * Set by translateErrorMessage and read after it by collectJavaCompilationErrors. It is reset
	 * for each compilation error.
	 */
	private boolean warning = false;//This will indicate that last parsed error is just warning and not an error
	// mapping of the java line number java to jsp
	private HashMap j2jLineMaps = new HashMap(10);
	protected Hashtable lineToFileMap = null;

	/**
	 * Maps a line of the generated Java file to the JSP line, building and
	 * caching the line map of the Java file on first use.
	 * @param javaPath java file path
	 * @param jspPath jsp file path, the key of the cached map
	 * @param javaDebugLineNo line number in the java file
	 * @return the mapped jsp line number, 0 if none is known
	 */
	protected int updateLineMap(String javaPath, String jspPath, int javaDebugLineNo){
		// A cached map is returned even if the Java file has changed since it was built.
		Integer[] j2jLineMap = (Integer[])j2jLineMaps.get(jspPath);

		if (j2jLineMap != null) {
			return getJava2JspLineMap(j2jLineMap, javaDebugLineNo );

		} else {

			//Construct the mapping table 
			BufferedReader in = null;
			boolean insideBeginEnd = false;//flag to indicate whether we are inside a jsv begin-end tag
			int javaLineNo = 0;
			int jspLineNo = -1;
			String currentLine;
			int fromLineNo = -1;
			int toLineNo = -1;
			try {
				File javaFile = new File(javaPath);
				if (!javaFile.exists()) {
					// This return happens before the put, so no map is cached and a later call for
					// the same JSP tries the file again.
					return 0;
				}
				in = new BufferedReader(new FileReader(javaFile));
				String fileName = null;
				while ((currentLine = in.readLine()) != null){
					javaLineNo++;
					if (insideBeginEnd) {
						//within the begin .. end tag, save the 
						//information of java to Jsp line mapping
						int endLine = currentLine.indexOf(EndMark);
						if (endLine >= 0){
							insideBeginEnd = false; //Out of scope
							j2jLineMap = mapJava2JspLineNumber(j2jLineMap, javaLineNo, 0);
						}

						int mappedLineNo;
						// Each generated line maps to the smaller of the running from line and the
						// end line. For from=(3,..) to=(5,..), fromLineNo starts at 4 and toLineNo
						// is 6, so successive Java lines map to 4, 5, 6, 6, and so on.
						if (fromLineNo > toLineNo) {
							mappedLineNo = toLineNo;
						} else {
							mappedLineNo = fromLineNo;
						}
						j2jLineMap = mapJava2JspLineNumber(j2jLineMap, javaLineNo, mappedLineNo);
						if (fromLineNo == -1) {
							// The included file's entry is keyed one Java line ahead, so the entry
							// for the next line is written while on this one. The begin marker
							// does the same for the first line of the block.
							jspLineNo++;
							//Line of an included file: record its file name and line
							mapJavaLineNumberToFile(jspPath, javaLineNo + 1, ResourceHandler.getString("Included_file_and_line_number", new Object[]{fileName, new Integer(jspLineNo)}));//$NON-NLS-1$ 
						} else {
							fromLineNo++;
						}
						continue; //Nothing else to do in this loop
					} else {
						//Find begin tag, put the mapping to map
						int beginLine = currentLine.indexOf(StartMark);
						if (beginLine >= 0){
							//We found new begin tag
							insideBeginEnd = true;
							// One is added to the marker's line numbers, the same shift lineNo++
							// applies to translator error lines.
							int base = currentLine.indexOf(LineMark) + LineMark.length();
							String fLineNo;
							try {
							    fLineNo = currentLine.substring(base);
							    fLineNo = fLineNo.substring(0, fLineNo.indexOf(","));//$NON-NLS-1$
							    fromLineNo = Integer.parseInt(fLineNo) + 1;
							    try {
								int fileBase = currentLine.indexOf(LineMark);
								// The marker looks like `// begin
								// [file="/a.jsp";from=(3,4);to=(5,6)]`. Skipping one character
								// after StartMark drops the opening quote, and stopping two before
								// "from=(" drops the closing quote and the separator, giving
								// /a.jsp.
								fileName = currentLine.substring(beginLine+StartMark.length()+1, fileBase-2);

									// A file name that jspPath does not end with belongs to an
									// included file. fromLineNo -1 switches the following lines
									// into include mode, where they map to -1 and jspLineNo counts
									// the included file's lines.
									if (fileName != null && !fileName.equals("") && !jspPath.endsWith(fileName)) { //$NON-NLS-1$
										mapJavaLineNumberToFile(jspPath, javaLineNo+1, ResourceHandler.getString("Included_file_and_line_number", new Object[]{fileName, new Integer(fromLineNo)}));//$NON-NLS-1$ 
										jspLineNo = fromLineNo;
										fromLineNo = -1;
									}
							    } catch (Exception e) {
							    	fromLineNo = Integer.parseInt(fLineNo) + 1;
							    }
							} catch (Exception e) {
							    // If the from line cannot be parsed, the block maps from 0 upward,
							    // and 0 reads as no mapping for its first line.
							    fromLineNo = 0;
							}					

							base = currentLine.indexOf(LineTo) + LineTo.length();
							try {
							    fLineNo = currentLine.substring(base);
							    fLineNo = fLineNo.substring(0, fLineNo.indexOf(","));//$NON-NLS-1$ 
							    toLineNo = Integer.parseInt(fLineNo) + 1;
							} catch (Exception e) {
							    // With no readable end line, toLineNo is Integer.MAX_VALUE, so the
							    // running from line always wins.
							    toLineNo = Integer.MAX_VALUE;
							}
							//Set inner map to known value
							j2jLineMap = mapJava2JspLineNumber(j2jLineMap, javaLineNo, 0);												
							continue; // Nothing else to do in this loop
						} else {
							//check debug line:
							 beginLine = currentLine.indexOf(StartMarkDebug);
							if (beginLine != -1){
								//We found new begin tag
								insideBeginEnd = true;
								//from line
								int metQuotation = currentLine.indexOf('\"');
								try {
						    		String line =  currentLine.substring(metQuotation);
									int spacePosition = line.indexOf(' ');
									//get the file name
									fileName = line.substring(1, spacePosition - 1);
									//get from line
									String lineSt = line.substring(spacePosition + 1, line.indexOf(',', spacePosition));
									fromLineNo = Integer.parseInt(lineSt);
							    try {
									if (fileName != null && !fileName.equals("") && !jspPath.endsWith(fileName)) { //$NON-NLS-1$
										mapJavaLineNumberToFile(jspPath, javaLineNo+1, ResourceHandler.getString("Included_file_and_line_number", new Object[]{fileName, new Integer(fromLineNo)}));//$NON-NLS-1$ 
										jspLineNo = fromLineNo;
										fromLineNo = -1;
									}
							    } catch (Exception e) {
							    	fromLineNo = Integer.parseInt(lineSt) + 1;
							    }
								} catch (Exception e) {
								    fromLineNo = 0;
								}					
								
							    try {
						    		//to line
						    		String line = currentLine.substring(metQuotation);
									// The end line follows the second space after the opening
									// quote.
									int spacePosition = line.indexOf(' ', line.indexOf(' ') + 1);
							    		toLineNo = Integer.parseInt(line.substring(spacePosition + 1, line.indexOf(',', spacePosition + 1)));
							    } catch (Exception e) {
							    	toLineNo = Integer.MAX_VALUE;
							    }
								//Set inner map to known value
								j2jLineMap = mapJava2JspLineNumber(j2jLineMap, javaLineNo, 0);												
								continue;
								
							}
						}
					}	
					
				}
			} catch (Exception e) {
				JspValidationCorePlugin.getJspValidationCorePlugin().getMsgLogger()
						.write(
								ResourceHandler.getString("3concat_EXC_",//$NON-NLS-1$ 
										(new Object[] {e})));
			} finally {
				try {in.close();} catch (Exception e) {}
			}

			// Add the map to the cache and return the mapped line
			j2jLineMaps.put(jspPath, j2jLineMap);
			return getJava2JspLineMap(j2jLineMap, javaDebugLineNo);
		}
	}
	
	// decodes _hex_ sequences of a mangled name; the first character is skipped
	protected String unmangle500(String name){
	    StringBuffer buf = new StringBuffer();
	    for(int i=1;i<name.length();i++) {
		char ch = name.charAt(i);
		if( ch == '_') {
		    int base = name.indexOf('_',i+1);
		    if( base == -1) buf.append(ch); // no closing '_', keep it as is
		    else {
		        char value;
			try {
			    // For "_a_2e_b", the leading character is skipped, "a" is kept, "_2e_" becomes
			    // '.', and "b" is kept, giving "a.b". When the text between underscores is not
			    // hex, the '_' is kept and scanning continues right after it.
			    value = (char)Integer.decode("0x"+name.substring(i+1,base)).intValue();
			    i = base;
			} catch(NumberFormatException e) { value = ch; }
			buf.append(value);
		    } // if
		} else buf.append(ch);
	    } // for
	    return buf.toString();
	}

}
