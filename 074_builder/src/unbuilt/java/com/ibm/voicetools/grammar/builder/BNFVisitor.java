/*
 * Builds and checks speech grammar files in an Eclipse workspace. The two visit methods pick files
 * by extension and hand each one to process, which sends it to a routine for its format. JSGF,
 * ABNF and GRXML files are compiled by GrammarCompiler into the Windows target directory, and BNF
 * files by BNFCompiler. For VXML files, each inline grammar is written to a temp directory, syntax
 * checked, then SISR validated. Every result becomes an IMarker on the resource through the
 * addToTaskLists overloads, and several of them clear markers of the current type first. When the
 * AIX_BUILD preference is on, compiled output is also converted by an external vvconv tool into
 * the AIX target directory.
 */
package com.ibm.voicetools.grammar.builder;

import com.ibm.speech.grammar.CompilerServiceException;
import com.ibm.speech.grammar.CompilerServiceGrammarException;
import com.ibm.voicetools.grammar.ConvertABNFToBNF;
import com.ibm.voicetools.grammar.IGrammarDocument;
import com.ibm.voicetools.grammar.abnf.srceditor.ABNFSEFPlugin;
import com.ibm.voicetools.grammar.converter.GramSyntax;
import com.ibm.voicetools.grammar.converter.SyntaxException;
import com.ibm.voicetools.grammar.srgxml.SRGXMLEditorPlugin;
import com.ibm.voicetools.grammar.util.BNFCompiler;
import com.ibm.voicetools.grammar.util.BNFCompilerPlugin;
import com.ibm.voicetools.grammar.util.BNFError;
import com.ibm.voicetools.grammar.util.BNFWarning;
import com.ibm.voicetools.grammar.util.GrammarCompiler;
import com.ibm.voicetools.grammar.util.GrammarWarning;
import com.ibm.voicetools.grammar.util.JSGFWarning;
import com.ibm.voicetools.grammar.util.SRGXMLRuleFinder;
import com.ibm.voicetools.grammar.util.SyntaxError;
import com.ibm.voicetools.grammar.validator.InlineGramExtractor;
import com.ibm.voicetools.grammar.validator.sisr.ABNFExtractor;
import com.ibm.voicetools.grammar.validator.sisr.GRXMLExtractor;
import com.ibm.voicetools.grammar.validator.sisr.SIValidationException;
import com.ibm.voicetools.grammar.validator.sisr.SIValidator;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkit;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Implements both visitor interfaces, so one object serves full builds through visit(IResource)
 * and incremental builds through visit(IResourceDelta). The editor table built on the first
 * full-build visit is reused for the rest of this instance's life.
 */
public class BNFVisitor implements IResourceDeltaVisitor, IResourceVisitor {
	/**
	 * Marker type given to every marker this class creates and the type cleared by cleanTaskLists;
	 * processVXML resets it to defaultType before validating.
	 */
	private String type = "com.ibm.voicetools.grammar.builder.grammarmarker";
	/**
	 * Marker type passed to taskListEmpty in processVXML, so inline validation runs only when no
	 * error-severity marker is found under it or under the fallback types.
	 */
	private String grxmltype = "com.ibm.etools.validation.problemmarker";
	private String defaultType = "com.ibm.voicetools.grammar.builder.grammarmarker";
	private IProgressMonitor monitor;
	private Hashtable fileEditorTable = null;
	/**
	 * Locales matched case-insensitively against the toolkit locale in isDBLang.
	 */
	private String dbLocales[] = {"JA_JP" ,"Zh_CN"};
	private String grammarType;
	private final String TYPE_SRGXML = "srgxmltype";
	private final String ERROR = "error";
	private final String WARNING = "warning";
	private String encoding;
	private int encodingLineNum = -1;
	
	/**
	 * Defaults to true and stays true if the plugin or its preference store is unavailable. It
	 * decides whether AIX directories are cleaned and AIX output is produced.
	 */
	private boolean buildAIX = true;

	/**
	 * Only the AIX_BUILD preference is read here, once per visitor. The monitor is kept for
	 * subtask text in process and for the cancellation checks in both visit methods.
	 */
	public BNFVisitor(IProgressMonitor monitor, boolean type) {
		super();
		if (VoiceToolkitPlugin.getDefault() != null) {
			IPreferenceStore store = VoiceToolkitPlugin.getDefault().getPreferenceStore();
			if (store != null){
				buildAIX = store.getBoolean("AIX_BUILD");
			}
		}
		this.monitor = monitor;
	}
	/**
	 * Walks every workbench window, page and editor reference without restoring editors
	 * (getEditor(false)). It returns the live document of the first editor whose file input equals
	 * the resource, or null when none is open or any exception is thrown along the way.
	 */
	private IDocument getDocument(IFile resource)
	{
		try
		{
			IWorkbenchWindow [] w_windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			for (int i=0;i<w_windows.length;i++)
			{
				IWorkbenchPage[] pages = w_windows[i].getPages();
				for (int j=0;j<pages.length;j++) 
				{
					IEditorReference [] editor_references = pages[j].getEditorReferences();	     	
					for (int k=0;k<editor_references.length;k++) 
					{
						IEditorPart part = editor_references[k].getEditor(false);
						if (part == null) continue;
						IEditorInput editor_input = part.getEditorInput();    
						if (editor_input instanceof IFileEditorInput) 
						{
							IFile file = ((IFileEditorInput)editor_input).getFile();
							// The matching editor part is cast to IGrammarDocument. If the cast
							// fails, the exception goes to the catch below and null is returned.
							if (file.equals(resource)) 
								return ((IGrammarDocument)part).getDocument();	
				 		}

					}
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * looks for text.  return line of text found
	 * if not found return -1.
	 */
	private int searchText(IResource resource, String text,  boolean forward, boolean caseSensitive)
	{
		if (text == null) return -1;
		IDocument doc = getDocument((IFile) resource);
		if (doc == null) return 1;
		int offset = 0;
		int result = -1;
		if (!forward)
		{
			offset = doc.getLength() - 1;
		}
		try 
		{
			result = doc.search(offset,text,forward,caseSensitive,false);//last value is wholeword=false
			if (result == -1) return (-1);
			
			int line =  doc.getLineOfOffset(result);
			return (line + 1);//add 1 cause lines are 0 indexed
		}
		catch (BadLocationException e)
		{
			Log.log(this, e);
		}
		return -1;
		
	}
	
	/**
	 * Takes the text from the first '<' through the first '>', brackets included. Example: "Rule
	 * <city> is not defined" gives "<city>". Returns null if either bracket is missing.
	 */
	private String getRule(String errorMessage)
	{
		int rulePosition = errorMessage.indexOf('<');
		int endRulePosition = errorMessage.indexOf('>');
		
		if (rulePosition != -1 && endRulePosition != -1) return errorMessage.substring(rulePosition, endRulePosition + 1);
		else
		 return null;
	}
	
	/**
	 * Only grxml and grx files are handled; the angle brackets are stripped, and '#' is added for
	 * a rule reference. Example: "<city>" becomes "city", or "#city" when ruleRef is true. Any
	 * other extension gives null, which makes the GRXML searchRule return -1.
	 */
	private String alterRule(IResource resource, String rule, boolean ruleRef)
	{
		if (resource.getFileExtension().equals("grxml") || resource.getFileExtension().equals("grx"))
		{
			String outRule = rule.substring(rule.indexOf("<") +1, rule.indexOf(">"));
			if (ruleRef) outRule = "#"+ outRule;
			return outRule;
		}
		else return null;
	}
	
	/**
	 * Reads the saved file from disk through its workspace location, not the editor buffer, and
	 * lets SRGXMLRuleFinder find either the rule definition or a reference to it. Returns the
	 * finder's line, or -1 when nothing is found, the extension is not GRXML, or reading fails.
	 */
	private int searchRule(IResource resource, String rule, boolean ruleRef)
	{
		String alteredRule = alterRule(resource, rule, ruleRef);
		if (alteredRule == null) return -1;
		try
		{
			InputStreamReader inputReader = new FileReader(new File(resource.getLocation().toString()));
		
			SRGXMLRuleFinder grxmlFinder = new SRGXMLRuleFinder(inputReader);
			if (!ruleRef) grxmlFinder.findRule(alteredRule);
			else grxmlFinder.findRuleRef(alteredRule);
			if (grxmlFinder.foundIt())
			{
				inputReader.close();
				int line = grxmlFinder.getLine();
				return line;
			}
			else
			{
				inputReader.close();
				return -1;
			}
		}
		catch (IOException e)
		{
			Log.log(this,e);
			return -1;
		}
		
	}
	/**
	 * Searches the open editor's buffer for the rule text and accepts a match if an '=' appears
	 * anywhere after it, up to the end of the document. It returns 1 when no editor holds the file
	 * and -1 when no match qualifies. Returned lines are 1-based.
	 */
	private int searchRule(IResource resource, String rule, boolean forward, boolean caseSensitive)
	{
		if (rule == null) return -1;
		IDocument doc = getDocument((IFile) resource);
		if (doc == null) return 1;
		int startSearch = 0;
		boolean ruleSyntaxFound = false;
		if (!forward)
		{
			startSearch = doc.getLength() - 1;
		}
		try
		{
			// The loop ends once a search returns -1 or the offset runs past the end of the
			// document.
			while (startSearch != -1 && startSearch < doc.getLength())
			{
				startSearch = doc.search(startSearch,rule,forward,caseSensitive,false);
				if (startSearch != -1)
				{
					for (int i = startSearch + rule.length(); i < doc.getLength(); i++)
					{
						char currentChar = doc.getChar(i);
						if (!Character.isWhitespace(currentChar) && currentChar == '=') 
						{	
							ruleSyntaxFound = true;
							break;
						}
					}
					if (ruleSyntaxFound == true)
					{
					
						return doc.getLineOfOffset(startSearch) + 1;
					}
					// Step one character past the rejected match, in the search direction, so the
					// next search does not find the same occurrence again.
					startSearch = forward ? startSearch + 1 : startSearch - 1;
	
				}
			}
		}
		catch (BadLocationException e)
		{
			Log.log(this, e);
		}
		return -1;
	}
	
	/**
		 * Simple map for tasks
		 */
	private void addToTaskLists(IResource resource, BNFCompiler compileGrammar, JSGFWarning[] allWarnings)
	{
		trace("In: addToTaskLists(IResource resource, SIValidationException error)");
		try
		{
			// Clean out the task list
			VoiceToolkit.cleanTaskLists(resource, type);
			
			// Lets add the JSGF warnings first, if any
			if ( allWarnings != null && allWarnings.length > 0)
			{
				for (int i = 0; i < allWarnings.length; i++)
				{
					IMarker marker = resource.createMarker(type);
				
					HashMap map = new HashMap();
			 
					// WARNING
					map.put(IMarker.SEVERITY, new Integer(1));
						
					// Message
					map.put(IMarker.MESSAGE, allWarnings[i].message);
				
					// Line number
					map.put(IMarker.LINE_NUMBER, new Integer(allWarnings[i].line));
			
					map.put(IMarker.LOCATION, new String(""));
		
					//Set the Marker
					marker.setAttributes(map);
				}  
			}
			
			if ( compileGrammar.getResult()>0)
			{
				if ( compileGrammar.getResult() == 1000)
				{
					// We have a BNFError
					BNFError err[] = compileGrammar.getErrors();

					for (int i = 0; i < err.length; i++)
					{
						// A message containing the syntax-error text is replaced by the redefined
						// text, and its line is set to -1.
						if (err[i].message.indexOf(BNFBuilder.getResourceString("error.syntax_error")) != -1)
						{
							err[i].message = BNFBuilder.getResourceString("error.syntax_error_redef");
							err[i].line = -1;
									 
						}
						// For a multiply defined rule, GRXML files are searched with
						// SRGXMLRuleFinder. Other formats are searched backward and
						// case-sensitively in the editor, which finds the last definition in the
						// buffer.
						if (err[i].message.indexOf(BNFBuilder.getResourceString("error.multiply_defined")) != -1)
						{
							String rule = getRule(err[i].message);
							int line = -1;
							
							//Find the position of the rule that is multiply defined
							if ( resource.getFileExtension().equals("grxml") || resource.getFileExtension().equals("grx"))
								line = searchRule(resource,rule,false);
							else
								line = searchRule(resource,rule,false, true);
							if (line != -1) err[i].line = line; //if the line is not -1 then set the new position otherwise its fine.
						}
						// For an undefined rule, GRXML files look for the first rule reference.
						// Other formats take the first plain text match, without the '=' check
						// used for definitions.
						if (err[i].message.indexOf(BNFBuilder.getResourceString("error.not_defined")) != -1)
						{
							int line = -1;
							String rule = getRule(err[i].message);
							if ( resource.getFileExtension().equals("grxml") || resource.getFileExtension().equals("grx"))
								line = searchRule(resource,rule,true);
							else
								line = searchText(resource,rule,true,true);
							System.out.println("Line is : " + line);
							if (line != -1) err[i].line = line; //if the line is not -1 then set the new position otherwise its fine.
						}
							 
							 
					}
					// The errors are turned into markers only after the loop above has finished
					// rewriting messages and lines.
					for (int i = 0; i < err.length; i++)
					{
						IMarker marker = resource.createMarker(type);
				
						HashMap map = new HashMap();
						 
						// Error
						map.put(IMarker.SEVERITY, new Integer(2));
						
						// Message
						map.put(IMarker.MESSAGE, err[i].message);
				    
						// Line number
						map.put(IMarker.LINE_NUMBER, new Integer(err[i].line));
		    	
						map.put(IMarker.LOCATION, new String(""));
		
						//Set the Marker
						marker.setAttributes(map);
				
					}  
				}
				else
				{
					// We have a warning
					BNFWarning bnfWarnings[] = compileGrammar.getWarnings();
					// Warnings that are kept are gathered here. A defined-but-unused rule gets the
					// line of its first definition, found by a forward search. A warning that
					// contains the "empty rule" resource text is dropped whenever a JSGF warning
					// array was supplied, even an empty one.
					Vector outVector = new Vector();
					for (int i = 0; i < bnfWarnings.length; i++)
					{
						int line = -1;
						boolean addToList = true;
						if (bnfWarnings[i].message.indexOf(BNFBuilder.getResourceString("warning.defined_not_used")) != -1)
						{
							String rule = getRule(bnfWarnings[i].message);
							line = -1;
							if ( resource.getFileExtension().equals("grxml") || resource.getFileExtension().equals("grx"))
								line = searchRule(resource,rule,false);
							else
								line = searchRule(resource,rule,true, true);
				
							if (line != -1) bnfWarnings[i].line = line;
				
						}
						if ( allWarnings != null &&  bnfWarnings[i].message.indexOf(BNFBuilder.getResourceString("empty rule")) != -1)
						{
							addToList = false;
						}
						if (addToList) outVector.add(bnfWarnings[i]);

					}
					
					// Copies the kept warnings into a typed array so each one can be read as a
					// BNFWarning.
					BNFWarning[] outWarning = new BNFWarning[outVector.size()];
					outVector.toArray(outWarning);
					for (int i = 0; i < outWarning.length; i++)
					{
						IMarker marker = resource.createMarker(type);
											
						HashMap map = new HashMap();
						 
						// WARNING
						map.put(IMarker.SEVERITY, new Integer(1));
						
						// Message
						map.put(IMarker.MESSAGE, outWarning[i].message);
					
						// Line number
						map.put(IMarker.LINE_NUMBER, new Integer(outWarning[i].line));
		
						map.put(IMarker.LOCATION, new String(""));
 
						//Set the Marker
						marker.setAttributes(map);
					}  // end for
				}  //End If else

			} //end if 
		}	// end try
		catch (CoreException e)
		{
			Log.log(this, e);
		}
		catch (Exception e2)
		{ 
			Log.log(this, e2);
		}
		
	}
	
	/**
		 * Simple map for tasks
		 */
	private void addToTaskLists(IResource resource, SyntaxError s)
	{
		try
		{

			trace("In: addToTaskLists(IResource resource, SyntaxError s)");
			
			// Clean out the task list
			VoiceToolkit.cleanTaskLists(resource, type);
				
		 
			if (s != null)
			{
				IMarker marker = resource.createMarker(type);
				if (marker.exists())
				{
				}
				
				HashMap map = new HashMap();
		 
				// Error
				if ( s.errType == 'w')
					map.put(IMarker.SEVERITY, new Integer(1));
				else
					map.put(IMarker.SEVERITY, new Integer(2));
		 
				// Message
				map.put(IMarker.MESSAGE, s.getMessage());
				
				
				
				// Line number
				 map.put(IMarker.LINE_NUMBER, new Integer(s.getLine()));
		    	
				map.put(IMarker.LOCATION, new String(""));
		
				//Set the Marker
				marker.setAttributes(map);
			}
				 
		 
		}
		catch (CoreException e)
		{
			Log.log(this, e);
		}
		catch (Exception e2)
		{
			Log.log(this, e2);
		}

	}
	
	/**
	 * Simple map for tasks 
	 */
	private void addToTaskLists(IResource resource, SIValidationException error)
	{
		try
		{
			System.out.println("Adding Error Marker to Task List");
			trace("In addToTaskLists(IResource resource, SIValidationException error)");
			
			if (error.equals(null))
			{
				
			}
			else
			{
		 
		    
				while (error.hasMore())
				{
				
					IMarker marker = resource.createMarker(type);
					if (marker.exists())
					{
					}

					HashMap map = new HashMap();
				
					// Error
					map.put(IMarker.SEVERITY, new Integer(2));
				 
					int line = error.getLine();
					String message = error.getMessage();
		    		
					trace("##$$$addToTaskLists - Error Message and line info: ");
					System.out.println("The error line is: " + line);
					System.out.println("The error message is: " + message);
					// Message
					map.put(IMarker.MESSAGE, message);
				 
					// Line number
				 	map.put(IMarker.LINE_NUMBER, new Integer(line));
					
					map.put(IMarker.LOCATION, new String(""));

					//Set the Marker
					marker.setAttributes(map);
				}
			} 

		}
		catch (CoreException e)
		{
			Log.log(this, e);
		}
		catch (Exception e2)
		{
			Log.log(this, e2);
		}
		
	}

	private void addToTaskLists(IResource resource, String error)
	{
		try
		{
			System.out.println("Adding Error Marker to Task List");
			trace("In: addToTaskLists(IResource resource, String error)");
			VoiceToolkit.cleanTaskLists(resource, type);
			
			if (error.equals(null))
			{
				
			}
			else
			{
		 
				IMarker marker = resource.createMarker(type);
				if (marker.exists())
				{
				}

				HashMap map = new HashMap();

				// Error
				map.put(IMarker.SEVERITY, new Integer(2));

				int line = getLineNumber(error);
				String message = getMessage(error);
		    
		    		
				System.out.println("The error line is: " + line);
				System.out.println("The error message is: " + message);
				// Message
				map.put(IMarker.MESSAGE, message);
				 
				// Line number
			 	map.put(IMarker.LINE_NUMBER, new Integer(line));
				
				map.put(IMarker.LOCATION, new String(""));

				//Set the Marker
				marker.setAttributes(map);
				
			} 

		}
		catch (CoreException e)
		{
			Log.log(this, e);
		}
		catch (Exception e2)
		{
			Log.log(this, e2);
		}
		
	}
	/**
	 * Parses the trimmed text after "in line:" as the line number. It gives -1 when the phrase is
	 * missing or starts the string (indexOf must be above 0). A tail that is not a number throws
	 * NumberFormatException; callers catch it and log it, so no marker is added.
	 */
	private int getLineNumber(String errorLine)
	{
		String GetLine ="-1";
		//Get the line number
				if ( errorLine.indexOf("in line:") > 0)
				{
					GetLine = errorLine.substring(errorLine.indexOf("in line:") + "in line:".length()); //get description after the ":"
				       		
				}
		return Integer.valueOf(GetLine.trim()).intValue(); 
	}
	/**
	 * Keeps the text before "in line:". If the phrase is absent or at index 0, the whole string is
	 * returned.
	 */
	private String getMessage(String errorMsg)
	{
		String message = errorMsg;
		if (errorMsg.indexOf("in line:") > 0)
		{
			message = errorMsg.substring(0,errorMsg.indexOf("in line:"));
		}
		
		return  message;
	}
	
	/**
	 * Adds a marker without clearing existing ones. The parameter named type only picks the
	 * severity: exactly "warning" gives 1, and anything else, such as "Error", gives 2. The
	 * marker's own type always comes from the field this.type. A null message adds nothing.
	 */
	private void addToTaskLists(IResource resource, String error, int line, String type)
	{
		try
		{
			trace("addToTaskLists(IResource resource, String message, int line, String errType)");
			trace("Error message is: " + error);
			trace("Line is: " + line);
			if (error != null){
				String message = error;
				
			 	trace("Compile type = " + this.type);
				
				// this.type is named explicitly because the parameter type hides the field here.
				IMarker marker = resource.createMarker(this.type);
				if (marker.exists())
				{
				}

				HashMap map = new HashMap();
				
				// Error
				if ( type.equals(WARNING))
					map.put(IMarker.SEVERITY, new Integer(1));
				else map.put(IMarker.SEVERITY, new Integer(2));
				 
				map.put(IMarker.MESSAGE, message);
				 
				// Line number
			 	map.put(IMarker.LINE_NUMBER, new Integer(line));
				
				map.put(IMarker.LOCATION, new String(""));

				//Set the Marker
				marker.setAttributes(map);
				
			} 

		}
		catch (CoreException e)
		{
			Log.log(this, e);
		}
		catch (Exception e2)
		{
			Log.log(this, e2);
		}

		
	}
	
	/**
	 * Maps each IFile open in an editor to a two-element Vector holding the editor part at index 0
	 * and its page at index 1. Only the first editor found for a file is kept, and editors that
	 * are not restored are skipped. visit(IResource) uses the table to save dirty editors before a
	 * build.
	 */
	private void buildTable()
	{
		fileEditorTable = new Hashtable();
		IWorkbenchWindow [] w_windows = PlatformUI.getWorkbench().getWorkbenchWindows();
	    for (int i=0;i<w_windows.length;i++) 
	    {
	           IWorkbenchPage[] pages = w_windows[i].getPages();
	           for (int j=0;j<pages.length;j++) 
		   {
		    	  IEditorReference [] editor_references = pages[j].getEditorReferences();	     	
		     	  for (int k=0;k<editor_references.length;k++) 
		        	{
		        	       IEditorPart part = editor_references[k].getEditor(false);
		        	       if (part == null) continue;
		        	       IEditorInput editor_input = part.getEditorInput();
		        	       if (editor_input instanceof IFileEditorInput) 
		        	       {
		        		   Vector windowPage = (Vector) fileEditorTable.get(((IFileEditorInput)editor_input).getFile());  
					   if (windowPage == null)
					  {
					   	windowPage = new Vector(2);
					   	windowPage.add(0, part);
					   	windowPage.add(1, pages[j]);
					   	fileEditorTable.put(((IFileEditorInput)editor_input).getFile(), windowPage);
					   }
		        	       }
		        	}
		    }
	     }
	}	
	
	/*
	 * Delete all files from target dir
	 */
	private void cleanTargetDir(IResource resource)
	{
		File dir = new File(getWinTargetDirectory(resource));
		if (dir.exists()) 
		{
			try
			{
				File[] list = dir.listFiles();
				
				for (int i=0; i < list.length; i++)
				{
					list[i].delete();
				}
			}
			catch (Exception e)
			{
				Log.log(this, e);
			}

			
		}
		
	}
	/*
	 * Delete all files from target dir
	 */
	private void cleanAllTargetDirs(IResource resource)
	{
		File dir = new File(getWinTargetDirectory(resource));
		if (dir.exists()) 
		{
			try
			{
				File[] list = dir.listFiles();
			
				for (int i=0; i < list.length; i++)
				{
					list[i].delete();
				}
			}
			catch (Exception e)
			{
				Log.log(this, e);
			}

			
		}
		
		/*
		 * AIX Specific
		 */
		if (buildAIX){
			File dirAIX = new File(getAIXTargetDirectory(resource));
			if (dirAIX.exists() )
			{
				try {
					File[] aixFiles = dirAIX.listFiles();
					for (int j=0; j < aixFiles.length; j++)
					{
						aixFiles[j].delete();

					}
				} catch (Exception e2){
					Log.log(this, e2);
				}
			}	
			
		}
		
	}

	/*
	 * Checks to see if the error list is 
	 * empty for the resource.
	 */
	private boolean taskListEmpty(IResource resource, String type) throws CoreException
	{
		System.out.println("in taskListEmpty");
		IMarker[] list  = resource.findMarkers(type,false,0);	
		Integer sev;
		//need to  check to see if the severity is 2 for errors
		if (list.length == 0)
		{
		 list = resource.findMarkers("com.ibm.etools.validation.projectmarker",false,0);
		 System.out.println("Problem");
		}
		if (list.length == 0) 
		{
			list = resource.findMarkers("org.eclipse.core.resources.problemmarker",false,0);
			System.out.println("Project");
		}
		if(list.length == 0 )
		{
		  list = resource.findMarkers("com.ibm.etools.validation.preferencemarker", false, 0);
		  System.out.println("Text");
		}
		System.out.println("Marker Length is: " + list.length);
		  	
		if (list.length != 0) 
		{
			for(int i = 0; i < list.length; i++)
			{
				sev = (Integer)list[i].getAttribute(IMarker.SEVERITY);
				if (sev.intValue() == 2)
				{
					System.out.println("Marker Severity = " + sev.intValue());
					return false;
				}						
			}
		}
		return true;
	
	}

	
	/*
	 *  Convert back into BNF format
	 */
	private void compileBNF(IResource resource, String sourceName, String outputFile, JSGFWarning[] allWarnings, boolean checkGrammar, boolean grxmlCompile)
	{
		
		System.out.println("In CompileBNF");
		System.out.println("Source Dir = " + sourceName);
		System.out.println("targetDir = " + outputFile);
		BNFCompiler mybnfcompiler = new BNFCompiler();
		mybnfcompiler.compile(sourceName, outputFile, checkGrammar, grxmlCompile);	
		// Adding logging
		Log.log(this,"build:"+sourceName + " ;at "+outputFile);
				
		addToTaskLists(resource, mybnfcompiler, allWarnings);
	 	
	}

	/**
	 * Passing a null file type leaves isCompiledGrammar false, which is the path taken by JSGF
	 * files.
	 */
	private void compileGrammar(IResource resource, String fileName)
	{
		compileGrammar(resource, fileName, null);
	}	
	
	/**
	 * Asks the matching editor plugin whether an ABNF or GRXML resource is a compiled grammar. It
	 * then empties both target directories, creates the Windows one, clears markers and compiles
	 * into it. Only after a successful compile are the resource refreshed and the AIX copy made.
	 * Each exception is turned into a marker: grammar exceptions carry their own line, service
	 * exceptions are parsed for "in line:", and warnings get severity 1.
	 */
	private void compileGrammar(IResource resource, String fileName, String fileType)
	{
		
		try 
		{
		
			boolean isCompiledGrammar = false;
			if (fileType!= null){
				if (fileType.equals("ABNF"))
					isCompiledGrammar = ABNFSEFPlugin.getInstance().isCompiledGrammar(resource);
				else if (fileType.equals("GRXML"))
					isCompiledGrammar = SRGXMLEditorPlugin.getInstance().isCompiledGrammar(resource);
								
			}	
			cleanAllTargetDirs(resource);
			String theSourceDirName = fileName;
			String outputDir = getWinTargetDirectory(resource); 
			
			
			//AIX
			String outputDir2 = null; 
			if (buildAIX){
				outputDir2 = getAIXTargetDirectory(resource); 
			} 
			
			File targetFileDir = new File(outputDir);
			targetFileDir.mkdirs();

			// Compile the grammar	
			System.out.println("####Compiling Grammar");
			
			VoiceToolkit.cleanTaskLists(resource, type);

			GrammarCompiler compile = new GrammarCompiler(isCompiledGrammar);
			
			compile.compile(theSourceDirName, outputDir);
			

			// force the timestamp to be updated
			resource.refreshLocal(3, null);
			
			//AIX
			if (buildAIX){
				switchByteOrder(outputDir, outputDir2);
			} 
			
			
		}
		catch (CompilerServiceGrammarException g)
		{
			System.out.println("Compiler Error A: " + g.getMessage());
			addToTaskLists(resource,g.getMessage(), g.lineNumber, "Error");
		}
		catch (CompilerServiceException fnf)
		{
			System.out.println("Compiler Error B: " + fnf.getMessage());
			addToTaskLists(resource,fnf.getMessage());
		}
		catch (GrammarWarning fnf)
		{
			System.out.println("Warning: " + fnf.getMessage());
			addToTaskLists(resource,fnf.getMessage(), fnf.line, "warning");
		}
		catch (CoreException ce)
		{
			System.out.println("Core Exception: " + ce);
			Log.log(this, ce);
		}
	
	}
	
	
	/**
	 * Compiles one extracted inline grammar into its own directory and moves reported line numbers
	 * back into the VXML file. No markers are cleared here; processVXML clears them once before
	 * its loop.
	 */
	private void syntaxCheckGrammar(String grammarName, IResource resource, int lineOffset, int tagOffset, int gramType )
	{
		
		String theSourceDirName;
		
		try 
		{
		
			theSourceDirName = grammarName;
			// Takes the directory part of the temp file path. Example: "C:\tmp\inline1\g.gram"
			// gives "C:\tmp\inline1".
			String outputDir = theSourceDirName.substring(0, theSourceDirName.lastIndexOf(System.getProperty("file.separator"))); 
			
			// Compile the grammar	
			trace("####Syntax Checking Grammar");
			GrammarCompiler compile = new GrammarCompiler();
			compile.compile(theSourceDirName, outputDir);
			
		}
		catch (CompilerServiceGrammarException g)
		{
			System.out.println("Compiler Error: " + g.getMessage());
			/*if there is a CompilerServiceGrammarException then I need to know if 
			  I'm inside an ABNF or GRXML document.  becuase the linenumbers returned
			  start at 1 I need to add the linenumbers to the line number of the <INCLUDE> or
			  <GRAMMAR> element.
			*/
			int ABNFLineNum = 1;
			if (gramType != ABNFLineNum){
				addToTaskLists(resource, g.getMessage(), g.lineNumber + lineOffset, "Error");
			} else {
				/*
				 * tagOffset will be used to mark the line in the vxml file that errored
				 * if the error is at the first line of the ABNF, i.e. 
				 * <grammar type="application/x-vxml" mode="voice">
				 * #ABNF 1.0 UTF-8; 
				 * 
				 */
				
				if (g.lineNumber > 3 )
				{
					trace("VXMLOffset is: " + lineOffset);
					addToTaskLists(resource, g.getMessage(), g.lineNumber + lineOffset, "Error");
				}
				else
				{ 
					trace("TagOffset is: " + tagOffset);
					addToTaskLists(resource, g.getMessage(), tagOffset, "Error");
				}
			}
		}
		catch (CompilerServiceException fnf)
		{
			System.out.println("Compiler Error: " + fnf.getMessage());
			trace(fnf.getMessage());
			trace(fnf.getMessage());
			addToTaskLists(resource,fnf.getMessage());
		}
		catch (GrammarWarning fnf)
		{
			System.out.println("Compiler Error A: " + fnf.getMessage());
			addToTaskLists(resource,fnf.getMessage(), fnf.line, "warning");
		}
	
	}
	
	/**
	 * Deletes any existing AIX output and creates its parent directory. It then runs vvconv.exe
	 * from the engine plugin through the toolkit's no-console wrapper, with both paths quoted.
	 * Standard output is read to its end before standard error, and both are echoed, before the
	 * process is destroyed. IO failures are printed and not rethrown.
	 */
	protected void switchByteOrder(String winTarget, String aixTarget) {
		try{
			File aix = new File(aixTarget);
			if (aix.exists()){
				aix.delete();
			}
			String aixParentDir;
			// The parent directory is split at whichever separator, '\' or '/', appears last.
			// Example: "C:\w/aix\out" splits at the final '\' and gives "C:\w/aix".
			if (aixTarget.lastIndexOf("\\") > aixTarget.lastIndexOf("/")){
				aixParentDir = aixTarget.substring(0, aixTarget.lastIndexOf("\\"));
			} else {
				aixParentDir = aixTarget.substring(0, aixTarget.lastIndexOf("/"));
			}
			File aixParentDirFile = new File(aixParentDir);
			aixParentDirFile.mkdirs();
			
			/*
			 * vvconv is located in the engine plugin folder.
			 */
			String wvsPath = null;
			URL vvconv2 = null;
			try {
				vvconv2 = Platform.resolve( new URL("platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/x86/vvconv.exe"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Platform.resolve gives a file URL when the plugin is unpacked on disk. Its path is
			// then turned into native separators for the command line.
			if ( vvconv2 != null && vvconv2.getProtocol().equals("file") )
			{
				String ffre = vvconv2.getFile();
				wvsPath = ffre.replace('/', File.separatorChar );				  
			}			
			String command = wvsPath + " " + '"' + winTarget + '"' + " " +  '"' + aixTarget + '"';
			String[] exeArr = {VoiceToolkit.getNoConsolePath(), command};

			System.out.println("The command is: " + command);
			Process p = VoiceToolkit.exec(exeArr);
		
			//Creates a standard output and error from the exec command
			InputStream err = p.getErrorStream();
			InputStream in = p.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			BufferedReader errReader = new BufferedReader(new InputStreamReader(err));
		
			String line = null;
			System.out.println("###Read Input:");
			while( (line = reader.readLine()) != null ) {
				System.out.println(line);
			}
			System.out.println("###Read  Errors:");
			while( (line = errReader.readLine()) != null ) {
				System.out.println(line);
			}
			reader.close();
			errReader.close();
			p.getOutputStream().close();
			p.destroy();
					
				
		} catch (IOException e){
			System.out.println("switchByteOrder() method:" + e.getMessage());
		}

	}
	
	private String formatVVConvPath(String vvConvpath){
		StringBuffer formattedVVConvPath = new StringBuffer();
		String temp = null;
		StringTokenizer st = new StringTokenizer(vvConvpath,"\\/",true);
		while (st.hasMoreTokens()){
			temp = st.nextToken();
			if (temp.indexOf(" ") > 0){
				if (temp.length() > 6){
					formattedVVConvPath.append(temp.substring(0,6));
					formattedVVConvPath.append("~1");
				}
			} else {
				formattedVVConvPath.append(temp);
			}
		}
		return formattedVVConvPath.toString();
	}
	
	/**
	 * Deletes the files inside tempDir and then the directory itself, unless the KeepTempFile
	 * resource string parses as true. Boolean's string constructor treats any case of "true" as
	 * true. When the files are kept, the path is logged instead.
	 */
	private void deleteTempDir(File tempDir)
	{
		Boolean keepTemp;
		keepTemp = new Boolean(BNFBuilder.getResourceString("KeepTempFile"));
		if (!keepTemp.booleanValue())
		{
			File[] tempFiles = tempDir.listFiles();
			for (int i=0; i < tempFiles.length; i++)
			{
				tempFiles[i].delete();	
			}
			tempDir.delete();
		}
		else
		{
			Log.log(this,"tempDir=" + tempDir);
		}
	}

	/**
	 * Tries directory + 1, + 2 and so on under java.io.tmpdir and returns the first path that does
	 * not exist, without creating it. Example: if "com.ibm.voicetools.grammar.inline1" exists, the
	 * method returns the "…inline2" path.
	 */
	protected File getTempDir(String directory)
	{
		String baseDir = System.getProperty("java.io.tmpdir").toString();
		StringBuffer dir = new StringBuffer();
		File baseFile = null;
		int i = 1;
		boolean notFound = true;
		while (notFound)
		{
			dir.append(new File(baseDir, directory + String.valueOf(i)).getPath()); 		
			baseFile = new File(dir.toString());
			if (baseFile.exists())
			{
				i++;
				// The buffer must be emptied before the next try, or the next candidate path would
				// be appended to the previous one.
				dir.delete(0,dir.length());
			}
			else
			{
				notFound = false;
			}	        
		}
		return baseFile;	
	}

	/**
	 * Writes the .bnf file beside the source by replacing the text after the last dot, so
	 * "a/b.gram" becomes "a/b.bnf". Reading and writing use the same given encoding. It then
	 * compiles that BNF with checkGrammar false and passes this method's checkGrammar as the
	 * GRXML-compile flag.
	 */
	private void convertABNFToBNF(IResource resource, String sourceFile, String targetDir, String  encoding, boolean checkGrammar, JSGFWarning[] allWarnings)
		throws IOException,	SecurityException, CoreException, UnsupportedEncodingException
	{

		// add bnf at the end of the filename
		String bnfFile = sourceFile.substring(0, sourceFile.lastIndexOf(".")) + ".bnf";

		FileInputStream abnfSource = new FileInputStream(new File(sourceFile));	
		FileOutputStream bnfSource = new FileOutputStream(new File(bnfFile));
		File targetFileDir = new File(targetDir);
				
		InputStreamReader fileReader = new InputStreamReader(abnfSource, encoding);
		OutputStreamWriter fileWriter = new OutputStreamWriter(bnfSource, encoding);
		ConvertABNFToBNF bnfConvert = new ConvertABNFToBNF(fileReader, fileWriter, checkGrammar);
		bnfConvert.doConversion();
				
		abnfSource.close();
		bnfSource.close();
				
		System.out.println("ConvertABNFToBNF  - bnfSource = "+bnfFile);
		System.out.println("ConvertABNFToBNF  - abnfSource = "+sourceFile);
		System.out.println("ConvertABNFToBNF  - toolkitTarget = "+targetDir);

		targetFileDir.mkdirs();
	
		compileBNF(resource, bnfFile, targetDir, allWarnings, false, checkGrammar);
		
	} 
	
	/**
	 * Both target-directory lookups are delegated to BNFCompilerPlugin, so the cleaning, compiling
	 * and AIX conversion steps all agree on the paths.
	 */
	private String getWinTargetDirectory(IResource resource) {
		return BNFCompilerPlugin.getWinTargetDirectory(resource);
	}
	
	private String getAIXTargetDirectory(IResource resource){
		return BNFCompilerPlugin.getAIXTargetDirectory(resource);
	}
	/**
	 * Process the resource.  Here is where you should delegate work 
	 * to the appropriate service. I.e. validation, compilation, etc.
	 */
	
	 public void process(IResource resource, IContainer location) {
		monitor.subTask(BNFBuilder.getResourceString("monitor.information")+((IResource)resource.getProject()).getName()+" "+BNFBuilder.getResourceString("monitor.moreinformation")+resource.getName());
		InputStream in=null;
		try {
			if (!(resource instanceof IFile)) 
			{
			}
			else 
			{
				in=((IFile)resource).getContents(); 
				if (in.available()==0) 
				{
					Log.log(this,"resource is empty;not build");
					VoiceToolkit.cleanTaskLists(resource, type);
					return;
				}   	                        
			}
		}
		catch (CoreException e){
			Log.log(this,e);
		}  catch (IOException e) { /* ignore */ } finally {
			try { if (in!= null) in.close(); } catch (IOException e){}
		}
		
		String fileName = resource.getLocation().toOSString();		
		String fileExt = resource.getFileExtension(); 
		
		 if ((fileExt.equals("jsgf")) || (fileExt.equals("jsg")))
		 {
			 processJSGF(resource, fileName);
		 }
		 else if (fileExt.equals("bnf")) 
		 {
		 
			 processBNF(resource, fileName);
		 }
		 else if ((fileExt.equals("grxml")) || (fileExt.equals("grx")))
		 {
			 processGRXML(resource, fileName);	 				 	
		 }
		 else if ((fileExt.equals("gram")) || (fileExt.equals("gra"))) 
		 {
			 processABNF(resource, fileName);
		 }
		 else if ((fileExt.equals("vxml")) || (fileExt.equals("vxm")))
		 {
			 	trace("Building file type VXML");
			 	processVXML(resource, fileName);
		 }
			
		try
		{
			resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		}
		catch (CoreException e2)
		{
			Log.log(this, e2);
		}
		   	

	 }	 

	 /*
	  * Inline Grammar Editing
	  */
	 private void processVXML(IResource resource, String fileName)
	 {
			trace("****************Processing VXML");
		
			Thread currentThread = Thread.currentThread();
			ClassLoader saveCL = currentThread.getContextClassLoader();
			currentThread.setContextClassLoader(BuilderPlugin.class.getClassLoader());
			InputStreamReader aReader = null;
			InputStreamReader aFileReader = null;
			File tempDir = null;
			int errorFound = 0;
			try{
				
				//Create Temp Directory
				tempDir = getTempDir("com.ibm.voicetools.grammar.inline");
				//Make the directory
				tempDir.mkdirs();
				//Validate only if there are no errors in the task list
				
				if ( (taskListEmpty(resource, grxmltype) == true ) )
				{
				//Make sure the type is for grammars
					type = defaultType;
					VoiceToolkit.cleanTaskLists(resource, type);
					aReader = new FileReader(fileName);
					InlineGramExtractor extractor = new InlineGramExtractor(aReader,tempDir);
					while ( (extractor.finish() == false) && (errorFound == 0) )
					{
						
						// A false result only skips this pass; the loop asks finish() again before
						// it tries the next grammar.
						if (extractor.extractNextAsFile()  == true)
						{
						
							try{
							
							//Run Syntax Checker
							syntaxCheckGrammar(extractor.getFileName(), resource,extractor.getLineOffset(), extractor.getTagOffset(), extractor.getGramType());

							//Run SISR Validator 
							int type = -1;
							if ( (type = extractor.getGramType()) == 1) //its a GRXML
							{
								aFileReader = new FileReader(extractor.getFileName());
								GRXMLExtractor gExtractor = new GRXMLExtractor(aFileReader);
								SIValidator validator = new SIValidator(gExtractor);
								try{
									validator.validate();
								}
								catch (SIValidationException e)
								{
									errorFound = 1; //There is an error
									/*need to remove offset for XML document 
									  (i.e. - <grammar type="application/srgs+xml" mode="voice">
									   because it's always the 3rd line */
									e.setVXMLOffset(extractor.getLineOffset() - 3);
									addToTaskLists(resource, e);
									while (e.hasMore())
									{
										System.out.println(e.getMessage());
										System.out.println("Line: " + e.getLine());
										
									}
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
								
							}
							else //ABNF Grammar so call ABNFExtractor
							{
								
								aFileReader = new FileReader(extractor.getFileName());
								ABNFExtractor gExtractor = new ABNFExtractor(aFileReader);
								SIValidator validator = new SIValidator(gExtractor);
								try{
								//Error should have offset added to it
									validator.validate();
								}
								catch (SIValidationException e)
								{
									errorFound = 1; //There is an error
									e.setVXMLOffset(extractor.getLineOffset() );
									addToTaskLists(resource, e);
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
								
							}
							}
							finally
							{
								//close File
								if (aFileReader != null) aFileReader.close();
							}
						}							
	
					}
			     }			 //end if normal operations
			}
			catch (Exception re)
			{
				Log.log(this, re);
				re.printStackTrace();
			}
			finally
				 {
					try
					{
						// Closes the VXML reader, then removes the temp directory together with
						// its extracted grammars and compile output.
						if (aReader != null) aReader.close();
						//Remove Temp Directory
						deleteTempDir(tempDir);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					//restore the old one;
					currentThread.setContextClassLoader(saveCL);
				}
		

	 }
	 /**
	  * Process an ABNF grammar
	  */
	 private void processABNF(IResource resource, String fileName)
	 {
			trace("Processing ABNF");
				
	
			try {
				VoiceToolkit.cleanTaskLists(resource, type);
			} catch (CoreException e2) {
				Log.log(this,e2);
			}
			
			
			compileGrammar(resource, fileName, "ABNF");
			
			// Setting the Class Loader
			Thread currentThread = Thread.currentThread();
			ClassLoader saveCL = currentThread.getContextClassLoader();
			currentThread.setContextClassLoader(BuilderPlugin.class.getClassLoader());
			InputStreamReader aReader = null;
					
			try
			{
					
				 
		 		trace("***************BNFVisitor processABNF");
				
				trace("File Name is: " + fileName);
					
				aReader = new FileReader(fileName);
					
				//Run SISR Validator					
				//Validate only if there are no errors in the task list
				if ( (taskListEmpty(resource, type) == true ) )
				 {
					ABNFExtractor extractor = new ABNFExtractor(aReader);
					SIValidator validator = new SIValidator(extractor);
					try{
						validator.validate();
					}
					catch (SIValidationException e)
					{
						addToTaskLists(resource, e);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

				  }

				
			}
			
			catch (FileNotFoundException fe)
			{
				fe.printStackTrace();
			
			}
			catch (CoreException e)
			{
				 Log.log(this, e);
				
			}
			finally
			{
				try{
					
					if (aReader != null) aReader.close();
					
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				//restore the old one;
				currentThread.setContextClassLoader(saveCL);
			}
		
			
			 
		 
	 }
	
	 /**
	  * Clears markers of the current type and adds one marker for each GramSyntax entry, using
	  * fWarning to choose warning or error severity and startLine as the line. When the exception
	  * reports neither errors nor warnings, only the clearing happens.
	  */
	 private void addToTaskLists(IResource resource, SyntaxException err)
		{
			try
			{
				trace("In: addToTaskLists(IResource resource, SyntaxException err)");
				
				// Clean out the task list
				VoiceToolkit.cleanTaskLists(resource, type);
				
				if (err.hasErrors() || err.hasWarnings())
		 		{
		 			GramSyntax[]  out = err.getList();		
		 			for (int index = 0; index < out.length; index++)
			   {
			   	IMarker marker = resource.createMarker(type);
	    		   	 
				HashMap map = new HashMap();
		 			
				// Warning
				if ( out[index].fWarning )
					map.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_WARNING));
		 			else map.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));
		 		   	
				// Message
				map.put(IMarker.MESSAGE, out[index].text);
				
				
				// Line number
				 map.put(IMarker.LINE_NUMBER, new Integer(out[index].startLine));
		    	
				map.put(IMarker.LOCATION, new String(""));

				//Set the Marker
				marker.setAttributes(map);
			   	
				}
		 		}
			}
			catch (CoreException e)
			{
				Log.log(this,e );
			}
			catch (Exception e2)
			{
				Log.log(this, e2);
			}

		}

	 /**
	   * Process a GRXML grammar
	   */
	  
	  public void processGRXML(IResource resource, String fileName)
	  { 
	 	  try {
				VoiceToolkit.cleanTaskLists(resource, type);
			} catch (CoreException e2) {
				Log.log(this,e2);
			}
			
			compileGrammar(resource, fileName, "GRXML");
			
			// Setting the Class Loader
			Thread currentThread = Thread.currentThread();
			ClassLoader saveCL = currentThread.getContextClassLoader();
			currentThread.setContextClassLoader(BuilderPlugin.class.getClassLoader());
			InputStreamReader aReader = null;
					
			try
			{
					
	 	  
	 	  
		 		trace("***************processGRXML - Validating SISR");
		
			trace("File Name is: " + fileName);
				
			aReader = new FileReader(fileName);
				
			//Run SISR Validator
				
				
			//Validate only if there are no errors in the task list
			if ( (taskListEmpty(resource, type) == true ) )
			 {
			
				GRXMLExtractor extractor = new GRXMLExtractor(aReader);
				SIValidator validator = new SIValidator(extractor);
				try{
					validator.validate();
				}
				catch (SIValidationException e)
				{
					addToTaskLists(resource, e);
					while (e.hasMore())
					{
						System.out.println(e.getMessage());
						System.out.println("Line: " + e.getLine());
						
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
					
			}
		 		
		}
		
		catch (FileNotFoundException fe)
		{
			fe.printStackTrace();
			
		}
		catch (CoreException e)
		{
			 Log.log(this, e);
			
		}
		finally
		{
			try{
				
				if (aReader != null) aReader.close();
				
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			//restore the old one;
			currentThread.setContextClassLoader(saveCL);
		}
	 }
	  
	  /**
	   * Process the BNF Builder 
	   * Clean the directory
	   * Compile
	   */
	  
	  public void processBNF(IResource resource, String fileName)
	  {
		  cleanTargetDir(resource);
		  
		  String targetDir = getWinTargetDirectory(resource); 
		  File targetFileDir = new File(targetDir);
				
		  //make the target directories	
		  targetFileDir.mkdirs();
		  compileBNF(resource, fileName, targetDir, null, true, false);	

		Log.log(this,"build:"+fileName + " ;at "+targetDir);  

		if (buildAIX){
			switchByteOrder(targetDir, getAIXTargetDirectory(resource)); //compile the AIX File
		}
	  }

	  
	  /**
	   * Process the JSGF file
	   * Grammar Compiler
	   */
	  public void processJSGF(IResource resource, String fileName)
	  {	
		  // compile the grammar 
		  compileGrammar(resource, fileName);			
	  }
	  
	/**
	 * Resources with no extension and cancelled monitors return true, so traversal continues into
	 * children, which are then skipped in the same way. For a grammar or VXML file, a dirty open
	 * editor is saved first, with confirm set to true. This lets the build read the current text
	 * from disk.
	 */
	public boolean visit(IResource resource) throws CoreException {
		if (resource.getFileExtension()== null) return true;
		int type = resource.getType();
		
		if (monitor.isCanceled()) return true;
		
		if ((type == IResource.FILE) && ((resource.getFileExtension().equals("bnf")) || (resource.getFileExtension().equals("jsgf")) || (resource.getFileExtension().equals("jsg")) || (resource.getFileExtension().equals("gram")) || (resource.getFileExtension().equals("gra"))
		  || ( resource.getFileExtension().equals("grxml")) || ( resource.getFileExtension().equals("grx")) || ( resource.getFileExtension().equals("vxml")  || resource.getFileExtension().equals("vxm") ) ) )
		{
			// The editor table is built once per visitor and reused, so editors opened after the
			// first file visit are not in it.
			if (fileEditorTable == null)
				buildTable();
			if (fileEditorTable !=  null)
			{
					Vector editorInfo = (Vector) fileEditorTable.get(resource);
					if(editorInfo != null)
					{
						if(((IEditorPart)editorInfo.get(0)).isDirty())
						{
							((IWorkbenchPage)editorInfo.get(1)).saveEditor((IEditorPart)editorInfo.get(0), true);
						}
					}	
			}
			// Compile the Grammar
			process(resource,resource.getParent());
		}
		// Just return true we handle all files
		return true;
	}
	
	/**
	 * Added files and changed files with a grammar or VXML extension are processed. Changed files
	 * also accept abnf and abn, which process has no branch for. Removed resources are ignored,
	 * and dirty editors are not saved on this path.
	 */
	public boolean visit(IResourceDelta delta) throws CoreException {
		IResource resource = delta.getResource();
		int type = resource.getType();
		if (resource.getFileExtension()== null) return true;
		if (monitor.isCanceled()) return true;
		
		switch (delta.getKind()) {
			case IResourceDelta.ADDED:
			
				// handle added resource
				if ((type == IResource.FILE) && ((resource.getFileExtension().equals("bnf")) || (resource.getFileExtension().equals("jsgf")) || (resource.getFileExtension().equals("jsg")) || (resource.getFileExtension().equals("gram")) || (resource.getFileExtension().equals("gra")) 
				    || ( resource.getFileExtension().equals("grxml")) || ( resource.getFileExtension().equals("grx")) || ( resource.getFileExtension().equals("vxml")  || resource.getFileExtension().equals("vxm") ) ))
				{					
					// Compile the Grammar
					process(resource,resource.getParent());
				}
				break;
			
			case IResourceDelta.REMOVED:
				break;
			
			case IResourceDelta.CHANGED:

				// handle changed resource
			
			if ((type == IResource.FILE) && ((resource.getFileExtension().equals("bnf")) || (resource.getFileExtension().equals("jsgf")) || (resource.getFileExtension().equals("jsg")) || (resource.getFileExtension().equals("gram")) || (resource.getFileExtension().equals("abnf")) || (resource.getFileExtension().equals("abn")) || (resource.getFileExtension().equals("gra")) 
				  || ( resource.getFileExtension().equals("grxml")) || ( resource.getFileExtension().equals("grx")) || ( resource.getFileExtension().equals("vxml")  || resource.getFileExtension().equals("vxm") ) ))
			{
				
				// Compile the Grammar
				process(resource,resource.getParent());
			}
			break;
		}

		// Just return true we handle all files
		return true;
	}

	/**
	 * Returns true as soon as any character in any element's toString() is above 128. Example:
	 * "café" holds 'é' (233), so it is true; an empty array gives false.
	 */
	public boolean hasDBChars(Object[] wordList){
		
		String word = null;
		for (int wordListPtr = 0; wordListPtr < wordList.length; wordListPtr++){
			word = wordList[wordListPtr].toString();
			for (int wordSPtr = 0; wordSPtr<word.length(); wordSPtr++){				
				if (word.charAt(wordSPtr)>128) {
					return true;
				}
			}
		}
		return false;
	}	
	
	/**
	 * Compares the toolkit locale with each entry of dbLocales, ignoring case, so "ja_jp" matches
	 * "JA_JP".
	 */
	public boolean isDBLang(){
		String locale = BNFCompilerPlugin.getToolkitLocale();
		
		for (int dbLocalesPtr=0; dbLocalesPtr<dbLocales.length; dbLocalesPtr++){
			if (locale.equalsIgnoreCase(dbLocales[dbLocalesPtr])){
				return true;
			}
		}
		return false;	
	}	
	
	/**
	 * Trace text goes straight to standard output and not to the plugin Log.
	 */
	private void trace( String message )
	{
		System.out.println(message);
	}
}
