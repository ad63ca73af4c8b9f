/*
 * Checks voice pool source files (.pbs or .pbsp) and the matching .wrd word list in the same
 * folder, then builds pool output with external tools and records problems as task-list markers.
 * Both visit methods send pool files, and for deltas also changed .wrd files, to processPBS.
 * processPBS sets the shared per-file fields, then calls checkSyntax, and only if that returns
 * true does it call runBuildPol and then runVvconv. The error arrays and their counters are
 * instance state shared by these methods and overwritten for each file, so calls on one instance
 * must not overlap.
 */
package com.ibm.voicetools.manager.pool;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkit;
import com.ibm.voicetools.ide.VoiceToolkitError;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * One instance serves both as a full-build visitor and as a delta visitor; the fields below
 * describe the pool file currently being processed.
 */
public class PBSVisitor implements IResourceDeltaVisitor, IResourceVisitor {

	private IProgressMonitor monitor;
	/**
	 * Marker type under which errors are added to and removed from the task lists of the pool and
	 * word files.
	 */
	private String type = "com.ibm.voicetools.manager.pool.pbsmarker";
	/**
	 * Each array has room for MAX_ERROR + 1 entries because every add is guarded by a counter
	 * below MAX_ERROR, so the counter never exceeds MAX_ERROR and the null terminator stored at
	 * that position always fits.
	 */
	private final int MAX_ERROR = 100;
 	private VoiceToolkitError[] error = new VoiceToolkitError [MAX_ERROR + 1];
	private VoiceToolkitError[] wrdError = new VoiceToolkitError [MAX_ERROR + 1];	
	/**
	 * Counts the filled entries of error (pool file problems); wrdIndex does the same for wrdError
	 * (word file problems).
	 */
	private int index = 0;
	private int wrdIndex = 0;	
	/**
	 * These four are set by processPBS before checkSyntax runs; checkSyntax and the tool runners
	 * read them instead of taking parameters.
	 */
	private IResource pbsResource;
	private IFile wrdFile;
	private String pbsFileName;	
	private String wrdFileName;
	
	/**
	 * Constructor for PBSVisitor
	 */
	public PBSVisitor(IProgressMonitor pmonitor) {
		this.monitor = pmonitor;
	}

	/**
	 * Returns true only when the pool file is non-empty, both files parse without errors, and the
	 * pool file and word list are judged in sync. As side effects it may create and fill the .wrd
	 * file, append a trailing newline to either file, save or reload open editors, and fill the
	 * error arrays with a null terminator.
	 */
	private boolean checkSyntax() {
		boolean syntaxOK = true;
		InputStreamReader input = null;
		int lineNumber = 0;
		String line = null;
		ArrayList tmplist = new ArrayList();
		try {
			input = new FileReader(pbsFileName);
		} catch (FileNotFoundException fnf) {
			if (wrdIndex < MAX_ERROR)
				wrdError[wrdIndex++] = new VoiceToolkitError(PoolManagerPlugin.getResourceString("PBSVisitor.errorNoPBSFile"),
				0, "");
			syntaxOK = false;
		}
		
		IEditorPart pbsEditor = null; 
		IEditorPart wrdEditor = null;
		IWorkbenchPage wrdPage = null;
		try {
			// Finds any open editors on the pool and word files by comparing filesystem paths;
			// editors not yet restored return null from getEditor(false) and are skipped. Any
			// exception just leaves the editors null.
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			for (int i = 0;i < windows.length; i++) {
				IWorkbenchPage[] pages = windows[i].getPages();
				for (int j = 0; j < pages.length; j++) {
					IEditorReference[] refs = pages[j].getEditorReferences();
					for (int k = 0; k < refs.length; k++) {							
						IEditorPart tmpEditor = refs[k].getEditor(false);
						if (tmpEditor != null) {
							IEditorInput tmpInput = tmpEditor.getEditorInput();
							if (tmpInput instanceof IFileEditorInput) {
								IFileEditorInput editorInput = (IFileEditorInput) tmpInput;
								IResource tmpResource = (IResource) editorInput.getFile();
								if (tmpResource.getLocation() == null)
									continue;
								if (pbsFileName.equals(tmpResource.getLocation().toOSString()))
									pbsEditor = tmpEditor;
								if (wrdFileName.equals(tmpResource.getLocation().toOSString())) {
									wrdPage = pages[j];
									wrdEditor = tmpEditor;
								}
							}
   						}
   					}
   				}
   			}
   		}
   		catch (Exception e) {
   		}
   			
		// These flags end up true when a file already ends with a newline or a whitespace-only
		// line; while false they cause a newline to be appended and the open editor to be
		// reloaded.
		boolean pbsLastLineBlank = false;
		boolean wrdLastLineBlank = false;
		if (input != null) {
			LineNumberReader lnr = new LineNumberReader(input);
			line = null;
			try {
				line = lnr.readLine();
			} catch (IOException ioe)  {
			}
			while (line != null) {
				String prevLine = line;
				// Read after readLine, so it is the 1-based number of the line just read, which is
				// the number reported in errors.
				lineNumber = lnr.getLineNumber();
				if (line.length() > 0) {
					// Check for leading spaces unless it's a blank line
					if ((index < MAX_ERROR) && Character.isWhitespace(line.charAt(0))) {
						StringTokenizer st = new StringTokenizer(line);
						if (st.hasMoreTokens()) {
							syntaxOK = false;
							error[index] = new VoiceToolkitError(PoolManagerPlugin.getResourceString("PBSVisitor.errorLeadingSpaces"),
							lineNumber, "");
							index++;
						}
					} else {
						// Check for quotes and quote syntax
						boolean mbcsOK = true;
						int firstQuote = line.indexOf('\'');
						if (firstQuote != -1) { // single quote character found on this line
							int i = 0;
							int last = line.length() - 1;
                            // A line starting with a quote must close the quoted phrase with a
                            // quote followed by a tab or space, or end with a quote. The scan then
                            // runs from position 1 to the character before that closing quote.
                            if (firstQuote == 0) {
                                // MBCS folks need to have the closing search in quotes be this sequence
	                			if ((index < MAX_ERROR) && 
	                			     (line.indexOf("'\t") == -1) &&
	                			     (line.indexOf("' ") == -1) &&
	                		         (line.lastIndexOf('\'') != line.length()-1)) {
	                				syntaxOK = false;
	                				error[index] = new VoiceToolkitError(PoolManagerPlugin.getResourceString("PBSVisitor.errorNoQuotes"),
    	    									lineNumber, "");
	                				mbcsOK = false;
	                				index++;
	                			} else {
	                				if (line.indexOf("'\t") != -1) { // found MBCS sequence, search in quotes until here
	                					i = 1;
		                				last = line.lastIndexOf("'\t") - 1;	                					
	                				} else
	                				if (line.indexOf("' ") != -1) { // found MBCS sequence, search in quotes until here
	                					i = 1;
		                				last = line.lastIndexOf("' ") - 1;	                					
	                				} else
	                				// Should be at the end of the line if not caught by MBCS case above
	                				if (line.lastIndexOf('\'') == line.length()-1) {
	                					i = 1;
		                				last = line.length() - 2;	                					
	                				}
	                			}
                            }
		
                            // Check for single quote characters
							while (i <= last) {
								if (line.charAt(i) == '\'') {
									if ((index < MAX_ERROR) && (((i < last) && 
								         (line.charAt(i+1) != '\'')) ||
								         (i == last))) {
										syntaxOK = false;
										error[index] = new VoiceToolkitError(PoolManagerPlugin.getResourceString("PBSVisitor.errorSingleQuote"), lineNumber, "");							
										mbcsOK = false;
										index++;
										break;
									}
									i++;
								}
								i++;
							}
						}
						// Collects the first field of each valid line into tmplist for the later
						// comparison with the word list. For a quoted phrase this runs up to and
						// including the closing quote; otherwise it runs to the first tab or
						// space, so "hello\tHH EH L OW" yields "hello".
						if (mbcsOK) {
							String phone = null;
	                		if (firstQuote == 0) {
	                			// MBCS folks need to have the closing search in quotes be this sequence
	                			if (line.lastIndexOf("'\t") != -1) {
	                    			phone = line.substring(0, line.lastIndexOf("'\t")+1);	                					
	                    		} else
	                    		if (line.lastIndexOf("' ") != -1) {
	                    			phone = line.substring(0, line.lastIndexOf("' ")+1);	                					
	                    		} else {	                    			
	                    			// Grab the phone, but with the closing quote because of double quote char
	                    			phone = line.trim();	                    			
	                    		}	                    		
	                    	} else {
	                    		// "Normal" code here
	                			if (line.indexOf('\t') != -1)
	                    			phone = line.substring(0, line.indexOf('\t'));
	                			else
	                			if (line.indexOf(' ') != -1)
	                    			phone = line.substring(0, line.indexOf(' '));
	                			else
	                    			phone = line.trim();
	                    	}

							tmplist.add(phone);
						}
					}
				}
				// At end of file, whitespace-only content on the last line read counts as a blank
				// last line.
				try {
					line = lnr.readLine();
					if (line == null) {
						StringTokenizer st = new StringTokenizer(prevLine);
						if (st.hasMoreTokens() == false) {
							pbsLastLineBlank = true;
						}
					}
					
				} catch (IOException ioe) {
				}
			}
			try {
				input.close();
			} catch (IOException ioe) {
			}
			// Otherwise the final byte decides. It defaults to '\n', so an empty or unreadable
			// file is left without an appended newline.
			if (!pbsLastLineBlank) {
				char lastChar = '\n';
				try {
					File tmpFile = new File(pbsFileName);
					long length = tmpFile.length();
					if (length > 0) {
						FileInputStream is = new FileInputStream(tmpFile);
						is.skip(length-1);		
						lastChar = (char) is.read();
						is.close();
					}
				} catch (Exception e) {
				}

				if (lastChar == '\n')
					pbsLastLineBlank = true;
			}			
			
			// Appends a line separator in append mode so the pool file ends with a newline; the
			// open editor is reinitialised near the end so that it shows this change.
			if (!pbsLastLineBlank) {
				try {
					PrintWriter pw = new PrintWriter(new FileOutputStream(pbsFileName, true));
					pw.println();
					pw.close();
				} catch (FileNotFoundException e) {
				}
			}			
				
		}

		boolean pbsOutOfSync = false;
		boolean areBothFilesSaved = true;

		// Measured after any newline was appended, so a file holding only a newline counts as
		// non-empty.
		File pbsFile = new File(pbsFileName);
		long size = pbsFile.length();
		if (syntaxOK) {
			// Syntax is good. Let's try to create the wrd file
			ByteArrayInputStream tmpStream = new ByteArrayInputStream(new byte[0]); 

			try {
				// IFile.create throws CoreException when the resource already exists, among other
				// cases. A new word file is filled from the pool file here, while an existing one
				// is handled in the catch block.
				wrdFile.create(tmpStream, false, null);
				// Build wrd file only if the pbs file is not empty
				if (size > 0) {
					ArrayList tmplist1 = new ArrayList();
				  	PrintWriter pw = null;
					try {
						// The file was just created empty, so appending writes the whole word
						// list.
						pw = new PrintWriter(new FileOutputStream(wrdFileName, true));
					} catch (FileNotFoundException e) {
					}
					InputStreamReader wrdInput = null;
					try {
						wrdInput = new FileReader(pbsFileName);
					} catch (FileNotFoundException fnf) {
					}

					if (wrdInput != null) {
						LineNumberReader lnr = new LineNumberReader(wrdInput);
						line = null;
						do {
							try {
								line = lnr.readLine();
							} catch (IOException ioe)  {
							}
							if ((line != null) && (line.length() > 0)) {
								// The extraction mirrors the first pass, except that an unquoted
								// line with no tab or space is kept whole instead of trimmed.
								String word = line;
                                // If it's an MBCS word, it'll end with a space                            
			            		if (line.charAt(0) == '\'') {
	                				if (line.lastIndexOf("'\t") != -1)
	                					word = line.substring(0, line.lastIndexOf("'\t")+1);
	                				else
	                				if (line.lastIndexOf("' ") != -1)
	                					word = line.substring(0, line.lastIndexOf("' ")+1);
	                				else
	                					word = line.trim();
			            		} else
								if (line.indexOf('\t') != -1)
									word = line.substring(0, line.indexOf('\t'));
								else
								if (line.indexOf(' ') != -1)
									word = line.substring(0, line.indexOf(' '));
								// Exact-match linear search, so each word is written once, in
								// order of first appearance. Lines "a\tx", "a\ty", "b" produce "a"
								// and "b".
								boolean duplicate = false;
								for (int i = 0; i < tmplist1.size(); i++) {
									if (tmplist1.get(i).toString().equals(word)) {
										duplicate = true;
										break;
									}
								}
								if (!duplicate) {
									tmplist1.add(word);
									pw.println(word);
								}
							}
						} while (line != null);

						try {
							pw.close();
							wrdInput.close();
						} catch (IOException ioe) {
						}
					}
				} else {
					// empty pbs file causes empty wrd files... so treat as sync'd
					pbsOutOfSync = true;
				}
			} catch (CoreException ce) {
				// The word file already exists. If it is open, the editor is saved on the UI
				// thread and the user is asked to confirm. A one-element array carries the result
				// out of the anonymous Runnable, because the Runnable cannot assign a local
				// variable. A refused save skips the comparison below.
				if ((wrdPage != null) && (wrdEditor != null)) {
					final IWorkbenchPage savePage = wrdPage;
					final IEditorPart saveEditor = wrdEditor;
					final boolean[] saved = new boolean[] { true };
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							saved[0] = savePage.saveEditor(saveEditor, true);
						}
					});
					if (saved[0] == false)
						areBothFilesSaved = false;
				}
			}
			boolean wrdSyntaxOK = true;
			InputStreamReader wrdInput = null;
			// Also runs right after a new word file was created, so the freshly written file is
			// parsed and compared as well.
			if (areBothFilesSaved && !pbsOutOfSync) {
				ArrayList tmplist1 = new ArrayList();
				try {
					wrdInput = new FileReader(wrdFileName);
				} catch (FileNotFoundException fnf) {
				}
				
				if (wrdInput != null) {
					LineNumberReader lnr = new LineNumberReader(wrdInput);
					line = null;
					String prevLine = null;

					// j tracks the size of tmplist1, so firstPhoneIndex is a valid list index for
					// the remove call below.
					int j = 0;
					int phoneCount = 0;
					int firstPhoneIndex = -1;
					do {
						try {
							line = lnr.readLine();
							if (line == null) {
								if (prevLine != null) {
									StringTokenizer st = new StringTokenizer(prevLine);
									if (st.hasMoreTokens() == false) {
										wrdLastLineBlank = true;
									}
								}
							}
							// prevLine ends up holding the last non-null line, which the
							// end-of-file branch above tests for whitespace-only content.
							prevLine = line;							
						} catch (IOException ioe)  {
							line = null;
						}
						
						if ((line != null) && (line.length() > 0)) {
							lineNumber = lnr.getLineNumber();
							// Check for leading spaces unless it's a blank line
							if ((wrdIndex < MAX_ERROR) && Character.isWhitespace(line.charAt(0))) {
								StringTokenizer st = new StringTokenizer(line);
								if (st.hasMoreTokens()) {
									wrdError[wrdIndex++] = new VoiceToolkitError(PoolManagerPlugin.getResourceString("PBSVisitor.errorLeadingSpaces"),
									lineNumber, "");
									wrdSyntaxOK = false;
								}
							} else {
							    // Splits the line into tokens separated by whitespace. A token
							    // starting with a quote extends to a quote followed by whitespace,
							    // so spaces inside quotes stay in the token.
							    char[] c = line.toCharArray();
							    int i = 0;
							    phoneCount = 0;
							    firstPhoneIndex = -1;
							    while (i < c.length) {
							    	int k = 0;
							    	int oldi = i;
					    	    	
							    	// Find beginning of string
							    	while ((i < c.length) && Character.isWhitespace(c[i])) {
							    		oldi++;
							    		i++;
							    	}

						    	    if ((oldi < c.length) && (c[oldi] == '\'')) {
						    	    	// Worked trace for "'ab' x": the loop stops at i=2 with
						    	    	// k=2, because c[3] is a quote and c[4] is a space. Adding
						    	    	// 2 gives the token "'ab'", and the next pass yields "x".
						    	    	// With no closing quote, as in "'ab", the token is the
						    	    	// rest of the line.
						    	    	while ((i+2 < c.length) && ((c[i+1] != '\'') || (!Character.isWhitespace(c[i+2])))) {
						    	    		k++;
						    	    		i++;
						    	    	}						    	    	
						    	    	// If we're at the end of the line and we didn't find a
						    	    	// matching quote, avoid error
						    	    	if (k+2 <= c.length) {
						    	    		k = k + 2;
						    	    		i = i + 2;
						    	    	}
						    	    	String str = line.substring (oldi, oldi+k);
						    	    	tmplist1.add(str);
						    	    	if (++phoneCount == 1) {
							    	    	firstPhoneIndex = j;
						    	    	}
						    	    	j++;
						    	    	continue;
						    	    }
						    	    if ((oldi < c.length) && (c[oldi] != '\'')) {
						    	    	while ((i < c.length) && (!Character.isWhitespace(c[i]))) {
						    	    		k++;
						    	    		i++;
						    	    	}
						    	    	String str = line.substring (oldi, oldi+k);
						    	    	tmplist1.add(str);
						    	    	if (++phoneCount == 1) {
							    	    	firstPhoneIndex = j;
						    	    	}
						    	    	j++;
						    	    }
							    }
							    // Remove the extra phone
							    if (phoneCount > 1) {
							    	tmplist1.remove(firstPhoneIndex);
							    	j--;
							    }
							}
						}
					} while (line != null);
					// Same trailing-newline check and append as for the pool file.
					if (!wrdLastLineBlank) {
						char lastChar = '\n';
						try {
							File tmpFile = new File(wrdFileName);
							long length = tmpFile.length();
							if (length > 0) {								
								FileInputStream is = new FileInputStream(tmpFile);
								is.skip(length-1);		
								lastChar = (char) is.read();
								is.close();
							}
						} catch (Exception e) {
						}
		
						if (lastChar == '\n')
							wrdLastLineBlank = true;
					}			
			
					if (!wrdLastLineBlank) {
						try {
							PrintWriter pw = new PrintWriter(new FileOutputStream(wrdFileName, true));
							pw.println();
							pw.close();
						} catch (FileNotFoundException e) {
						}
					}			
					
					try {
						wrdInput.close();
					} catch (IOException ioe) {
					}
				}
					
				if (wrdSyntaxOK) {
					if ((tmplist.size() == 0) && (tmplist1.size() == 0)) 
						pbsOutOfSync = true;
					else
					if ((wrdIndex < MAX_ERROR) && tmplist.size() > 0 && tmplist1.size() == 0) {
							wrdError[wrdIndex++] = new VoiceToolkitError(PoolManagerPlugin.getResourceString("PBSVisitor.errorEmptyWrd"),
							lineNumber, "");									
							} else {
						for (int i = 0; i < tmplist1.size(); i++) {
							for (int j = 0; j < tmplist.size(); j++) {
								if (tmplist1.get(i).toString().equalsIgnoreCase(tmplist.get(j).toString())) {
									pbsOutOfSync = true;
									break;
								}
							}
						}
						if ((index < MAX_ERROR) && (!pbsOutOfSync)) {
							error[index++] = new VoiceToolkitError(PoolManagerPlugin.getResourceString("PBSVisitor.errorSync"), 0, "");
						}
						if ((wrdIndex < MAX_ERROR) && (!pbsOutOfSync)) {
							wrdError[wrdIndex++] = new VoiceToolkitError(PoolManagerPlugin.getResourceString("PBSVisitor.errorSync"), 0, "");
						}
					}
				}										
			}
		}	

		// Re-initialising the editor reloads the file after a newline was appended. For the pbs
		// editor the cursor position is saved and restored around it. Editors are SWT widgets, so
		// this runs on the display thread, which the builder may not be running on.
		final IEditorPart wrdEditorPart = wrdLastLineBlank ? null : wrdEditor;
		final IEditorPart pbsEditorPart = pbsLastLineBlank ? null : pbsEditor;
		if (wrdEditorPart != null || pbsEditorPart != null)
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (wrdEditorPart != null) {
						try  {
							wrdEditorPart.init(wrdEditorPart.getEditorSite(), wrdEditorPart.getEditorInput());
						} catch (PartInitException pie) {
							Log.log(PBSVisitor.this, pie);
						}
					}	

					if (pbsEditorPart != null) {
						int cursorPos = PoolEditor.getCursorPos();		
						try  {
							pbsEditorPart.init(pbsEditorPart.getEditorSite(), pbsEditorPart.getEditorInput());
						} catch (PartInitException pie) {
							Log.log(PBSVisitor.this, pie);
						}
						PoolEditor.setCursorPos(cursorPos);
					}
				}
			});
	
		// Terminate the error lists
		error[index] = null;
		wrdError[wrdIndex] = null;
		// Success needs a non-empty pool file and a set flag. A wrd syntax error or a refused save
		// leaves the flag false, so the result is false.
		if (size > 0 && pbsOutOfSync) {
			return (true);
		}	
		return (false);					
	}	

	/**
	 * Resets the error counters and derives the word file by swapping the extension in the
	 * project-relative path: "pools/a.pbs" becomes "pools/a.wrd" in the same folder. The callers
	 * check the extension first, so lastIndexOf('.') finds one. The return is false on any failure
	 * and true only when checking and both tool runs succeed.
	 */
	private boolean processPBS(IResource resource) {

		if (resource == null)
			return (false);
		else {
			this.pbsResource = resource;
			index = 0;
			wrdIndex = 0;
			pbsFileName = resource.getLocation().toOSString();
			String name = resource.getProjectRelativePath().toOSString();
			String fname = name.substring(0, name.lastIndexOf('.'));
			wrdFile = resource.getProject().getFile(fname + ".wrd");

			wrdFileName = wrdFile.getLocation().toOSString();

			// Only bother to check files if syntax is good
			if (checkSyntax()) {
				// The project lexicon supplies the locale, which is mapped to a recognition locale
				// for the tool arguments and output folders.
				LexiconManager lm = new LexiconManager(resource.getProject());
				Locale locale = lm.getLocale();
				String recoLocale = VoiceToolkitPlugin.getDefaultRecoLocale(locale.toString());
				// The path returned by PoolWriter.createPolFile is passed to buildpol as the pol
				// file, and vvconv runs only if buildpol is judged successful.
				if (runBuildPol(recoLocale, PoolWriter.createPolFile(locale, pbsFileName)) == false)
					return false;
				if (runVvconv(recoLocale) == false)
					return false;
				
				try  {
					// Erase tasks before adding them again
					VoiceToolkit.cleanTaskLists(wrdFile, type);
					VoiceToolkit.cleanTaskLists(pbsResource, type);
				} catch (CoreException ce) {
					Log.log(this, ce);
				}

				return (true);
			} else {
				// On failure, the collected errors become task markers: wrdError on the word file
				// and error on the pool file.
				wrdError[wrdIndex] = null;
				error[index] = null;
				VoiceToolkit.addToTaskLists(wrdFile, type, wrdError, true);
				VoiceToolkit.addToTaskLists(pbsResource, type, error, true);				
			}
		}			
		return (false);			
	}
			
	/**
	 * run buildpol on platform 
	 */
	private boolean runBuildPol(String recoLocale, String polFileName) {
		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = null;
			// find buildpol.exe
			String exe = null;
			URL exeName = null;
			try {
				// Resolves the bundled executable. When resolution fails or gives a non-file URL,
				// the alternate parser derives the path instead.
				exeName = Platform.resolve(new URL("platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/x86/buildpol.exe"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (exeName != null && exeName.getProtocol().equals("file"))
				exe = VoiceToolkit.getFileURLPath(exeName);
			else
				exe =  VoiceToolkit.alternatePlatformParser ("platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/x86/buildpol.exe");
			// The root is two directories above the executable: ".../os/win32/x86/buildpol.exe"
			// gives ".../os/win32".
			String rootDirectory = exe.substring(0, exe.lastIndexOf(File.separatorChar));
			rootDirectory = rootDirectory.substring(0, rootDirectory.lastIndexOf(File.separatorChar));
			String polFileSwitch = "\"" + polFileName + "\"";
			// Uses the last two characters of the recognition locale, lowercased; "en_US" gives
			// "vebus".
			String vebFileSwitch = "veb" + recoLocale.substring(recoLocale.length()-2).toLowerCase();
			String cmd = exe + " -s " + "\"-Root="+rootDirectory + "\" " + polFileSwitch + " " + vebFileSwitch;
			String[] cmdArray = new String[2];
			// The whole command is passed as a single string to the no-console launcher.
			cmdArray[0] = VoiceToolkit.getNoConsolePath();
			cmdArray[1] = cmd;
			process = VoiceToolkit.exec(cmdArray);

			try {
				// The exit code is not read; success is judged afterwards from the files present
				// in the pol directory.
				process.waitFor();
			} catch (InterruptedException e) {
				Log.log(this, e);
				//error on platform
				return false;
			}

			// buildpol's log in the working directory is moved to the toolkit logs folder,
			// replacing any earlier log.
			String toolkitDir = System.getProperty("user.dir");
			if (!toolkitDir.endsWith("\\"))
				toolkitDir += "\\";
	
			File buildLogFile = new File(toolkitDir + "buildpol.log");
			File logFile = new File(VoiceToolkit.getToolkitDir() + "\\logs\\" + "buildpol.log");
			logFile.delete();
			if (buildLogFile.exists())
				buildLogFile.renameTo(logFile);
			
		} catch (Exception e) {
			Log.log(this, e);
			return (false);
		}

		try {
			// Refreshes the workspace so that the generated files become visible as resources.
			ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
		}
		String polFileDir = polFileName.substring(0, polFileName.lastIndexOf(File.separator));
	
		File polDir = new File(polFileDir);
		File[] files = polDir.listFiles();
		// Counts files in the pol file's directory whose names start with the pool file's base
		// name. An unreadable directory or exactly one match counts as a failed build; zero
		// matches, or two or more, count as success.
		String label = pbsResource.getName().substring(0, pbsResource.getName().lastIndexOf("."));	
		int num = 0;
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().startsWith(label))
					num++;
			}
		} 
		if ((files == null) || (num == 1)) {
			// A fresh array replaces the earlier error list, holding only errorCannotBuild
			// followed by a null terminator.
			error = new VoiceToolkitError[MAX_ERROR + 1];
			error[0] = new VoiceToolkitError(PoolManagerPlugin.getResourceString("PBSVisitor.errorCannotBuild"), 0, "");
			error[1] = null;
			try  {
				// Erase tasks if errors occur with platform or name mismatch between
				// .pbs and .pol name
				VoiceToolkit.cleanTaskLists(wrdFile, type);
			} catch (CoreException ce) {
				Log.log(this, ce);
			}
			VoiceToolkit.addToTaskLists(pbsResource, type, error, true);

			return false;
		} else
			return true;
	}

	/**
	 * run vvconv on platform 
	 */
	private boolean runVvconv(String recoLocale) {
		// Check user setting for AIX
		boolean aixBuild = true;
		
		if (VoiceToolkitPlugin.getDefault() != null) {
		 	// AIX output is built unless the preference says otherwise; it is also built when the
		 	// plugin or its store is unavailable.
		 	IPreferenceStore prefStore = ((AbstractUIPlugin)VoiceToolkitPlugin.getDefault()).getPreferenceStore();		
			if (prefStore != null)
				aixBuild = prefStore.getBoolean("AIX_BUILD");
	    }

		if (aixBuild) {
			// For "C:\p\greet.pbs" with locale en_US, vvconv converts "C:\p\pools\en_US" into
			// "C:\p\poolsAIX\temp"; matching results then move to "C:\p\poolsAIX\en_US".
			String dir = pbsFileName.substring(0, pbsFileName.lastIndexOf(File.separatorChar));
			String toDir = dir + File.separator + "poolsAIX";

			File todirFile = new File(toDir);
			if (!todirFile.isDirectory())
				todirFile.mkdir();
			String temp = toDir + File.separator + "temp";		 

			try  {
				Runtime runtime = Runtime.getRuntime();
				Process process = null;

				String fromDir = dir + File.separator + "pools" + File.separator + recoLocale;			
				String exe = null;
				URL exeName = null;
				try {
					exeName = Platform.resolve(new URL("platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/x86/vvconv.exe"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Same executable resolution as in runBuildPol.
				if (exeName != null && exeName.getProtocol().equals("file"))
					exe = VoiceToolkit.getFileURLPath(exeName);
				else
					exe =  VoiceToolkit.alternatePlatformParser ("platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/x86/vvconv.exe");
				String cmd = exe + " " + "\"" + fromDir + "\" " + "\"" + temp + "\"";
				String[] cmdArray = new String[2];
				cmdArray[0] = VoiceToolkit.getNoConsolePath();
				cmdArray[1] = cmd;
				process = VoiceToolkit.exec(cmdArray);		  

				// The exit code is not checked; only an interrupt or an exception counts as
				// failure.
				try {
					process.waitFor();
				} catch (InterruptedException e) {
					Log.log(this, e);
					// error on platform
					return false;
				}
			} catch (Exception e) {
				Log.log(this, e);
				return false;
			}

			String localeDir = toDir + File.separator + recoLocale;
			todirFile = new File(localeDir);	// check again after get through with parent dir
			String label = pbsResource.getName().substring(0, pbsResource.getName().lastIndexOf("."));
			// Before the move, older outputs for this pool, matched by base-name prefix, are
			// deleted; other pools' files in the locale folder are kept.
			if (todirFile.isDirectory() == true) {
				File[] currFiles = todirFile.listFiles();
				for (int i = 0; i < currFiles.length; i++) {
					if (currFiles[i].getName().startsWith(label))
						currFiles[i].delete();
				}		
			} else
				todirFile.mkdir();

			todirFile = new File(temp);
			File[] newFiles = todirFile.listFiles();
			// Matching files are renamed into the locale folder, and the delete then removes every
			// non-matching file from temp. For renamed files the old path no longer exists.
			for (int i = 0; i < newFiles.length; i++) {			
				if (newFiles[i].getName().startsWith(label)) {
					File tmpFile = new File(localeDir + File.separator + newFiles[i].getName());
					newFiles[i].renameTo(tmpFile);
				}
				newFiles[i].delete();
			}

			// File.delete removes a directory only when it is empty, so temp stays if any file
			// could not be moved or deleted.
			todirFile.delete();
			try  {
				ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);		
			} catch (Exception e) {
				// A failed refresh reports the AIX step as failed, even though the files were
				// already written.
				return false;
			}
		}
		return true; 
	}	

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IResourceVisitor#visit(IResource)
	 */
	public boolean visit(IResource resource) throws CoreException {
		// Resources without an extension, such as most folders and the project, return true so
		// that the traversal descends into them.
		if (resource.getFileExtension() == null)
			return true;
		// Only pool files are processed; their result is returned as the visit result, and other
		// files return true.
		if ((resource.getType() == IResource.FILE) && 
		    ((resource.getFileExtension().equalsIgnoreCase("pbs")) || (resource.getFileExtension().equalsIgnoreCase("pbsp")))) {
			Log.log(this, "Pool File Resource: " + resource.getLocation().toOSString());			
			return processPBS(resource);					
		}
		
	    return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(IResourceDelta)
	 */
	public boolean visit(IResourceDelta delta) throws CoreException {
		IResource resource = delta.getResource();
		// This local int is the resource kind and hides the marker-type field of the same name
		// within this method.
		int type = resource.getType();
		Log.log(this, resource.getFileExtension());
   	    // Extensionless resources are passed over, but returning true lets the delta traversal
   	    // reach their children.
   	    if (resource.getFileExtension() == null)
   	    	return true;
		// Added and changed resources are handled alike; removals are only logged.
		switch (delta.getKind()) {
			case IResourceDelta.ADDED :
				// handle added resource
				Log.log(this, "IResourceDelta Added: " + resource);
				if (type == IResource.FILE) {
					if ((resource.getFileExtension().equalsIgnoreCase("pbs"))  || (resource.getFileExtension().equalsIgnoreCase("pbsp"))) {
						Log.log(this, "Pool File Resource Added: " + resource.getLocation().toOSString());
					    return (processPBS(resource));
					} else
				    if (resource.getFileExtension().equalsIgnoreCase("wrd")) {
						Log.log(this, "Wrd File Resource Added: " + resource.getLocation().toOSString());
						String name = resource.getProjectRelativePath().toOSString();
						String pbsName = name.substring(0, name.lastIndexOf('.'));
						IResource pbsResource = resource.getProject().getFile(pbsName + ".pbs");		
						File pbsFile = new File(pbsResource.getLocation().toOSString());
						if (pbsFile.exists() == false)
							pbsResource = resource.getProject().getFile(pbsName + ".pbsp");	
						return (processPBS(pbsResource));
					}
				}	
				break;
			case IResourceDelta.REMOVED :
				// handle removed resource
				Log.log(this, "IResourceDelta Removed: " + resource);
				break;
			case IResourceDelta.CHANGED :
				// handle changed resource
				Log.log(this, "IResourceDelta Changed: " + resource);				
				if (type == IResource.FILE) {
					if ((resource.getFileExtension().equalsIgnoreCase("pbs"))  || (resource.getFileExtension().equalsIgnoreCase("pbsp"))) {
						Log.log(this, "Pool File Resource Changed: " + resource.getLocation().toOSString());
					    return (processPBS(resource));
					} else
				    if (resource.getFileExtension().equalsIgnoreCase("wrd")) {
						Log.log(this, "Wrd File Resource Changed: " + resource.getLocation().toOSString());
						String name = resource.getProjectRelativePath().toOSString();
						String pbsName = name.substring(0, name.lastIndexOf('.'));
						IResource pbsResource = resource.getProject().getFile(pbsName + ".pbs");		
						File pbsFile = new File(pbsResource.getLocation().toOSString());
						if (pbsFile.exists() == false)
							pbsResource = resource.getProject().getFile(pbsName + ".pbsp");	
						return (processPBS(pbsResource));
					}
				}	
				break;
			default :
				break;
		}		
		return true;
	}

}
