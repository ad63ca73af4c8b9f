package com.ibm.voicetools.manager.eci;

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

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * ECIWriter is the GUI helper which helps show the necessary dialogs
 * and confirmation boxes for the creation or modification of a .ECI file.
 */
public class ECIWriter extends LexiconWriter {

	// Resource bundle and strings used by the dialogs of this writer.
	private static ResourceBundle fgResourceBundle = null;
	
	private static String dialogTitle = null;
	private static String errorTitle = null;
	private static String errorString = null;
	private static String[] extensions;
	
	static {
		// Gets the resouce bundle for the dialogs.
		try {
			// When the bundle is missing, dialogTitle, errorTitle and errorString all stay null.
			fgResourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.manager.eci.ECIWriterResources"); 				//$NON-NLS-1$
		} catch (MissingResourceException x) {
			fgResourceBundle = null;
		}
		// Gets the strings to be used in this writer
		try { 
			if (fgResourceBundle != null) {
				dialogTitle = fgResourceBundle.getString("ECIWriter.ECIFileResouceChooserDialogTitle");
				errorTitle = fgResourceBundle.getString("ECIWriter.messageBoxTitle");
				errorString = fgResourceBundle.getString("ECIWriter.errorWritingMessage");
			}
		} catch(MissingResourceException x) { 
		}
		
		extensions = new String[] {"*.eci"};
	}

	/**
	 * Constructor for a ECIWriter.
	 */
	public ECIWriter() {
		// The titles are set in the static block before any constructor runs.
		super(dialogTitle,
				errorTitle);
		setValidExtensions(extensions);
	}
	
	/**
	* Constructor for a ECIWriter created from a
	* LexiconManager.
	* @param LexiconManager lexManager: the LexiconManager
	* from which the ECIWriter
	* is created.
	*/
	public ECIWriter(LexiconManager lexManager) {
		// this() runs first so the valid extensions are set before the manager.
		this();
		setLexiconManager(lexManager);
	}
	
	/**
	 * Adds the lexicon delimiters around a lexicon pronunciation.
	 * The pronunciation should not already contain these delimiters 
	 * upon being passed into this method.  If an already delimited
	 * pronunciation is passed in the result will be the original 
	 * pronunciation with delimiters being added around it again.  
	 * Once returned, the appropriate delimiters will then surround 
	 * the passed in pronunciation.
	 * @param String pron: The spelled pronunciation to be delimited.
	 * @return The pronunciation passed in with the lexicon delimiters
	 * 			around it.
	*/
	public String addDelimiters(String pron) {
		
		String pronunciation = new String("");
				
		Locale currentLocale = getLocale();
		
		// Pulls the pronunciation apart by spaces.
		StringTokenizer tokens = new StringTokenizer(pron);
		
		// Example: "ni3 hao3" becomes "`[+ni3] `[+hao3]".
		if (VoiceToolkitPlugin.isLocaleChinese(currentLocale) || VoiceToolkitPlugin.isLocaleCantonese(currentLocale)) {
			while (tokens.hasMoreTokens()) 
				pronunciation += "`[+" + tokens.nextToken() + "] ";
		}
		else if (VoiceToolkitPlugin.isLocaleAP(currentLocale)) {
			// Nothing to add for the other AP locales: the pronunciation is kept as it is.
			pronunciation = pron;
		}
		else {
			while (tokens.hasMoreTokens()) {
				// Except for French, a token with no ".1" that does not start with "." gets ".1"
				// in front. Example: "hEl" becomes "`[.1hEl]", while ".0lo" becomes "`[.0lo]".
				String nextToken = tokens.nextToken();
				
				// Checks to see if the appropriate "stress" marker needs to be inserted.
				if (!VoiceToolkitPlugin.isLocaleFrench(currentLocale))
					if ((nextToken.indexOf(".1") == -1) && (!nextToken.startsWith(".")))
						nextToken = ".1" + nextToken;
									
				pronunciation += "`[" + nextToken + "] ";
			}
		}

		// Drops the trailing space after the last token.
		return pronunciation.trim();
	}
	
	/**
	 * Gets the appropriate error message for this LexiconWriter subclass.
	 * This is the ECIWriter.errorWritingMessage string of the resource bundle.
	 * @param int errorType: the type of error to find.  This is currently not used.
	 * @return the error string associated with this error code.
	 */
	public String getErrorMessage(int errorType) {
		// errorType is ignored. The result is null when the bundle or key was missing.
		return errorString;
	}
	
	/**
	 * Gets the pronunciation of a word from the .ECI files within a project.
	 * @param IProject currProj: the project which should be searched
	 * @param String words: the word for which the pronunciation is desired.
	 * @return a single lexicon entry holding the pronunciation found for this word,
	 * 			or a null pronunciation if none was found.
	 */
	public Lexicon[] getPronunciations(IProject currProj, String words) {
		
		// Defaults returned when nothing is found: null pronunciation, type 0, part of speech 0.
		String foundPron = null;
		int foundType = 0;
		int foundPos = 0;		
		
		Locale currentLocale = getLocale();
		
		// words must not be null. An empty word or null project skips the search.
		if (currProj != null && !words.equals("")) {
			
			// Fallback pronunciations for Japanese proper nouns and
			// sahen nouns, with their phonology types.
			String koyuumeish_isp = null;
			int koyuumeish_isp_type = 0;
			String sahen_isp = null;
			int sahen_isp_type = 0;
			int futsuu_type = 0;
						
			// Gets the members of the project.
			IResource[] members = null;
			try {
				// Only direct members of the project are listed, so .eci files inside folders are
				// not searched. On CoreException members stays null.
				members = ((IContainer) currProj).members(false);
			} catch(CoreException e) {}
			
			ArrayList fileNames = new ArrayList();
			
			// Loops through all the ECI file within the project.
			for (int bigIndex = 0; members != null && bigIndex < members.length; bigIndex++) {
				// Gets the file name associated with the eci dictionary.
				String tempFile = members[bigIndex].getLocation().toOSString();
				if (isValidFileSpec(tempFile)) {
					FileReader eci = null;
					try {
						eci =  new FileReader(tempFile);
					} catch (FileNotFoundException exc) {}
					// If there is an ECI dictionary to be used then we find all the necessary lexicon entries within the .ECI file. 
					if (eci != null) {
						
						LineNumberReader readIn = new LineNumberReader(eci);
						String currLine = null;
						do {
							try {
								currLine = readIn.readLine();
							} catch (IOException exception) {}
							// Empty and whitespace-only lines are skipped.
							if (currLine != null && currLine.length() > 0 && (new StringTokenizer(currLine)).hasMoreTokens()) {
								String[] wordPosPron = getWordPosPronInLine(currentLocale, currLine);
						    	String word = wordPosPron[0];
							    String pos = wordPosPron[1];				    
							    String pron = wordPosPron[2];
							    
							    // Delimited pronunciations are stored without their delimiters.
							    if (hasDelimiters(pron)) {
								    pron = removeDelimiters(pron);
								    // 32 marks a delimited pronunciation and 8 a plain one.
								    // writeToEci adds delimiters again only for 32.
								    foundType = 32;
								} else
									foundType = 8;							    
																										
							    // If it is an exact match with a pronunciation then we use this pronuncation.
							    if (words.equalsIgnoreCase(word) && pron.length() > 0) {
							    	
							    	// Japanese matches do not break, so later lines in the same
							    	// file can override. A common noun always wins. The last
							    	// proper noun and sahen noun matches are kept as fallbacks.
							    	if (VoiceToolkitPlugin.isLocaleJapanese(currentLocale)) {
										if (pos.equalsIgnoreCase("futsuumeishi")) {
										    foundPron = pron;
										    foundPos = 1;
										    futsuu_type = foundType;
										} else if (pos.equalsIgnoreCase("koyuumeishi")) {
										    koyuumeish_isp = pron;
									        koyuumeish_isp_type = foundType;
									    } else if (pos.equalsIgnoreCase("sahenmeishi")) {
										    sahen_isp = pron;
									        sahen_isp_type = foundType;		    
									    }
									}
									else if (VoiceToolkitPlugin.isLocaleChinese(currentLocale)) {
										// Chinese matches count only with part of speech mingci.
										// Other parts of speech for the same word are ignored.
										if (pos.equalsIgnoreCase("mingci")) {
										    foundPos = 4;
										    foundPron = pron;
									        break;
									    }
									}
									else {
										// For other locales the first case-insensitive word match
										// wins, with part of speech 0.
										foundPos = 0;
										foundPron = pron;
										break;
									}																
								}							   							
							}
						} while (currLine != null);
						try {
							readIn.close();
						} catch (IOException exception) {}
						if (foundPos == 1)
							foundType = futsuu_type;
					}
				}				
				// If it is an exact match then we use this pronuncation.
				if (foundPron != null)
					break;						
			}
					
				// If there is no common noun match then a proper noun or sahen noun match is used.
				if (foundPron == null) {
					// A proper noun fallback is preferred over a sahen noun. Codes 2 and 3 are the
					// ones posToString maps back to these names.
					if (koyuumeish_isp != null) {
						foundPron = koyuumeish_isp;
						foundType = koyuumeish_isp_type;
						foundPos = 2;
					} 
					else {
						if (sahen_isp != null) {
							foundPron = sahen_isp;
							foundType = sahen_isp_type;
							foundPos = 3;
						}
					}
				}			
			} 		
					
		// Returns the results.
		Lexicon[] result = new Lexicon[1];
		// Always a one-element array. Its pronunciation is null, and its type 0, when no match was
		// found.
		result[0] = new Lexicon(words, foundPron, (foundPron == null) ? 0 : foundType, foundPos);
		return result;
	}

	/**
	 * Splits a line on whitespace. For AP locales the second token is the part of speech; the rest
	 * is rejoined with single spaces. Example (AP): "tokyo koyuumeishi to o kyo" gives {"tokyo",
	 * "koyuumeishi", "to o kyo"}. An empty line gives three empty strings.
	 */
	private static String[] getWordPosPronInLine(Locale currentLocale, String currLine) {
		String word = "";
		String pos = "";
		String pron = "";
		
		boolean hasPos = false;
		if (VoiceToolkitPlugin.isLocaleAP(currentLocale))
			hasPos = true;
		    	
    	int i = 0;
    	StringTokenizer tokens = new StringTokenizer(currLine);
		while (tokens.hasMoreTokens()) {
			String temp = tokens.nextToken();
			if (i == 0)
		    	word = temp;
			else if (i == 1 && hasPos)
				pos = temp;
			else
				pron += temp + " ";
			i++;
		}
		
		String[] result = { word, pos, pron.trim() };
		return result;
	}
	
	/**
	 * Determines if a given pronunciation has lexicon delimiters 
	 * around it already.  
	 * @param String pron: the pronunciation to be searched
	 * @return true if the pronunciation has lexicon delimiters, 
	 * 		otherwise false
	*/
	public boolean hasDelimiters(String pron) {
		// A null or empty string is interpretted as false.
		if (pron == null || pron.length() == 0)
			return false;
				
		Locale currentLocale = getLocale();
		
		// Places the pronunciation into its syllable parts.
		StringTokenizer tokens = new StringTokenizer(pron);
		
		// If there are no delimiters then we return false
		if (VoiceToolkitPlugin.isLocaleChinese(currentLocale) || VoiceToolkitPlugin.isLocaleCantonese(currentLocale)) {
			// Every token must start with "`[+" and end with "]", with none of ` [ + ] inside.
			// Example: "`[+ni3] `[+hao3]" is true, "ni3" is false.
			while (tokens.hasMoreTokens()) {
				String nextToken = tokens.nextToken();
				// If there is a missing delimiter or an error
				// with the token then false is returned.
				if (!nextToken.startsWith("`[+") || !nextToken.endsWith("]"))
					return false;				
				// Gets the string itself between the delimiters.
				String spellPron = nextToken.substring(3, nextToken.lastIndexOf("]"));				
				// Looks for other delimiters in the pronunciation.  
				// If any are found then false is returned.
				if (spellPron.indexOf("`") != -1 || spellPron.indexOf("[") != -1 || spellPron.indexOf("+") != -1 
								|| spellPron.indexOf("]") != -1)
					return false;
			}
			// There are delimiters present and there 
			// are no extranoues delimiters found.
			return true;
		}
		else {
			// If there is no delimiters then we return false
			while (tokens.hasMoreTokens()) {
				// Every token must start with "`[" and end with "]". A '+' inside is also
				// rejected, so "`[+x]" is false here.
				String nextToken = tokens.nextToken();
				// If there is a missing delimiter or an error
				// with the token then false is returned.
				if (!nextToken.startsWith("`[") || !nextToken.endsWith("]"))
					return false;
				// Gets the string itself between the delimiters.
				String spellPron = nextToken.substring(2, nextToken.lastIndexOf("]"));
				// Looks for other delimiters in the pronunciation.  
				// If any are found then false is returned.
				if (spellPron.indexOf("`") != -1 || spellPron.indexOf("[") != -1 
					|| spellPron.indexOf("+") != -1 || spellPron.indexOf("]") != -1)
					return false;
			} 
			// There are delimiters present and there 
			// are no extranoues delimiters found.
			return true;
		}		
	}	
	
	/**
	 * Converts the integer value of the part of speech to its string equivalent
	 * depending on the current locale.
	 * @param partOfSpeech: the integer part of speech value.
	 * @return partOfSpeech: the string part of speech value.
	*/	
	public String posToString(int partOfSpeech) {
		
		String stringPartOfSpeech = "";
	
		Locale currentLocale = getLocale();
		
		// Codes 1 to 4 map the same in every locale. Any other code uses the locale default, and
		// stays "" for non-AP locales, so those entries are written without a part of speech.
		if (partOfSpeech == 1)
			stringPartOfSpeech = "futsuumeishi";		
		else if (partOfSpeech == 2)
			stringPartOfSpeech = "koyuumeishi";
		else if (partOfSpeech == 3)
			stringPartOfSpeech = "sahenmeishi";
		else if (partOfSpeech == 4)
		 	stringPartOfSpeech = "mingci";
		else {
			if (VoiceToolkitPlugin.isLocaleJapanese(currentLocale)) 
				stringPartOfSpeech = "futsuumeishi";
			else if (VoiceToolkitPlugin.isLocaleChinese(currentLocale)) 
				stringPartOfSpeech = "mingci";
			else if (VoiceToolkitPlugin.isLocaleAP(currentLocale)) 
				stringPartOfSpeech = "undefined";			
		}
		
		return stringPartOfSpeech;
	} 	   

	/**
	 * Removes the lexicon delimiters around a lexicon pronunciation.
	 * The pronunciation should already contain lexicon delimiters 
	 * upon being passed into this method.
	 * @param String pron: The delimited pronunciation to be cleared.
	 * @return The pronunciation passed in without the lexicon delimiters
	 * 			around it.
	*/
	public String removeDelimiters(String pron) {		
		String pronunciation = new String("");
				
		Locale currentLocale = getLocale();
		
		// Pulls the pronunciation apart by spaces.
		StringTokenizer tokens = new StringTokenizer(pron);
				
		// Assumes every token is delimited. A token without "]" makes substring throw
		// StringIndexOutOfBoundsException, so callers check hasDelimiters first.
		if (VoiceToolkitPlugin.isLocaleChinese(currentLocale) || VoiceToolkitPlugin.isLocaleCantonese(currentLocale)) {
			while (tokens.hasMoreTokens()) {
				String nextToken = tokens.nextToken();
				
				// Removes the delimiters.
				pronunciation += (nextToken.substring(3, nextToken.lastIndexOf("]")) + " ");		
			}
		}
		else {
			while (tokens.hasMoreTokens()) {
				String nextToken = tokens.nextToken();
				// Removes the delimiters.
				pronunciation += (nextToken.substring(2, nextToken.lastIndexOf("]")) + " ");
			}			
		}
		
		return pronunciation.trim();
	}
	
	/** 
	 * Write the given arrays to .ECI file.
	 * Pronunciations of the delimited phonology type get lexicon
	 * delimiters added before they are written.
	 * @param locale the locale of the .ECI file and pronunciations.
	 * @param fileName the name of the .ECI file to be written to.
	 * @param wordsArray the words to be used in the .ECI file.  There
	 * should be one word for each corresponding pronunciation.
	 * @param pronArray the pronunciation for each word.
	 * @param phoTypes the phonology type of each pronunciation.
	 * @param posArray the part of speech of each word.
	 * @param mode the mode for the behavior of the .ECI writer.  There are 
	 * several modes to be found within the <code>LexiconWriter</code> API.
	 * @return 0 if the procedure was successful, anything else if an error occurred.
	 */
	private int writeToEci(Locale locale, String fileName, String[] wordsArray, 
					String[] pronArray, int[] phoTypes, int[] posArray, int mode) {
						
		//	For each pronunciation, initially assumes the pronunciation is not found in the file
		//	and should be added. The pronunciation is added if neither an identical 
		//	word/part of speech/pronunciation record is found	nor an identical word/part
		//	of speech record is found. Parallel arrays to the pronArray, either dupPron or
		//	dupWord, are set to true if a pronunciation is found in either of those categories.
		boolean[] dupPron = new boolean[pronArray.length];
		boolean[] dupWord = new boolean[pronArray.length];		
		String[] posString = new String[pronArray.length];
			
		for (int index = 0; index < pronArray.length; index++) {
			dupPron[index] = false;
			dupWord[index] = false;
			// Pronunciations of phonology type 32 are delimited in place, so the comparison with
			// file lines uses the same delimited form those lines are stored in.
			if (phoTypes[index] == 32)
				pronArray[index] = addDelimiters(pronArray[index]);
			posString[index] = posToString(posArray[index]);
		}	
		
		//	Process for finding word, part of speech pairs with pronunciations
		//	that match the word and part of speech of the given word. Search
		//	process terminates with exact match of word/part of speech/pronunciation
		//	or with a word/part of speech match if pronunciation does not match.
		String spelled = null;
		String partOfSpeech = null;
		String pron = null;

		// Attempts to open the given .ECI file.
		try {
			// If the file does not exist, every flag stays false, so every entry is appended and
			// the append stream creates the file.
			FileReader input = new FileReader(fileName);
			LineNumberReader reader = new LineNumberReader(input);
			String nextLine = null;
			int nextLineLength = 0;
			do {			
				// Reads the next line in the file from the current position.
				nextLine = reader.readLine();
				if (nextLine != null)
					nextLineLength = nextLine.length();
				else
					nextLineLength = 0;
													
				if (nextLineLength > 0) {
					
					String[] wordPosPron = getWordPosPronInLine(locale, nextLine);
			    	spelled = wordPosPron[0];
				    partOfSpeech = wordPosPron[1];				    
				    pron = wordPosPron[2];						
					
					// For all the arrays of words, they are compared to find if they
					// match any lines in the file to set a value in the parallel
					// dictionary find/add arrays.
					for (int innerLoop = 0; innerLoop < pronArray.length; innerLoop++) {
						
						// If there is a pronunciation for the word, part of speech pair in the 
						// current line of the file already and it is the same pronunciation as
						// currently been searched for the dictionary.
						if ((wordsArray[innerLoop].equalsIgnoreCase(spelled)) && (posString[innerLoop].equalsIgnoreCase(partOfSpeech)) && (pronArray[innerLoop].equalsIgnoreCase(pron))) {
							// A file line marks only the first array entry it matches, because of
							// the break. Flags are never cleared, so an entry can have both
							// dupPron and dupWord set when the file holds its word/part of speech
							// with two different pronunciations.
							dupPron[innerLoop] = true;
							break;
						} 
						// Else if there is only a word, part of speech pair in the 
						// current line of the file that is currently been searched for.
						else if (wordsArray[innerLoop].equalsIgnoreCase(spelled) && posString[innerLoop].equalsIgnoreCase(partOfSpeech)) {
							dupWord[innerLoop] = true;
							break;
						}
					}
				}
			} while (nextLine != null);

			input.close();
		} catch(FileNotFoundException e) {
		} catch(IOException e) { }

		// Now each pronunciation is either appended to the file or,
		// for a word already in the file, replaces the old pronunciation.
		
		int dictionaryTerminated = 0;
	
		// For each different pronunciation using each spoken phonetc,
		// it attempts to add it to the lines in the file based on the
		// flags found above.
		for (int j = 0; j < pronArray.length; j++) {

			// Whether the existing pronunciation of the word is to be replaced.
			boolean replace = false;
		
			// For the global mode:
			if (mode == 0) {
				// Mode 0 asks the user for each duplicate. Mode 2 replaces silently. Any other
				// mode leaves existing entries unchanged.
				Shell currentShell = new Shell(Display.getDefault());
				String msgTitle = fgResourceBundle.getString("ECIWriter.messageBoxTitle");
				
				// If there is a duplicate pronunciation:
				if (dupPron[j]) {
					MessageBox msgBox = new MessageBox(currentShell, SWT.OK);
					msgBox.setText(msgTitle);	
					String msgString = wordsArray[j] + " " + posString[j] + ": " 
								+ fgResourceBundle.getString("ECIWriter.duplicateExistsMessage");
					msgBox.setMessage(msgString);
					msgBox.open();									
				}
				
				// If there is a duplicate word without part of speech:
				if (dupWord[j]) {
					String msgString = wordsArray[j] + " " + posString[j] + ": " 
								+ fgResourceBundle.getString("ECIWriter.wordExists") + "\n" 
								+ fgResourceBundle.getString("ECIWriter.replacePronunciation");
					// Sets the replace and cancel strings.
					String[] dialogButtonLabels = { fgResourceBundle.getString("ECIWriter.replaceButtonLabel"),
								IDialogConstants.CANCEL_LABEL };
					// Button 0 is the replace label, so return code 0 means replace. Cancel or
					// closing the dialog counts toward dictionaryTerminated.
					Window overwriteDlg = new MessageDialog(currentShell, msgTitle, null, msgString,
						MessageDialog.QUESTION, dialogButtonLabels, 0); 
					overwriteDlg.open();
					
					// If the overwrite option is not chosen then a counter is incremented.
					if (overwriteDlg.getReturnCode() != 0)
						dictionaryTerminated++;
					else 
						replace = true;
				}
				currentShell.dispose();
			}
			// In overwrite-replace mode an existing word is replaced without asking.
			else if (dupWord[j] && (mode == 2))
				replace = true;

			// If the word is not in the .ECI file, the entry is appended.
			if (!dupPron[j] && !dupWord[j]) {
								
				// Used to check if there is a new line at the end of the .ECI being read.
				char addNew = '\12';				
				// The initial '\12' is octal for '\n', so an empty or missing file gets no extra
				// line break before the first entry.
				long fileSize = 0;
				
				// A failure while checking the last byte returns 129 and abandons the remaining
				// entries.
				try {
					File ECIFile = new File(fileName);
					fileSize = ECIFile.length();
					// There is data in the file.
					if (fileSize > 0) {						
						// Checks to see if there is a new line at the end of the 
						// .ECI that is being read in and sees whether or not a 
						// new line should or should not be added. 
						FileInputStream fis = new FileInputStream(ECIFile);
						// Reads only the last byte. When it is not '\n', a line break is written
						// first so the new entry starts on its own line.
						fis.skip(fileSize - 1);
						addNew = (char) fis.read();
						fis.close();							
					}
				} 
				catch (Exception e) { return 129; }
												
				PrintWriter dictionary = null;
				// Opens in append mode. Failing to open returns 128 and abandons the remaining
				// entries.
				try {
					dictionary = 
					new PrintWriter(new FileOutputStream(fileName, true));
				} catch (FileNotFoundException e) { return 128; }	
				
				// Entries are written as "word pron", or "word pos pron" when the part of speech
				// string is not empty, with single spaces.
				String entry = null;			
				
				try { 
					// If anything needs to appended at the end of the .ECI.
					if ((fileSize > 0) && (addNew != '\n'))
						dictionary.println();
						
					// Writes the entry to the dictionary.
					if (posString[j].equals("")) 
						entry = wordsArray[j] + " " + pronArray[j];
					else
						entry = wordsArray[j] + " " + posString[j] +
							" " + pronArray[j];					
					dictionary.println(entry);
						
					// Closes the dictionary.
					dictionary.close();
				} catch (Exception e) { return 129; }			
			} 
			// The word is a duplicate and it should be replaced.
			else if (replace) { 	
				
				// The location of the spaces on either side of the word to be replace.
				int spaceIndex = 0;
				int lineLength = 0;
				int currentIndex = 0;
				
			    String afterWord;
			    String afterPOS;
			    String space1 = "";
				String space2 = "";
			    
			    // Determines if there is a element which should be replaced.
				FileReader ECI = null;
				try {
					ECI =  new FileReader(fileName);
				} catch (FileNotFoundException exc) {}
				
				if (ECI != null) {
					
					LineNumberReader readIn = new LineNumberReader(ECI);
					String currLine = null;
					do {
						// Gets the next line from the .ECI file.
						try {
							currLine = readIn.readLine();						
						} catch (IOException exception) {}
						if (currLine != null) {
							
							String[] wordPosPron = getWordPosPronInLine(locale, currLine);							
					    	spelled = wordPosPron[0];
						    partOfSpeech = wordPosPron[1];	
							String pronun = wordPosPron[2];
							
						    // If the string matches the spelled string pulled
						    // out of the file and it should be replaced.
							if (spelled.equalsIgnoreCase(wordsArray[j]) && partOfSpeech.equalsIgnoreCase(posToString(posArray[j]))) {
								
								// If there is more on the line than the word then
								// we need to look around and checks the spaces.
								if (wordsArray[j].length() < currLine.trim().length()) {									
									space1 = "";
									space2 = "";
									
									// space1 is the run of spaces and tabs after the word, reused
									// in the new entry so the existing gap is kept. Example:
									// "hello\t\t`[x]" gives "\t\t".
									afterWord = currLine.trim().substring(spelled.length());

									for (int z = 0; z < afterWord.length(); z++)
										if (afterWord.charAt(z) == ' ' || afterWord.charAt(z) == '\t')
											space1 += afterWord.charAt(z);
										else if ((afterWord.charAt(z) != ' ') && (afterWord.charAt(z) != '\t'))
											break;
												
									if (!partOfSpeech.equals("")) {
										// space2 is the whitespace run after the part of speech,
										// kept the same way for the gap before the pronunciation.
										afterPOS = currLine.trim().substring(spelled.length() + space1.length() + partOfSpeech.length());
										for (int z = 0; z < afterPOS.length() ; z++) 
											if ((afterPOS.charAt(z) == ' ') || (afterPOS.charAt(z) == '\t'))
												space2 += afterPOS.charAt(z);
											else if ((afterPOS.charAt(z) != ' ') && (afterPOS.charAt(z) != '\t'))
												break;										
									}			
								}		
								// spaceIndex and lineLength mark the span that is swapped for
								// entry. lineLength excludes the line terminator, so the line
								// break after the replaced entry stays.
								spaceIndex = currentIndex;
								lineLength = currLine.length();
								break;
							}
							// Finds the next line in the file which will be read from.
							try {
								// currentIndex tracks where the next line's first non-whitespace
								// character starts. It adds the line length, then skips the line
								// break, any blank lines and any leading whitespace of the next
								// line. Example: for "a x\n\nb y", after the first line 3 is
								// added, then both '\n' are skipped, giving 5, where 'b' starts.
								currentIndex += currLine.length();
								FileReader fis = new FileReader(fileName);
								fis.skip(currentIndex);
								char temp2 = (char) fis.read();
								while (Character.isWhitespace(temp2)) {
									currentIndex++;
									temp2 = (char) fis.read();
								}
								fis.close();
							} catch(Exception excpt) {}
						}	
					} while (currLine != null);						
				}		
			
				// Replaces the old pronunciation with the new 
				// one while keeping the white space the same.
				try {
					currentIndex = spaceIndex;					
					String entry = null;
					if (posString[j].equals(""))
						entry = wordsArray[j] + space1 + pronArray[j];
					else
						entry = wordsArray[j] + space1 + posString[j] + space2 + pronArray[j];
					
					if (ECI != null)
						ECI.close();
					//  Reads the file into a string, and then deletes the old line.
					FileInputStream fis = new FileInputStream(fileName);
					// Reads the whole file and rebuilds it with the old line replaced. An empty
					// file is left untouched.
					int available = fis.available();
				    if (available > 0 ) {
				    	byte[] buf = new byte[available];
				    	fis.read(buf, 0, available);
				    	String readin = new String(buf);
				    	fis.close();
				    	
				    	// Deletes the old pronunciation.					    	
				    	StringBuffer temper = new StringBuffer(readin);
				    	// Swaps the characters in [currentIndex, currentIndex + lineLength) for
				    	// the new entry. If the new entry is longer or shorter than the old line,
				    	// the rest of the file shifts.
				    	temper = temper.replace(currentIndex, (currentIndex + lineLength), entry);					    													    	
				    	
				    	//  Overwrites the file with the current buffer.
					    PrintWriter dictionary = new PrintWriter(new FileOutputStream(fileName, false));
					    dictionary.print (temper.toString());
					    dictionary.close(); 
				    }
				    else
				    	fis.close();
				} catch (Exception excep) { return 129; }
			}
		}// End Loop		
	
		// If a "cancel" option was chosen for every word pronunciation
		if (dictionaryTerminated == pronArray.length) 
			setCancelOnReplace(true);

		// Returns 0 even when prompts were cancelled; cancellation is reported only through
		// setCancelOnReplace. That flag is also set for an empty pronArray, since 0 equals 0.
		return 0;
	}	
	
	/** 
	 * Write the given pronunciations to a .ECI file.
	 * Pronunciations of the delimited phonology type get lexicon
	 * delimiters added before they are written.
	 * @param locale the locale of the .ECI file and pronunciations.
	 * @param fileName the name of the .ECI file to be written to.
	 * @param pronunciations the pronunciations to be used in the .ECI file.
	 * @param mode the mode for the behavior of the .ECI writer.  There are 
	 * several modes to be found within the <code>LexiconWriter</code> API.
	 * @return 0 if the procedure was successful, anything else if an error occurred.
	 */
	public int writeToFile(Locale locale, String fileName, Lexicon[] pronunciations, int mode) {
		// Every element must be a Pronunciation, otherwise the cast throws ClassCastException.
		int count = pronunciations.length;
		String[] words = new String[count];
		String[] prons = new String[count];
		int[] types = new int[count];		
		int[] poss = new int[count];		
		
		for (int i = 0; i < count; i++) {
			// Gets each individual lexicon pronunciation.
			words[i] = ((Pronunciation) pronunciations[i]).getSpelledWord();
			prons[i] = ((Pronunciation) pronunciations[i]).getPronunciationString();
			types[i] = ((Pronunciation) pronunciations[i]).getPhonologyType();
			poss[i] = ((Pronunciation) pronunciations[i]).getPartOfSpeech();
		}		
		return writeToEci(locale, fileName, words, prons, types, poss, mode);
	}	
}
