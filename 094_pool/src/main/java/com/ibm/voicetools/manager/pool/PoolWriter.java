package com.ibm.voicetools.manager.pool;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconManager;
import com.ibm.voicetools.lexicon.LexiconWriter;
import com.ibm.voicetools.lexicon.util.Pronunciation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Writes lexicon entries into .pbs/.pbsp pool files and their companion .wrd word lists, and reads
 * pools back for lookups.
 */
public class PoolWriter extends LexiconWriter {

	private static String[] extensions = {
		"*.pbs", "*.pbsp"
	};
	private static String dialogTitle = null;
	private static String errorTitle = null;
	private static String errorString = null;

	/**
	 * If the bundle or a key is missing, the titles and the error string stay null.
	 */
	static private ResourceBundle fgResourceBundle;
	static {
		try {
			fgResourceBundle =
				ResourceBundle
					.getBundle(
						"com.ibm.voicetools.manager.pool.PoolWriterResources");
		}
		catch (MissingResourceException e) {
			fgResourceBundle = null;
		}
		if (fgResourceBundle != null) {
			try {
				dialogTitle =
					fgResourceBundle.getString(
						"PoolWriter.PoolFileResouceChooserDialogTitle");

				errorTitle =
					fgResourceBundle.getString("PoolWriter.messageBoxTitle");
				errorString =
					fgResourceBundle.getString(
						"PoolWriter.errorWritingMessage");

			}
			catch (MissingResourceException e) {
			}
		}
	}
	/**
	 * Creates a new PoolWriter.
	 */
	public PoolWriter() {
		super(dialogTitle, errorTitle);
		super.setValidExtensions(extensions);
	}
	
	/**
	 * Creates a new PoolWriter.
	 */
	 

	public PoolWriter(LexiconManager lexiconManager) {
		this();
		super.setLexiconManager(lexiconManager);
	}
	
	/**
	 * Removes from the vocabulary the words that already have an entry
	 * in a pool of the project.
	 */
	public ArrayList checkVocabulary(IProject project, ArrayList vocabulary) {
		// if there are no resources in the work area or
		// no words in the phonemic expansion list,
		// nothing to do
		if ((project != null) && (vocabulary.size() > 0)) {
			// get all the resources in the work area
			IResource[] resources = null;

			try {
				resources = project.members(false);
			}
			catch (CoreException e) {
				return vocabulary;
			}
			for (int i = 0; i < resources.length; i++) {
				// for each vocabulary file, its pool file may be one of
				// the resources
				String wrdFile = resources[i].getLocation().toOSString();
				// check if we have file spec that we support
				if (wrdFile.endsWith(".wrd") || wrdFile.endsWith(".WRD")) {
					// make a .pbs resource for checking
					String wrdURI =
						resources[i].getProjectRelativePath().toOSString();
					// The name ends in .wrd, so lastDot is never -1. For example "sub/names.wrd"
					// gives "sub/names.pbs".
					int lastDot = wrdURI.lastIndexOf('.');
					String wrdURIBase = wrdURI.substring(0, lastDot);
					IResource pbsResource =
						resources[i].getProject().getFile(
							wrdURIBase + ".pbs");
					// check the complete pool
					String pbsFile = null;
					// The complete .pbs pool is preferred. The .pbsp name is used without checking
					// that it exists, and failing to open it is ignored.
					if (!(new File(pbsResource.getLocation().toOSString()))
						.exists()) {
						// no .pbs pool; use the .pbsp one
						pbsResource =
							resources[i].getProject().getFile(
								wrdURIBase + ".pbsp");
						// check the prune pool
					}
						
					if (pbsResource != null) {
						pbsFile = pbsResource.getLocation().toOSString();
					}
						

					// try to open the file for buffered reading
					FileReader fr = null;
					try {
							
						fr = new FileReader(wrdFile);
					}
					catch (FileNotFoundException e) {
					}

					if (fr != null) {
						LineNumberReader lnr = new LineNumberReader(fr);
						String line = null;
						// line contains the text read

						// read lines from the file until EOF is reached
						do {

							try {
								line = lnr.readLine();
							}
							catch (IOException e) {
								line = null;
							}
							// Lines with only whitespace are skipped, so tokens holds at least one
							// token below.
							if ((line != null)
								&& ((new StringTokenizer(line))
									.hasMoreTokens())) {
								char[] buffer = line.toCharArray();

								// parse the word in the line
								int line_idx = 0;
								int buf_idx = 0;
								int token_idx = 0;
								ArrayList tokens = new ArrayList();
								String word = null;

								while (line_idx < buffer.length) {
									// skip white space
									buf_idx = line_idx;
									while (line_idx < buffer.length
										&& Character
											.isWhitespace(buffer[line_idx])) {
										buf_idx++;
										line_idx++;
									}

									// scan the word
									token_idx = 0;
									// In a quoted token the scan stops before a quote followed by
									// whitespace, and the +2 adds the closing quote. For example
									// "'new york' n uw" gives "'new york'".
									if (buf_idx < buffer.length
										&& buffer[buf_idx] == '\'') {
										// quote followed by whitespace indicates EOW
										while ((line_idx + 2 < buffer.length)
											&& ((buffer[line_idx + 1] != '\'')
												|| !Character
													.isWhitespace(buffer[line_idx + 2]))) {
											token_idx++;
											line_idx++;
										}
										if ((token_idx + 2) <= buffer.length) {
											token_idx = token_idx + 2;
											line_idx = line_idx + 2;
										}
										word =
											line.substring(
												buf_idx,
												buf_idx + token_idx);
										tokens.add(word);
									} else if (
										buf_idx < buffer.length
											&& buffer[buf_idx] != '\'') {
										while (line_idx < buffer.length
											&& !Character
												.isWhitespace(
													buffer[line_idx])) {
											token_idx++;
											line_idx++;
										}
										word =
											line.substring(
												buf_idx,
												buf_idx + token_idx);
										tokens.add(word);
									}
								}
								// extract spelled word separately
								String na = tokens.get(0).toString();
								// compare spelled word
								for (int x = vocabulary.size() - 1;
									x >= 0;
									x--) {
									if (unquoteString(na)
										.equalsIgnoreCase(
											(vocabulary.get(x))
												.toString())) {

										// try to open the file for buffered reading
										FileReader fr_pbs = null;
										try {
											fr_pbs = new FileReader(pbsFile);
										}
										catch (FileNotFoundException e) {
										}

										if (fr_pbs != null) {
											LineNumberReader lnr_pbs =
												new LineNumberReader(fr_pbs);
											String line_pbs = null;
											boolean remove = false;
											do {
												try {
													line_pbs =
														lnr_pbs.readLine();
												}
												catch (IOException e) {
												}
												if ((line_pbs != null)
													&& (line_pbs.length()
														> 0)) {
													String[] w_p =
														getWordPronInLine(
															line_pbs);
													String spelled_word =
														w_p[0];
													// compare word and pronunciations
													if ((tokens.size()) == 1) {
														if (spelled_word
															.equalsIgnoreCase(
																na)) {
															remove = true;
															// remove it
														}
													} else if (
														(tokens.size()) > 1) {
														for (int i1 = 1;
															i1 < tokens.size();
															i1++) {
															if (spelled_word
																.equalsIgnoreCase(
																	tokens.get(
																		i1)
																		.toString())) {
																remove = true;
																// remove it
																break;
															}
														}
													}
												}
												// After a removal the pool scan stops, and the pool
												// file is reopened for each matching vocabulary
												// word.
												if (remove) {
													vocabulary.remove(x);
													break;
												}
												if (line_pbs == null)
													break;
											}
											while (true);
											try {
												fr_pbs.close();
											}
											catch (IOException e) {
											}
										}

									}

								}

							}
							if (line == null)
								break;
						}
						while (true);
						try {
							fr.close();
						}
						catch (IOException e) {
						}
					}

				}
			}
		}
	
		return vocabulary;

	}

	/**
	 * Creates a *.pol file in the pools/&lt;locale&gt; directory next to the
	 * given pool file.
	 *
	 * @param locale the locale of the current project
	 * @param fullPath the path of the pool file
	 * @return the path of the *.pol file
	 */
	public static String createPolFile(Locale locale, String fullPath) {

		String recoLocale = VoiceToolkitPlugin.getDefaultRecoLocale(locale.toString());

		String fileSeparator = System.getProperty("file.separator");
		String userDir = System.getProperty("user.dir");

		// use the directory of the given path, if it has one
		int index = fullPath.lastIndexOf(fileSeparator);
		// A path without a separator falls back to user.dir.
		if (index != (-1))
			userDir = fullPath.substring(0, index);

		String poolsDir = userDir + fileSeparator + "pools";
		String dir = poolsDir + fileSeparator + recoLocale + fileSeparator;
		String poolName = null;
		String pbsPath = null;

		// Make sure directory exists for *.pol file (i.e., ./pools)
		File dirFile = new File(poolsDir);
		// mkdir creates one level at a time, so pools is created before its locale subdirectory.
		if (!dirFile.isDirectory()) {
			dirFile.mkdir();
		}

		// Create subdirectory for each locale, if necessary
		dirFile = new File(dir);
		if (!dirFile.isDirectory()) {
			dirFile.mkdir();
		}

		// fullPath must have an extension. For example "/p/names.pbs" with locale dir "en_US"
		// gives "/p/pools/en_US/names.pol".
		index = fullPath.lastIndexOf(fileSeparator);
		poolName = fullPath.substring(index + 1);
		index = poolName.lastIndexOf('.');
		poolName = poolName.substring(0, index);
		pbsPath = dir + poolName + ".pol";
		
		//create the file 
		File polFile = new File(pbsPath);
		try {
			// The old file is deleted first, so the append-mode writer below regenerates the whole
			// content.
			if (polFile.exists())
				polFile.delete();
			polFile.createNewFile();
			PrintWriter out = null;
			out = new PrintWriter(new FileOutputStream(pbsPath, true));
			out.println("Standard_Baseforms:");
			if (!VoiceToolkitPlugin.isLocaleAP(locale))
				out.println(" Source-Codepage = 1252");
			out.println(" Language = "+recoLocale);
			out.println(" Phone-Type = Phonetic");
			out.println(" File-Prefix = "+poolName);
			out.println(" Source-Directory = "+userDir+fileSeparator);
			out.println(" Word-Lists = "+poolName+".wrd");
			// Baseform-Files keeps the extension of fullPath, so it names either the .pbs or the
			// .pbsp file.
			out.println(" Baseform-Files = "+poolName+fullPath.substring(fullPath.lastIndexOf('.')));
			out.close();
		} catch (IOException e) {			
			Log.log(PoolWriter.class,e);
		} 
		return pbsPath;
	}

	/**
	 * @param tid an error code
	 * @return an error message string
	 */
	public String getErrorMessage(int tid) {
		// tid is not used, and every code gets the same message.
		return errorString;
	}
	/**
	 * @return an array of pronunciations for a spelled word
	 * @param iproject an IProject for the workspace
	 * @param word a spelled word
	 */
	public Lexicon[] getPronunciations(IProject iproject, String word) {

		// if there are no resources in the work area or
		// no word was given, nothing to do
		if ((iproject == null) || word.equals("")) {
			return null;
		}
		// Pool entries store spellings in quoted form, so the lookup uses the same form.
		String sPhrase = PoolWriter.quoteString(word);
			
		// get all the resources in the work area
		IResource[] resources = null;

		try {
			resources = iproject.members(false);
		}
		catch (CoreException e) {
			return null;
		}

		// used for the return value
		ArrayList pronunciations = new ArrayList();

		for (int i = 0; i < resources.length; i++) {

			// check if we have file spec that WE support
			String pbsFile = resources[i].getLocation().toOSString();
			if (isValidFileSpec(pbsFile)) {

				// try to open the file for buffered reading
				FileReader fr = null;
				try {
					fr = new FileReader(pbsFile);
				}
				catch (FileNotFoundException e) {
				}

				if (fr != null) {
					LineNumberReader lnr = new LineNumberReader(fr);
					String line = null;

					// read lines from the file until EOF is reached
					do {
						try {
							line = lnr.readLine();
						}
						catch (IOException e) {
						}

						// parse the word in the line
						if ((line != null) && (line.length() > 0)) {
							String[] w_p = getWordPronInLine(line);
							String first = w_p[0];
							String second = w_p[1];
							if (first.equalsIgnoreCase(sPhrase)) {
								pronunciations.add(second);
							}
						}
						if (line == null)
							break;
					}
					while (true);
					try {
						fr.close();
					}
					catch (IOException e) {
					}
				}
			}
		}

		// now convert that ArrayList to an array which we return
		Lexicon[] lexicons = null;
		// null is returned, not an empty array, when no pool has the word.
		int size = pronunciations.size();
		if (size > 0) {
			lexicons = new Lexicon[size];
			for (int i = 0; i < size; i++) {
				lexicons[i] =
					new Lexicon(
						word,
						(String) pronunciations.get(i),
						16); // phonetic type
			}
		}
		return lexicons;
	}
	/*
	 * parse a line of pbs or wrd into spelled word and pronuciation
	 * if any
	 */

	private static String[] getWordPronInLine(String line) {
		// initialize, just in case for word only line
		String word = line;
		String pron = ""; 
		// find any leading whitespace
		int indx = 0;
		while ((indx < line.length())
			&& ((line.charAt(indx) == ' ') || (line.charAt(indx) == '\t')))
			indx++;

		// check for quoted word
		if ((indx < line.length()) && (line.charAt(indx) == '\'')) {
			// The quoted word runs to the last quote-tab, or else to the last quote-space, and
			// keeps its quotes. For example "'new york'\tn uw" gives "'new york'" and "n uw".
			if (line.indexOf("'\t") != (-1)) { // '<tab>
				word =
					line.substring(
						indx,
						line.lastIndexOf("'\t") + 1); 
				// get single quote
				pron =
					line
						.substring(line.lastIndexOf("'\t") + 1)
						.trim(); 
				// pronuncations if any
			} else if (line.indexOf("' ") != (-1)) { 
					// '<space>
				word = line.substring(indx, line.lastIndexOf("' ") + 1); 
				// get single quote
				pron = line.substring(line.lastIndexOf("' ") + 1).trim(); 
				// pronuncations if any
			}

		} else if (indx < line.length()) { // see if first wspace s/b the
			// end of word

			if (line.indexOf('\t', indx) != (-1)) { // <tab> wspace case
				// In an unquoted line a tab after the leading whitespace takes precedence over a
				// space as the word end. A line with neither is returned whole as the word, with an empty
				// pronunciation.
				word = line.substring(indx, line.indexOf('\t', indx));
				pron =
					line.substring(line.indexOf('\t', indx)).trim(); 
					// pron if any
			} else if (line.indexOf(' ', indx) != (-1)) { //<space> wspace
				word = line.substring(indx, line.indexOf(' ', indx));
				pron = line.substring(line.indexOf(' ', indx)).trim(); 
					// pron if any
			}
		}
		// Everything up to and including the first '|' is dropped. For example "x | n uw" gives "n
		// uw".
		int pringdx = pron.indexOf('|');
		if (pringdx != (-1)) {
			pron = pron.substring(pringdx + 1).trim();
		}
		String[] w_p = { word, pron };

		return w_p;
	}
	/**
	 * Adds quotes to a string if there is a space or single quote in it.
	 * @return a quoted string if there is a space or single quote in name
	 * @param name a string
	 */
	public static String quoteString(String name) {

		// Embedded quotes are doubled inside surrounding quotes. For example "rock 'n roll" gives
		// "'rock ''n roll'".
		if ((name.indexOf(' ') != (-1)) || (name.indexOf('\'') != (-1))) {

			StringBuffer quotedName = null;
			quotedName = new StringBuffer("'");
			for (int i = 0; i <= (name.length() - 1); i++) {

				if (name.charAt(i) == '\'') {
					quotedName.append('\'');
				}

				quotedName.append(name.charAt(i));
			}

			quotedName.append('\'');
			return quotedName.toString();
		} else {
			return name;
		}
	}

	
	
	// implementation methods
	/**
	 * sets the filename
	 * @param name the name of the file
	 */
	protected void setFileName(String name) {
		// provide both a Pool file name and a .wrd file name
		super.fileNames = new String[2];
		// The .wrd name is the pool name with its extension swapped. For example "/p/names.pbsp"
		// gives "/p/names.wrd".
		super.fileNames[0] = name;
		super.fileNames[1] =
			name.substring(0, name.lastIndexOf('.')).concat(".wrd");
	}

	

	/**
	 * Removes quotes from a string if there is a single quote in it.
	 * @return an unquoted string if there is a single quote in name
	 * @param name a string
	 */
	public static String unquoteString(String name) {

		StringBuffer unquotedName = new StringBuffer();

		int icnt = name.indexOf('\'');

		if (icnt != -1) {
			int start = 0;
			int end = name.length() - 1;

			// Surrounding quotes are stripped only when the first character is a quote, and a
			// doubled quote collapses to one. For example "'rock ''n roll'" gives "rock 'n roll".
			if (icnt == 0) {
				start = 1;
				end = name.length() - 2;
			}

			for (int i = start; i <= end; i++) {

				if (name.charAt(i) == '\'') {
					if (name.charAt(i + 1) == '\'') {
						i++;
					} else {
						break;
					}
				}

				unquotedName = unquotedName.append(name.charAt(i));
			}

			return unquotedName.toString();
		} else {
			return name;
		}
	}

	/**
	 * Command interface to file
	 *
	 * @param locale the locale of the current project
	 * @param path a file path
	 * @param lexicons an array of Lexicons
	 * @param replaceInfo 0 to ask the user, otherwise the replace mode
	 * @return 0 if successful
	 */
	public int writeToFile(
		Locale locale,
		String path,
		Lexicon[] lexicons,
		int replaceInfo) {

		// lexicons is an array of an arbitrary number of Lexicon objects
		// extract the individual spellings, pronunciations and types from the
		// objects and store them in separate arrays
		int count = lexicons.length;
		String[] spellings = new String[count];
		String[] pronunciations = new String[count];
		int[] prontypes = new int[count];

		for (int i = 0; i < count; i++) {
			// Every element must be a Pronunciation.
			spellings[i] = ((Pronunciation) lexicons[i]).getSpelledWord();
			pronunciations[i] =
				((Pronunciation) lexicons[i]).getPronunciationString();
			prontypes[i] = ((Pronunciation) lexicons[i]).getPhonologyType();
		}

		int rc = 0; // assume success

		// start with the pool file ...
		if ((rc = writetoPbs(locale,path,spellings,pronunciations,prontypes,replaceInfo))
			!= 0)
			return rc;

		// ... then write to the .wrd file
		if ((rc = writetoWrd(path, spellings, pronunciations, prontypes))
			!= 0)
			return rc;
		
		// without a workspace the .pol file is rebuilt here
		if (ResourcesPlugin.getWorkspace() == null) {
			createPolFile(locale,path);
		}
		
		return 0; // success!

	}

	private int writetoPbs(
		Locale locale,
		String filename,
		String[] spellings,
		String[] pronunciations,
		int[] prontypes,
		int replaceInfo) {
		int i;
		// line numbers of the exact and the spelled matches, 0 if none
		int[] exact = new int[pronunciations.length];
		int[] spelled = new int[pronunciations.length];
		int[] spelledCount = new int[pronunciations.length];

		for (i = 0; i < pronunciations.length; i++) {
			exact[i] = 0;
			spelled[i] = 0;
			spelledCount[i] = 0;
		}

		int iline = 0;

		// A missing pool file leaves all match arrays at 0, so every entry is appended and the
		// file is created.
		try {
			FileReader fr = new FileReader(filename);

			if (fr != null) {
				LineNumberReader lnr = new LineNumberReader(fr);
				String line = null;

				// read lines from the file until EOF is reached
				do {
					line = lnr.readLine();

					// parse the word in the line
					if ((line != null) && (line.length() > 0)) {
						// iline counts non-empty lines only, and the replace pass below counts the
						// same way, so exact[i] can be used there as a line identifier.
						iline++;
						String[] w_p = getWordPronInLine(line);
						String word = w_p[0];
						String pron = w_p[1];

						// compare spelled word and pronunciation
						for (int x = 0; x < pronunciations.length; x++) {
							// Sounds-like entries are written to the pool keyed by the sounds-like
							// text, so the unquoted pool word is compared with the pronunciation
							// string. Only exact[] is set, never spelled[].
							if (prontypes[x] == 8) { // sounds-like type
								// sounds-like entries match on the word only
								if ((unquoteString(word)
									.equalsIgnoreCase(pronunciations[x]))) {

									exact[x] = iline;
									break;

								}
							} else { // not SoundsLikeType

								// An exact match also counts as a spelled match. spelledCount[x]
								// is the number of pool lines with this spelling, and exact[x] and
								// spelled[x] keep the last matching line. The break assigns each
								// pool line to the first matching lexicon only.
								if ((word.equalsIgnoreCase(
									PoolWriter.quoteString(spellings[x])))
									&& (pron.equalsIgnoreCase(
										pronunciations[x]))) {

									exact[x] = iline;
									spelled[x] = iline;
									spelledCount[x] = spelledCount[x] + 1;

									break;
								} else if (
									word.equalsIgnoreCase(
										PoolWriter.quoteString(spellings[x]))) {
									spelled[x] = iline;
									spelledCount[x] = spelledCount[x] + 1;

									break;
								}
							}
						}
					}
				} while (line != null);

				fr.close();
			}
		} catch (FileNotFoundException fnfe) {
			/* File may not exist yet */
		} catch (IOException ioe) {
			/* Ignore */
		}
		int cntCanceled = 0;
		boolean firstAppend = true;
		int cntSoundsLike = 0;
		int cntSkippedSoundsLike = 0;

		for (i = 0; i < pronunciations.length; i++) {
			boolean doReplace = false;
			boolean duplicateWord = false;
			if (replaceInfo == 0) { // ask the user
				Shell shell = new Shell(Display.getDefault());
				String messagedialogtitle =
					fgResourceBundle.getString(
						"PoolWriter.messageBoxTitle");
				if (exact[i] > 0) {
					MessageBox mb = new MessageBox(shell, SWT.OK);
					mb.setText(messagedialogtitle);
					mb.setMessage(
						spellings[i]
							+ ": "
							+ fgResourceBundle.getString(
								"PoolWriter.duplicateExistsMessage"));
					mb.open();
				} else if ((spelled[i] > 0) && (1 == spelledCount[i])) {
					String[] buttons =
						{
							fgResourceBundle
								.getString("PoolWriter.addButtonLabel"),
							fgResourceBundle
								.getString("PoolWriter.replaceButtonLabel"),
							IDialogConstants.CANCEL_LABEL };

					String dlgMessage =
						spellings[i]
							+ ": "
							+ fgResourceBundle.getString(
								"PoolWriter.diffPronMessage")
						+ "\n"
						+ fgResourceBundle.getString(
								"PoolWriter.addOrReplaceMessage");

					Window w =
						new MessageDialog(
							shell,
							messagedialogtitle,
							null,
							dlgMessage,
							MessageDialog.QUESTION,
							buttons,
							0);
					w.open();
					int returnCode = w.getReturnCode();
					// Button 0 (Add) has the same code as Window.OK, and button 1 is Replace.
					// Cancel or closing the dialog counts as cancelled.
					if (returnCode == Window.OK) {
						duplicateWord = true;
					} else if (returnCode == 1) {
						doReplace = true;
					} else {
						cntCanceled++;
					}
				} else if (spelledCount[i] > 1) {
					// multiple spellings should be added
					duplicateWord = true;
				}
				shell.dispose();
			} else if (spelled[i] > 0) {
				// In mode 1 a replace happens only for a single, exact match. Any other spelled
				// match is added as a duplicate.
				if (replaceInfo == 1) {
					// replace if exact and the word occurs once
					if ((exact[i] > 0) && (1 == spelledCount[i])) {
						doReplace = true;
					} else {
						duplicateWord = true;
					}
				} else if (replaceInfo == 2) {
					// In mode 2 a single spelled match is replaced whatever its pronunciation, and
					// several matches lead to an append.
					if (spelledCount[i] == 1) {
						doReplace = true;
					}
					if (spelledCount[i] > 1) {
						duplicateWord = true;
					}
				}
			}
			// An accepted duplicate that also has an exact match overwrites the exact line instead
			// of appending a second copy.
			boolean doReplaceInPlace =
				(duplicateWord) && (exact[i] > 0);

			// Based on results of prompts, replace word in pool if exists or append at end
			if ((!doReplace) && (!doReplaceInPlace)) {
				// write out the data if user says to do so
				char lastChar = '\n';
				long length = 0;
				// Only the first append checks whether the file ends with a newline. Every later
				// line is written with println.
				if (firstAppend) {
					// get last char of file to prefix the write with \n to start on line
					try {
						File file = new File(filename);
						length = file.length();
						if (length > 0) {
							FileInputStream fis = new FileInputStream(file);
							fis.skip(length - 1);
							lastChar = (char) fis.read();
							fis.close();
						}
					} catch (Exception e) {
						// must be problem with file
					}
				}
				PrintWriter out = null;

				try {
					out = new PrintWriter(new FileOutputStream(filename, true));
				}
				catch (FileNotFoundException fnfe) {
					// Returning here stops the lexicons not yet processed. Earlier ones are
					// already written.
					return 128; // file could not be opened
				}
				try {
					if ((firstAppend) && (length > 0) && (lastChar != '\n'))
						out.println();
					firstAppend = false;
					// Only new spellings and accepted duplicates are appended. An exact duplicate,
					// a cancelled prompt or a replace-mode-2 single match with no replace writes
					// nothing here.
					if (((exact[i] == 0) && (spelled[i] == 0)) || (duplicateWord == true)) {
						if (prontypes[i] == 8) { // sounds-like type
							cntSoundsLike++;
							// A sounds-like entry is resolved to phonetic pronunciations, and each
							// one becomes a pool line keyed by the sounds-like text.
							String[] sl =
								this
									.getLexiconManager()
									.getPronunciationsFromSoundsLike(
										pronunciations[i],
										16); // phonetic type
							if (sl != null) {
								for (int x = 0; x < sl.length; x++) {
									out.println(
										PoolWriter.quoteString(pronunciations[i])
											+ " "
											+ sl[x]);
								}
							} else {
								// ask whether to add the unresolved sounds-like entry
								int response = 0;
								// Without a workspace no dialog is shown, response stays 0 and the
								// unresolved entry is added.
								if (ResourcesPlugin.getWorkspace() != null) {
									Shell shellSoundsLike =
										new Shell(Display.getDefault());
									String soundsLikeInvalidTitle =
										fgResourceBundle.getString(
											"PoolWriter.messageBoxTitle");

									String dlgMessage =
										fgResourceBundle.getString(
											"PoolWriter.invalidSoundlike")
											+ "\n"
											+ fgResourceBundle.getString(
											"PoolWriter.addInvalidSoundlike");
									String[] buttons =
										{
											fgResourceBundle.getString(
												"PoolWriter.addButtonLabel"),
											IDialogConstants.CANCEL_LABEL };
									Window w =
										new MessageDialog(
											shellSoundsLike,
											soundsLikeInvalidTitle,
											null,
											dlgMessage,
											MessageDialog.QUESTION,
											buttons,
											0);
									w.open();
									response = w.getReturnCode();
									shellSoundsLike.dispose();
								}
								if (response == 0) {
									out.println(
										PoolWriter.quoteString(pronunciations[i]));
								} else {
									cntSkippedSoundsLike++;
								}
							}
						} else {
							out.println(
								PoolWriter.quoteString(spellings[i])
									+ " "
									+ pronunciations[i]);
						}
					}
					out.close();
				}

				catch (Exception e) {
					return 129; // write failed
				}
			} else {
				// replace the matching entry in place

				int replacePos = 0;
				int replaceLength = 0;
				int seekLength = 0;

				String fpad = "";
				String quotedSpelling = PoolWriter.quoteString(spellings[i]);

				FileReader fr = null;
				try {
					fr = new FileReader(filename);
				}
				catch (FileNotFoundException e) {
				}

				if (fr != null) {
					LineNumberReader lnr = new LineNumberReader(fr);
					String line = null;

					// read lines from the file until EOF is reached
					int linePos = 0;
					iline = 0;
					do {
						try {
							line = lnr.readLine();
						}
						catch (IOException e) {
						}
						// parse the word in the line
						if ((line != null) && (line.length() > 0)) {
							seekLength = line.length();
							iline++;

							String[] w_p = getWordPronInLine(line);
							String word = w_p[0];

							// Without in-place replacement the first line with this spelling is
							// replaced. With it, only the line numbered exact[i] is replaced.
							if ((word.equalsIgnoreCase(quotedSpelling))

								&& ((doReplaceInPlace == false)
									|| (exact[i] == iline))) {

								// get padding between word and pronunciation
								if (quotedSpelling.length()
									< line.trim().length()) {
									String temp =
										line.trim().substring(
											quotedSpelling.length());
									int m = 0;
									while ((m < temp.length())
										&& ((temp.charAt(m) == ' ')
											|| (temp.charAt(m) == '\t')
											|| (temp.charAt(m) == '|'))) {
										// fill the padding string
										fpad = fpad + temp.charAt(m);
										m++;
									}
								}
								replacePos = linePos;
								replaceLength = seekLength;
								break;
							}

							else {
								// readLine drops line terminators, so the character offset of the next
								// line is rebuilt by skipping whitespace characters after this line in
								// the file. Blank lines are skipped the same way.
								try {
									linePos = linePos + seekLength;
									FileReader fis =
										new FileReader(filename);
									fis.skip(linePos);
									// skip any white space at the end of the line
									while (Character
										.isWhitespace(
											(char) (fis.read()))) {
										linePos++;
									}
									fis.close();
								} catch (Exception e) {
									// on EOF
								}
							}

						}
						if (line == null)
							break;
					}
					while (true);
					try {
						fr.close();
					}
					catch (IOException e) {
					}
				}
				try {
					FileInputStream fis = new FileInputStream(filename);

					// available() is taken as the whole file length, and the file is read with a
					// single read call.
					int len = fis.available();

					if (len > 0) {
						byte data[] = new byte[len];

						fis.read(data, 0, data.length);

						// replacePos and replaceLength are character offsets into the String
						// decoded from those bytes with the same default encoding as the reader.
						String inData = new String(data);

						fis.close();

						StringBuffer out_StBu = new StringBuffer(inData);

						// fpad is still the literal "" when no padding was collected, so a single
						// space becomes the default separator.
						if (fpad == "") {
							fpad = " ";
						}
						out_StBu =

							out_StBu.replace(
								replacePos,
								replacePos + replaceLength,
								quotedSpelling
									+ fpad
									+ (pronunciations[i] == null
										? ""
										: pronunciations[i]));
						PrintWriter outPBS = null;

						outPBS =
							new PrintWriter(
								new FileOutputStream(filename, false));

						outPBS.print(out_StBu.toString());
						outPBS.close();
					} else {
						fis.close();
					}

				} catch (Exception e) {
					return 129; // write failed
				}
			}
		}
		// The cancel flag is set when every prompt was cancelled, or when every sounds-like entry
		// was skipped.
		if (cntCanceled == pronunciations.length
			|| (cntSoundsLike != 0 && cntSkippedSoundsLike == cntSoundsLike)) {
			LexiconWriter.setCancelOnReplace(true);
		}
		return 0; // success
	}
	private int writetoWrd(
		String filename,
		String[] spellings,
		String[] pronunciations,
		int[] prontypes) {
		boolean[] writeit = new boolean[pronunciations.length];
		for (int i = 0; i < pronunciations.length; i++) {
			writeit[i] = true;
		}
		String wrdfile =
			filename.substring(0, filename.lastIndexOf('.')).concat(".wrd");
		File wrdFile = new File(wrdfile);
		try {
			// only need to do refresh if file did not exist
			if (wrdFile.createNewFile() == true
				&& ResourcesPlugin.getWorkspace() != null) {
				try {
					ResourcesPlugin.getWorkspace().getRoot().refreshLocal(
						IResource.DEPTH_INFINITE,
						null);
				} catch (Exception e) {
					// ignore
				}
			}
		} catch (IOException ioe) {
			// ignore
		}

		// need to read in entire .wrd file and check if it already exists there
		// if so, ignore this pronuncation
		try {
			FileReader fr = new FileReader(wrdfile);
			if (fr != null) {
				LineNumberReader lnr = new LineNumberReader(fr);
				String line = null;

				// read lines from the file until EOF is reached
				String na = null;
				String np = null;

				do {
					line = lnr.readLine();

					// parse the word in the line
					if ((line != null) && (line.length() > 0)) {
						// for .wrd file just read in word not the pronunciations
						char[] buffer = line.toCharArray();

						// parse the word in the line
						int line_idx = 0;
						int buf_idx = 0;
						int token_idx = 0;
						int tokens = 0;
						String word = null;

						while (line_idx < buffer.length) {
							// skip white space
							word = line;
							buf_idx = line_idx;
							while (line_idx
								< buffer.length
									&& Character
										.isWhitespace(buffer[line_idx]))
								{
								buf_idx++;
								line_idx++;
							}

							// scan the word
							token_idx = 0;
							if (buf_idx < buffer.length
								&& buffer[buf_idx] == '\'') {
								// quote followed by whitespace indicates EOW
								while ((line_idx + 2 < buffer.length)
									&& ((buffer[line_idx + 1] != '\'')
										|| !Character
											.isWhitespace(
											buffer[line_idx + 2]))) {
									token_idx++;
									line_idx++;
								}
								if ((token_idx + 2) <= buffer.length) {
									token_idx = token_idx + 2;
									line_idx = line_idx + 2;
								}
								word =
									line.substring(
										buf_idx,
										buf_idx + token_idx);
							} else if (
								buf_idx < buffer.length
									&& buffer[buf_idx] != '\'') {
								while (line_idx < buffer.length
									&& !Character
										.isWhitespace(buffer[line_idx])){
									token_idx++;
									line_idx++;
								}
								word = line.substring(buf_idx, buf_idx + token_idx);
							}
							// na is the first token and np the latest one. A sounds-like entry is
							// skipped only when both match. Any other entry is skipped when any
							// token equals its quoted spelling.
							tokens++;
							if (tokens == 1)
								na = word;
							else
								np = word;

							// compare word
							for (int x = 0; x < pronunciations.length; x++) {
								if (prontypes[x]
									== 8) { // sounds-like type
									if ((PoolWriter.quoteString(spellings[x])
										.equalsIgnoreCase(na))
										&& (PoolWriter
											.quoteString(pronunciations[x])
											.equalsIgnoreCase(np))) {
										writeit[x] = false;
										break;
									}
								} else {
									if (word.equalsIgnoreCase(
										(PoolWriter.quoteString(
											spellings[x])))) {
										writeit[x] = false;
										break;
									}
								}
							}

						}
					}
					if (line == null)
						break;
				}
				while (true);

				fr.close();
			}
		} catch (FileNotFoundException fnfe) {
			/* File may not exist yet */
			Log.log(PoolWriter.class, fnfe);

		} catch (IOException ioe) {
			Log.log(PoolWriter.class, ioe);

		}
		long flength = 0;
		char lastChar = '\n';

		try {
			flength = wrdFile.length();

			if (flength > 0) {

				FileInputStream fis = new FileInputStream(wrdFile);
				fis.skip(flength - 1);
				lastChar = (char) fis.read();
				fis.close();

			}
		} catch (Exception e) {
			return 129; // file could not be read
		}

		// write out the data if user says to do so
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileOutputStream(wrdfile, true));
		}
		catch (FileNotFoundException fnfe) {
			return 128; // file could not be opened
		}

		// This keeps appended entries from joining the last existing line.
		if ((flength > 0) && (lastChar != '\n'))
			out.println();
		for (int i = 0; i < pronunciations.length; i++) {

			//write it only if writeit[i] is true
			if (writeit[i]) {
				try {
					// Sounds-like entries are written as "spelling sounds-like", both quoted as
					// needed. For example "IBM 'eye b m'".
					if (prontypes[i] == 8) { // sounds-like type
						out.println(
							PoolWriter.quoteString(spellings[i])
								+ " "
								+ PoolWriter.quoteString(pronunciations[i]));
					} else {
						out.println(
							PoolWriter.quoteString(spellings[i]));
					}

				} catch (Exception e) {
					// must be a problem with the file
					return 129;
				}
			}
		}

		out.close();

		return 0; // success
	}
}
