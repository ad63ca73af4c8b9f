/*
 * Edits a pronunciation pool file, where each line holds a word, an optional run of spaces, tabs
 * or '|', and a pronunciation, and keeps a companion ".wrd" file with the same base name in the
 * same project. The create, play, fill and sort actions parse lines through getEntryFromLine,
 * which leaves its results in shared fields (currentWord, currentPron, separator,
 * currentLineStart/Length). Pronunciations from LexiconManager are applied by processLexicon,
 * which inserts or replaces document lines, appends the entry to the .wrd file and re-initialises
 * any open editor on it. The manager and writer are created in init for file inputs, or lazily by
 * whichever method needs them first. The viewer is static and shared by all instances, and fill
 * runs on a worker thread that sends its edits through Display.syncExec.
 */
package com.ibm.voicetools.manager.pool;

import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.ide.utilities.ToolsTextEditor;
import com.ibm.voicetools.ide.utilities.ToolsToggleLineNumberAction;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconListener;
import com.ibm.voicetools.lexicon.LexiconManager;
import com.ibm.voicetools.lexicon.util.Pronunciation;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Editor for pronunciation pool files.
 */
public class PoolEditor extends ToolsTextEditor
implements LexiconListener
{
	private static final String PLUGIN_ID           = "com.ibm.voicetools.lexicon.doc";
	private static final String PREFIX              = PLUGIN_ID + ".";
	/**
	 * Help context id set in initializeEditor: the plug-in id, a dot, and a fixed suffix.
	 */
	private static final String PRONUNCIATION_POOL_FILE = PREFIX + "Pronunciation_Pool_File";

	/**
	 * Context-menu group names; GROUP_EDITOR is placed after GROUP_PRONUNCIATION in
	 * editorContextMenuAboutToShow.
	 */
	private static final String GROUP_PRONUNCIATION = "Pronunciation";
	private static final String GROUP_EDITOR	= "Text Editor";

	/**
	 * Static, so one line-number setting covers every PoolEditor instance; read by hasLineNumbers
	 * and set by enableLineNumbers.
	 */
	private static boolean fEnableLineNumbers = false;

	private LexiconManager mgr = null;
	private PoolWriter writer = null;
	private IDocument doc;
	/**
	 * Shared by all instances and set by createActions and each process*Action, so the static
	 * getCursorPos and setCursorPos act on whichever viewer was stored last.
	 */
	private static ITextViewer viewer;
	/**
	 * Pronunciation that processLexicon applies; set by applyLexicon or by composePronunciation in
	 * the create action.
	 */
	private Pronunciation outputLexicon;
	/**
	 * Offset and length, delimiter included, of the line last parsed or edited; processLexicon
	 * reads and updates them.
	 */
	private int currentLineStart;
	private int currentLineLength;
	/**
	 * A value of -1 means no line is chosen; processLexicon then works on the last line of the
	 * document.
	 */
	private int currentLine = -1;
	private String currentWord = null;
	private String currentPron;
	private IFile file = null;
	/**
	 * Derived from the editor's file by swapping its extension for ".wrd"; recomputed in
	 * doSetInput and in every getEntryFromLine call.
	 */
	private IFile wrdFile = null;
	private IProject project = null;
	private Locale locale = null;
	private String currentSnlk;
	private String currentEnginePhon;
	/**
	 * Set by saveWrdFile to the last open editor on the .wrd file that saved.
	 */
	private IEditorPart wrdEditorToInit = null;
	/**
	 * The exact delimiter run found between word and pronunciation, e.g. " | ", so processLexicon
	 * can rebuild lines with the same spacing.
	 */
	private String separator = "";

	/**
	 * Written inside a syncExec Runnable; syncExec blocks until the Runnable finishes, so the
	 * caller can read it right afterwards.
	 */
	private boolean error = false;

	/**
	 * Reset to 0 by the create action and raised by each applyLexicon call.
	 */
	static int count = 0;

	/**
	 * Constructor creates the PBS editor.
	 */
	public PoolEditor()
	{
		super();

		// Register PBS editor in PBS environment.
		PBSSEFEditorEnvironment.connect(this);			
		// Create the SourceViewerConfiguration which manages:
		//    - the content types and configurations
		//    - the document partitioning
		//    - the document partitioners
		setSourceViewerConfiguration(new PBSSourceViewerConfiguration(this));
	}

	/**
	 * Stores the lexicon, runs processLexicon with the given mode, then clears the per-entry
	 * fields so the next call does not reuse the last word; returns processLexicon's result.
	 */
	public boolean applyLexicon(Pronunciation outputLexicon, int mode)
	{
		this.outputLexicon = outputLexicon;

		boolean result = processLexicon(mode);
		this.currentWord = null;
		this.currentPron = "";
		this.currentSnlk = "";
		this.currentEnginePhon = "";

		count++;
		return result;
	}
	/**
	 * Creates the actions corresponding to the menu items
	 */
	protected void createActions() 
	{
		// Base actions are created first; the source viewer is saved in the static field so
		// getCursorPos works before any action runs.
		super.createActions();

		//save local reference to sourceViewer
		viewer = this.getSourceViewer();
		// Create the PBS actions
		String label;

		label = PoolManagerPlugin.getResourceString("PoolEditor.PBSCreatePronunciationAction");
		this.setAction("PBSCreatePronunciationAction", 
		new PBSCreatePronunciationAction(this, label, this.getSourceViewer()));

		label = PoolManagerPlugin.getResourceString("PoolEditor.PBSPlayPronunciationAction");
		this.setAction("PBSPlayPronunciationAction",
		new PBSPlayPronunciationAction(this, label, this.getSourceViewer()));

		label = PoolManagerPlugin.getResourceString("PoolEditor.PBSFillPronunciationAction");
		this.setAction("PBSFillPronunciationAction",
		 new PBSFillPronunciationAction(this, label, this.getSourceViewer()));

		label = PoolManagerPlugin.getResourceString("PoolEditor.PBSSortAction");
		this.setAction("PBSSortAction",
		 new PBSSortAction(this, label, this.getSourceViewer()));

		// Registered under the same id that editorContextMenuAboutToShow adds to the menu.
		this.setAction("ToggleLineNumbersAction", new ToolsToggleLineNumberAction(this));
	}
	public void createParentControl(Composite parent)
	{
		// Forwards straight to the base createPartControl.
		super.createPartControl(parent);
	}
	protected void doSetInput(IEditorInput input) throws CoreException
	{
		// The base call must come first so getEditorInput returns the new input; the cast requires
		// a file-based input.
		super.doSetInput(input);
		
		IFile inputFile = ((IFileEditorInput)getEditorInput()).getFile();
		project = inputFile.getProject();
		
		String wrdName = inputFile.getProjectRelativePath().toOSString();
		// The name must contain a '.'; e.g. "lex/names.pool" becomes "lex/names.wrd".
		int extension = wrdName.lastIndexOf('.');
		wrdName = wrdName.substring(0, extension).concat(".wrd");
		wrdFile = project.getFile(wrdName);
	}

	/**
	 * Adds the PBS items to the given menu.  Appends the PBS
	 * actions to the context menu.
	 */
	public void editorContextMenuAboutToShow(IMenuManager menu) {

		// Standard items first; the pronunciation group follows "group.rest" and the editor group
		// follows the pronunciation group.
		super.editorContextMenuAboutToShow(menu);
		
		// Create a new group below the text editing group.
		this.addGroup(menu, "group.rest", GROUP_PRONUNCIATION);
		this.addAction(menu, GROUP_PRONUNCIATION, "PBSCreatePronunciationAction");
		this.addAction(menu, GROUP_PRONUNCIATION, "PBSPlayPronunciationAction");
		this.addAction(menu, GROUP_PRONUNCIATION, "PBSFillPronunciationAction");

		this.addGroup(menu, GROUP_PRONUNCIATION, GROUP_EDITOR);
		this.addAction(menu, GROUP_EDITOR, "PBSSortAction");
		this.addAction(menu, GROUP_EDITOR, "ToggleLineNumbersAction");
	}

	public void enableLineNumbers(boolean enable) { fEnableLineNumbers = enable; }

	/**
	 * Returns the start offset of the shared viewer's selection, or 0 when there is no viewer or
	 * no selection.
	 */
	public static int getCursorPos() {
		int cursorPos = 0;

		if (viewer != null) {

			Point point = viewer.getSelectedRange();

			if (point != null) {
				cursorPos = point.x;
			}
			else
			{
				System.out.println("point == null");
			}
		}
		else
		{
			System.out.println("viewer == null");
		}
		return cursorPos;
	}

	/**
	 * Returns the entry (word and pronunciation) on the given line
	 * @param line - the line to read
	 * @param select - if true, selects the corresponding text field
	 * @return - PBSEntry, or null if the line holds no word
	 */
	public PBSEntry getEntryFromLine(int line, boolean select)
	{
		// Clears the word and pronunciation, parses the line and may rewrite it to quote the word;
		// for AP locales it then looks the word up in the .wrd file before building the entry.
		PBSEntry entry = null;
		this.currentWord = null;
		this.currentPron = "";
		int currentPos = 0;
		int wordLength = 0;
		try {
			this.currentLineStart = this.doc.getLineOffset(line);
			this.currentLineLength = this.doc.getLineLength(line);

			// Only a last line without a delimiter can have length 0; it yields null.
			if (this.currentLineLength == 0) return entry;

			//determine width of current word.
			int endOfLine = this.currentLineStart + this.currentLineLength;
			currentPos = this.currentLineStart;
			int wordPos = currentPos;

			// Skip leading whitespace
			while	(currentPos < endOfLine &&
					 (this.doc.getChar(	currentPos) == ' ' ||
					   this.doc.getChar(currentPos) == '\t') )
			{
				// wordPos follows currentPos so it ends on the first non-blank character.
				wordPos++;
				currentPos++;
			}

			// Get next word, check for embedded quotation marks.
			String wrd;
			char[] wrdChars;
			char quoteChar = '\'';
			int quoteCount = 0;
			boolean insideQuote = false;
			// A single quote toggles insideQuote, so whitespace inside quotes stays in the word;
			// e.g. "'new york' n uw" gives the token "'new york'" with quoteCount 2. The do loop
			// always takes at least one character.
			do
			{
				if	(this.doc.getChar(currentPos) == quoteChar) {
					 quoteCount++;
					 insideQuote = !insideQuote;
				}
				wordLength++;
				currentPos++;
			}
			while (	currentPos < endOfLine &&
					(insideQuote ||
					 (!insideQuote && !Character.isWhitespace(this.doc.getChar(currentPos)))) );

			// Always true here, because the do loop ran at least once.
			if	(wordLength > 0)
			{
				// word found
				if (quoteCount%2 == 0) {
					// quotation marks are balanced
					this.currentWord = this.doc.get(wordPos, wordLength).trim();
					if (this.currentWord.length() > 0) {
						// Strip quotation marks if they exist
						String wordStripped = PoolWriter.unquoteString(this.currentWord);
						if (wordStripped.length() > 0)
							this.currentWord = wordStripped;						
					} else {
						// The token was only whitespace, such as the '\n' of a blank line; report
						// no word and scan for a pronunciation from the word start.
						currentPos = wordPos;
						this.currentWord = null;
						wordLength = 0;
					}
				}
				else {
					// quotation marks are unbalanced
					wrd = this.doc.get(wordPos, wordLength);
					// With an odd quote count the scan ran to the end of the line, e.g. "o'neil
					// ow" gives "o'neil ow" plus the delimiter, so the word is cut at its first
					// whitespace, giving "o'neil".
					wrdChars = wrd.toCharArray();
					int i = 0;
					while	(i < wrdChars.length &&
							 !Character.isWhitespace(wrdChars[i])) {
						i++;
					}
					this.currentWord = wrd.substring(0, i);
					wordLength = this.currentWord.length();

					// And now supply quotation marks
					String quotedString = PoolWriter.quoteString(this.currentWord);

					// Try to replace text in viewer with quoted string
					final int quotedWordPos = wordPos;
					final int quotedWordLength = wordLength;

					this.error = false;  // error flag for use in threaded code.
					// Use the current display when on the UI thread,
					// otherwise the default display.
					Display mainProcessingThread = Display.getCurrent();
					if (mainProcessingThread == null) {
					   mainProcessingThread = Display.getDefault();
					}					   
					mainProcessingThread.syncExec (new Runnable () {
						public void run () {
							try {
								doc.replace(quotedWordPos, quotedWordLength, quotedString);
							}
							catch(BadLocationException e) {
								PoolEditor.this.error = true;
							}
						}
					});					
					// When the replace fails the text stays unquoted and scanning resumes from the
					// offset computed from i.
					if (this.error) {
						currentPos = this.currentLineStart + i;
					}
					else {
						// After a successful replace the quoted text is longer, so the position
						// and end of line are recomputed from the new line length.
						this.currentWord = PoolWriter.unquoteString(quotedString);
						wordLength = quotedString.length();
						currentPos = wordPos + wordLength;
						this.currentLineLength = this.doc.getLineLength(line);
						endOfLine = this.currentLineStart + this.currentLineLength;
					}
				}
			}

			// Skip whitespace before looking for pronunciation
			int separatorLength = 0;
			separator = "";
			while	(currentPos < endOfLine &&
					 (this.doc.getChar(	currentPos) == ' '  ||
					  this.doc.getChar(	currentPos) == '\t' ||
					  this.doc.getChar(	currentPos) == '|')) {
				separator = separator.concat(Character.toString(this.doc.getChar(currentPos)));
				separatorLength++;
				currentPos++;
			}

			// Check the rest of the line for pronunciation characters
			int pronPos = currentPos;
			int pronLength = 0;
			while	(currentPos < endOfLine &&
					 this.doc.getChar(	currentPos) != '\r' &&
					 this.doc.getChar(currentPos) != '\n')
			{
				currentPos++;
				pronLength++;
			}

			this.currentPron = this.doc.get(pronPos, pronLength);
			// Strip surrounding whitespace.
			this.currentPron = this.currentPron.trim();

			//found a word
			//highlight it in text window (if parameter enabled)
			if (select) {
				//select text field in current line
				this.viewer.setSelectedRange(wordPos, wordLength+separatorLength+this.currentPron.length());
				this.viewer.revealRange(wordPos, wordLength+separatorLength+this.currentPron.length());
			}
		}
		catch(BadLocationException e) {
			Log.log(PoolEditor.class, "BadLocationException is caught");
		}
		catch(java.lang.StringIndexOutOfBoundsException e) {
			Log.log(PoolEditor.class, e.getMessage());
		}

		// Default phonology type; it changes to 8 only when the .wrd lookup below finds a match.
		int phonologyType = 16;

		// Lazily sets up the file, project and manager when init did not, e.g. for a non-file
		// input.
		if (file == null) {
			file = ((IFileEditorInput)getEditorInput()).getFile();
			project = file.getProject();
		}
		
		if (mgr == null) {
			mgr = new LexiconManager(project);
			writer = new PoolWriter(mgr);
			locale = mgr.getLocale();
		}
		
		String wrdFileName = file.getProjectRelativePath().toOSString();
		int extension = wrdFileName.lastIndexOf('.');
		wrdFileName = wrdFileName.substring(0, extension).concat(".wrd");
		wrdFile = project.getFile(wrdFileName);

		// The .wrd lookup runs only for locales that VoiceToolkitPlugin.isLocaleAP accepts.
		if (VoiceToolkitPlugin.isLocaleAP(locale)) {

			// Keeps the quoted pool word and its pronunciation before the lookup can overwrite
			// currentWord.
			if (this.currentWord != null) {
				currentSnlk =
					PoolWriter.quoteString(this.currentWord);
				currentEnginePhon = currentPron;
			}		
			// Look the word up in the wrd file
			InputStreamReader stream = null;
			try {
				// A missing .wrd file leaves stream null, and the lookup is skipped.
				stream = new FileReader((wrdFile.getLocation().toOSString()));
			}
			catch (FileNotFoundException e) { }
			
			if	(stream != null) {
				LineNumberReader reader = new LineNumberReader(stream);
				String lineText = null;

				boolean foundMatch = false;
				String headWord = null;
				// The pool word is compared with the second and later fields of each .wrd line.
				String pron = this.currentWord;
				String searchTerm = null;
	
				// Every line is read to the end, so when several .wrd lines match, the last one
				// sets the head word.
				do {
					foundMatch = false;
					try {
						lineText = reader.readLine();
					} catch (IOException e1) { lineText = null; }
					if (lineText != null) {
						int tokenLength = 0;
						char[] chrs = lineText.toCharArray();
						int fieldIndex = 0;
						int i = 0;
						int newTokStart = i;
						while (i < chrs.length) {
							newTokStart = i;
							while (i < chrs.length &&
								   Character.isWhitespace(chrs[i])) {
								newTokStart++;
								i++;
							}
							tokenLength = 0;
							char quote = '\'';
							// A quoted field runs to a quote followed by whitespace; e.g. for "'a
							// b' x" the loop stops with tokenLength 3, the +2 adds both quotes and
							// the substring is "'a b'".
							if (newTokStart < chrs.length && chrs[newTokStart] == quote) {
								while (i+2 < chrs.length &&
									   (chrs[i+1] != quote ||
									    !Character.isWhitespace(chrs[i+2]))) {
									tokenLength++;
									i++;
								}
								if (tokenLength+2 <= chrs.length) {
									tokenLength += 2;
									i+= 2;
								}
								searchTerm = lineText.substring(newTokStart, newTokStart+tokenLength);
							} else {
								// An unquoted field ends at the next whitespace.
								if (newTokStart < chrs.length && (chrs[newTokStart] != quote)) {
									while (i < chrs.length && !Character.isWhitespace(chrs[i])) {
										tokenLength++;
										i++;
									}
									searchTerm = lineText.substring(newTokStart, newTokStart+tokenLength);
								}
							}
	
							fieldIndex++;
		
							// Field 1 is the head word; any later field equal to the pool word,
							// ignoring case, is a match.
							if (fieldIndex == 1) {
								// Store the wrd entry
								headWord = PoolWriter.unquoteString(searchTerm);
							} else {
								// Compare the remaining fields with the word
								String foundPron = PoolWriter.unquoteString(searchTerm);
								if (foundPron.equalsIgnoreCase(pron))
									foundMatch = true;
							}
						}

						// On a match the pool word becomes the pronunciation and the .wrd head
						// word becomes the word.
						if (foundMatch) {
							currentPron = pron;
							this.currentWord = headWord;
							phonologyType = 8;
						}
					}
				} while (lineText != null);

				try {
					stream.close();
				} catch (IOException e) {	}
			}
		}

		// No entry unless a non-empty word was found.
		if(this.currentWord != null && this.currentWord.length() > 0) {
			entry = new PBSEntry(this.currentWord, this.currentPron, phonologyType);
		}

		return entry;
	}
	
	/**
	 * Parses and selects the line in currentLine, which the caller sets; a word with no
	 * pronunciation becomes a word-only Lexicon, and a missing word gives null.
	 */
	public Lexicon getPronunciationFromLine()
	{
		Lexicon pron;

		PBSEntry entry = getEntryFromLine(this.currentLine, true);

		if (entry != null &&
			entry.word != null &&
			entry.word.length() > 0) {
			if (entry.pronunciation.length() == 0) {
				pron = new Lexicon(entry.word);
			}
			else {
				pron = new Lexicon(entry.word, entry.pronunciation, entry.phonology);
			}
			return pron;
		}
		return null;
	}
	
	/*
	 * getToolsPreferenceStore
	 * this method creates and returns a preference store to be used by the base class
	 * ToolsTextEditor.
	 */
	protected IPreferenceStore getToolsPreferenceStore()
	{
		// Each call makes a new PreferenceStore backed by "PrefStore.file" in the plug-in's state
		// location and installs it before returning it.
		Plugin vp = PoolManagerPlugin.getInstance();
		setPreferenceStore(new PreferenceStore
		     (vp.getStateLocation()+"/PrefStore.file"));
		return getPreferenceStore();
	}

	public boolean hasLineNumbers() 
	{
		return fEnableLineNumbers;
	}
	
	public void init(IEditorSite site, IEditorInput input)
	        throws PartInitException {

		// The manager is created only for file inputs; otherwise mgr stays null until a later
		// method creates it.
		super.init(site, input);

		IFileEditorInput fileInput = input instanceof IFileEditorInput 
									 ? (IFileEditorInput) input
									 : null;

		if (fileInput != null) {
			file = fileInput.getFile();
			project = file.getProject();

			mgr = new LexiconManager(project);
			writer = new PoolWriter(mgr);
			locale = mgr.getLocale();
		}
	}

	protected void initializeEditor()
	{
		super.initializeEditor(); 
		setHelpContextId(PRONUNCIATION_POOL_FILE);
	}

	/**
	 * Finds the cursor line, saves any open .wrd editor, builds a Lexicon from the line, asks the
	 * manager to compose a pronunciation and applies it interactively with mode 0.
	 */
	public void processCreatePronunciationAction(ITextViewer viewer)
	{
		// Hold on to the current source viewer
		PoolEditor.viewer = viewer;
		// Get current selection in the source document
		this.doc = viewer.getDocument();
		try {
			int currentPos = viewer.getSelectedRange().x;
			// A negative offset returns at once, before the fields are reset.
			if (currentPos < 0) {
				return;
			}
			else {
				currentLine = this.doc.getLineOfOffset(currentPos);
			}
		}
		catch(BadLocationException e) {
			Log.log(PoolEditor.class, "BadLocationException is caught");
		}
		catch(java.lang.StringIndexOutOfBoundsException e) {
			Log.log(PoolEditor.class, e.getMessage());
		}
		// Save the open WRD file first.
		if	(this.saveWrdFile()) {

			// Create a pronunciation from selection in source document.
			Lexicon pron = getPronunciationFromLine();

			if (mgr == null) {
				file = ((IFileEditorInput)getEditorInput()).getFile();
				project = file.getProject();
				
				mgr = new LexiconManager(project);
				writer = new PoolWriter(mgr);
				locale = mgr.getLocale();
			}
	
			// Makes this editor the manager's LexiconListener.
			mgr.setLexiconListener(this);

			// Counting starts from zero for this create request.
			PoolEditor.count = 0;
			outputLexicon = mgr.composePronunciation(project, pron, 4112);
					
			// Mode 0 lets processLexicon ask the user through dialogs when the word already
			// exists.
			processLexicon(0);
		}
		
		// Resets the shared state so the next action does not reuse this line.
		this.currentWord = null;
		this.currentPron = "";
		this.currentSnlk = "";
		this.currentEnginePhon = "";
		this.currentLine = -1;
	}

	public void processFillPronunciationAction(ITextViewer sourceViewer)
	{
		// Hold on to the current source viewer
		PoolEditor.viewer = sourceViewer;
		// Get current selection in the source document
		this.doc = sourceViewer.getDocument();
		int numLines = this.doc.getNumberOfLines();
		if (numLines <= 0) return;

		// By default the whole document; with a non-empty selection, from the line of its first
		// character to the line of its last, e.g. x=10, y=25 covers the lines of offsets 10 and
		// 34.
		int loff = 0;
		int lines = numLines - 1;
		try {
			Point point = sourceViewer.getSelectedRange();
			if (point.x >= 0 && point.y > 0) {
				loff = this.doc.getLineOfOffset(point.x);
				lines = this.doc.getLineOfOffset(point.x+point.y-1);
			}
		}
		catch(BadLocationException e) {
			Log.log(PoolEditor.class, "BadLocationException is caught");
		}
		catch(java.lang.StringIndexOutOfBoundsException e) {
			Log.log(PoolEditor.class, e.getMessage());
		}

		//put this processing in a threadable operation
		class DoFill implements IRunnableWithProgress {
			private ITextViewer viewer;
			private int lineFirst;
			private int lineLast;
			public DoFill(ITextViewer viewer, int lineFirst, int lineLast)
			{
				this.viewer = viewer;
				this.lineFirst = lineFirst;
				this.lineLast = lineLast;
			}
			public void run(IProgressMonitor progressMonitor)
			{
				PoolEditor.this.processFillPronunciations(progressMonitor, this.viewer, this.lineFirst, this.lineLast);
			}
		}
		DoFill fill = new DoFill(sourceViewer, loff, lines);
		Shell shell = getSite().getShell();
		try {
			ProgressMonitorDialog pm = new ProgressMonitorDialog(shell);
			// This forks the work onto a worker thread and allows cancel. The filling therefore
			// uses syncExec for document edits, and exceptions from the run are logged.
			pm.run(true, true, fill);
		}
		catch (InvocationTargetException e) {
			Log.log(this, e);
		}
		catch (InterruptedException e) {
		}
	}

	/**
	 * First gathers every word in the range with no pronunciation, then fetches pronunciations for
	 * each and applies them on the UI thread; checks for cancel before and during each phase.
	 */
	private void processFillPronunciations(IProgressMonitor progressMonitor, ITextViewer sourceViewer, int loff, int lines)
	{
		ArrayList words = new ArrayList();
		if	(progressMonitor != null) {
			if (progressMonitor.isCanceled())
				return;
			// report processing begun.
			progressMonitor.beginTask(PoolManagerPlugin.getResourceString("PoolEditor.fillFindWordsTask"), (lines - loff + 10) / 10);
			progressMonitor.subTask(PoolManagerPlugin.getResourceString("PoolEditor.fillFindWordsSubtask"));
		}

		for	(int line = loff; line <= lines; line++)
		{
			PBSEntry pbs = getEntryFromLine(line,false);
			if (pbs != null &&
				pbs.word != null &&
				pbs.word.length() > 0) {
				if	(pbs.pronunciation.length() == 0) {
					// word needs pronunciation
					words.add(pbs.word);
				}
			}
			// The test uses the absolute line number, so with a start line that is not a multiple
			// of ten the unit count can differ by one.
			if	(progressMonitor != null && line%10 == 0) {
				if (progressMonitor.isCanceled())
					return;
				progressMonitor.worked(1);
			}
		}

		int len = words.size();
		if	(len > 0) {
			if	(progressMonitor != null) {
				if (progressMonitor.isCanceled())
					return;
				// Restarts progress with one unit per word.
				progressMonitor.beginTask(PoolManagerPlugin.getResourceString("PoolEditor.fillGenerateTask"),len);
			}
			try {
				if (mgr == null) {
					file = ((IFileEditorInput)getEditorInput()).getFile();
					project = file.getProject();
					
					mgr = new LexiconManager(project);
					writer = new PoolWriter(mgr);
					locale = mgr.getLocale();
				}

				// Use the current display when on the UI thread,
				// otherwise the default display.
				Display mainProcessingThread = Display.getCurrent();
				if (mainProcessingThread == null) {
					mainProcessingThread = Display.getDefault();
				}

				for	(int i = 0; i < len; i++) {
					String word = (String)words.get(i);
					if	(progressMonitor != null) {
						if (progressMonitor.isCanceled())
							return;
						progressMonitor.subTask(PoolManagerPlugin.getResourceString("PoolEditor.fillGenerateSubtask")+" "+word);
						progressMonitor.worked(1);
					}

					// A word may yield several lexicons; each non-null one is applied separately.
					Lexicon lexicons[] =
						mgr.getPronunciation(new Lexicon(word), 16);
					
					if (lexicons != null && lexicons.length > 0) {
						for (int j = 0; j < lexicons.length; j++) {
							final Lexicon pronunciation = lexicons[j];
							if (pronunciation != null) {
								mainProcessingThread.syncExec(new Runnable() {
									public void run() {
										// applyLexicon edits the document and may use the viewer,
										// so it runs through syncExec on the UI thread; mode 1
										// lets processLexicon add entries without prompting.
										applyLexicon(pronunciation, 1);
									}
								});
							}
						}
					}
				}
			} catch (final EngineNotFoundException e1) {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						MessageBox dialog = new MessageBox(getSite().getShell(), SWT.OK);
						dialog.setText(PoolManagerPlugin.getResourceString("PoolEditor.dialogTitle"));
						dialog.setMessage(e1.getMessage());
						dialog.open();
					}
				});
			}
		}
		if	(progressMonitor != null)
			progressMonitor.done();
	}

	/**
	 * processLexicon
	 * Process and apply lexicon in source viewer.
	 */
	public boolean processLexicon(int mode)
	{
		// Builds the key and the .wrd line, tries the current line, then scans the whole document,
		// then inserts a new line; when an entry goes in it is also appended to the .wrd file.
		// Returns true if an entry was inserted, or if the current line already holds the same
		// pronunciation.
		boolean isInserted = false;
		String snlk;
		String soundsLike;

		if (this.outputLexicon != null) {
			// snlk is the quoted spelled word; the .wrd line is snlk alone unless the phonology
			// type is 8.
			snlk =
				PoolWriter.quoteString(this.outputLexicon.getSpelledWord().trim());
			soundsLike = this.outputLexicon.getPronunciationString().trim();
			String quotedSoundsLike = null;
			String line = null;
			String key = snlk;
			String[] snlkOptions = null;
			line = snlk;
			// An empty separator becomes one space so word and pronunciation stay apart.
			if (separator == "") { separator = " "; }
			// For type 8 the quoted sounds-like becomes the search key and the .wrd line is "snlk
			// separator quotedSoundsLike".
			if (this.outputLexicon.getPhonologyType() == 8) {
				if (mgr == null) {
					file = ((IFileEditorInput)getEditorInput()).getFile();
					project = file.getProject();
					mgr = new LexiconManager(project);
					this.writer = new PoolWriter(mgr);
					locale = mgr.getLocale();
				}
				quotedSoundsLike = PoolWriter.quoteString(soundsLike);
				snlkOptions = mgr.getPronunciationsFromSoundsLike(soundsLike, 16);
				key = quotedSoundsLike;
				line = snlk + separator + quotedSoundsLike;
			}

			int keyLength = key.length();
			
			// Create shell for pop up messages
			Shell shell = getSite().getShell();
			String title =
				PoolManagerPlugin.getResourceString("PoolEditor.dialogTitle");

			// Mode 3 gives option 2, mode 2 gives option 1 (replace) and every other mode gives 0
			// (add); these follow the dialog button order.
			int option = -1;
			String message = "\n";
			
			if(mode == 3)
				option = 2;
			else if(mode == 2)
				option = 1;
			else
				option = 0;
			
			// For type 8 with known words, the message has one line per word after a leading "\n";
			// with none, mode 0 asks the user, and any option but add returns false, so modes 2
			// and 3 give up silently.
			if (quotedSoundsLike != null) {
				if (snlkOptions != null) {
					for (int count = 0; count < snlkOptions.length; count++) {
						 message += quotedSoundsLike + separator + snlkOptions[count] + '\n';
					}
				}
				else {
					// No words map to the sounds like; ask before adding it
					message = quotedSoundsLike + '\n';
					if(mode == 0) {
						String[] msg = {
							PoolManagerPlugin.getResourceString("PoolEditor.invalidSoundlike"),
							"\n",
							PoolManagerPlugin.getResourceString("PoolEditor.addInvalidSoundlike")};

						String buttonLabels[] = {
								PoolManagerPlugin.getResourceString("PoolEditor.addButtonLabel"),
								IDialogConstants.CANCEL_LABEL};
												
						MessageDialog dialog = new MessageDialog(shell, title, null,
							msg[0] + msg[1] + msg[2],
							MessageDialog.QUESTION,
							buttonLabels,0);
						dialog.open();
						option = dialog.getReturnCode();
					}
					if (option != 0)
						return false;
				}
			}
			else {
				// For other types the inserted text is "snlk separator soundsLike" plus a newline.
				message = snlk + separator + soundsLike + '\n';
			}

			if (viewer == null)
				viewer = this.getSourceViewer();
			this.doc = viewer.getDocument();

			int numLines = this.doc.getNumberOfLines();
			String wrdLine;

			try {
				// If needed, append an extra line at the end of
				// the document that ends in '\n'.
				if (this.doc.getLineLength(numLines-1) > 0) {
					this.doc.replace(this.doc.getLineOffset(numLines-1) +
									this.doc.getLineLength(numLines-1), 0, "\n");
					numLines = this.doc.getNumberOfLines();
				}
	
				// An unset or out-of-range line falls back to the last, empty line.
				if	(this.currentLine < 0 || this.currentLine >= numLines) {
					this.currentLine = numLines-1;
					this.currentLineStart = this.doc.getLineOffset(this.currentLine);
					this.currentLineLength = this.doc.getLineLength(this.currentLine);
				}
				else {
					this.currentLineStart =	this.doc.getLineOffset(this.currentLine);
					this.currentLineLength = this.doc.getLineLength(this.currentLine);

					wrdLine = this.doc.get(this.currentLineStart, this.currentLineLength).
								trim();
		
					// The key must be followed by whitespace on the trimmed line, so "susan" does
					// not match "susanne".
					if	(wrdLine.length() > keyLength) {
						if (wrdLine.startsWith(key)) {
							if (wrdLine.length() > key.length()) {
								// Only a whole word matches, e.g. "susan" but not "susanne".
								if (Character.isWhitespace(wrdLine.charAt(key.length()))) {
									// For type 8 a line already starting with the key counts as
									// inserted, and the document is left alone.
									if (quotedSoundsLike != null) {
										isInserted = true;
									}
									else {
										wrdLine = wrdLine.substring(key.length()).trim();
										if	(wrdLine.length() > 0) {
											// Same pronunciation already present: true is returned
											// and the .wrd file is not touched.
											if (wrdLine.compareTo(soundsLike) == 0) {
												// Found existing word; it's already in pool
												return true;
											}
											// In mode 0 the dialog's return code replaces the
											// option chosen from the mode.
											if	(mode == 0) {
											
												String msg[] = {
													PoolManagerPlugin.getResourceString("PoolEditor.diffPronMessage"),
													"\n",
													PoolManagerPlugin.getResourceString("PoolEditor.addOrReplaceMessage")};

												String buttonLabels[] = {
														PoolManagerPlugin.getResourceString("PoolEditor.addButtonLabel"),
														PoolManagerPlugin.getResourceString("PoolEditor.replaceButtonLabel"),
														IDialogConstants.CANCEL_LABEL};
														
												MessageDialog dialog = new MessageDialog(shell, title, null,
													msg[0] + msg[1] + msg[2],
													MessageDialog.QUESTION,
													buttonLabels,0);
												dialog.open();
												option = dialog.getReturnCode();
											}
											// Add puts the message after the current line,
											// prefixed with "\n" when that line is the last one;
											// replace overwrites it; any other choice returns
											// false.
											if (option == 0 /*add*/) {
												if	(this.currentLine == numLines-1)
													message = "\n" + message;
		
												this.doc.replace(this.currentLineStart + this.currentLineLength,
															0, message);
											}
											else if (option == 1 /*replace*/) {
												this.doc.replace(this.currentLineStart,
														this.currentLineLength, message);
												this.viewer.setSelectedRange(this.currentLineStart, 0);
												this.viewer.revealRange(this.currentLineStart, 0);
											}
											else { /*cancel*/
												return false;
											}
										}
										else {
											// This is the first time to insert a word into this line.
											this.doc.replace(this.currentLineStart, this.currentLineLength, message);
											// make current selection register in viewer.
											this.viewer.setSelectedRange(this.currentLineStart, 0);
											this.viewer.revealRange(this.currentLineStart, 0);
										}
										isInserted = true;
									}
								}
							} else {
								// Found word on current line!
								this.doc.replace(this.currentLineStart, this.currentLineLength, message);
								// make current selection register in viewer.
								this.viewer.setSelectedRange(this.currentLineStart, 0);
								this.viewer.revealRange(this.currentLineStart, 0);
								isInserted = true;
							}
						}
					}
				}
				
				// Last line holding the word with another pronunciation
				int insertPos = -1;
				int insertLen = -1;
				boolean duplicateWordFound = false;
				if(!isInserted) {
					// No match on current line, search current document
					
					// Traverse all lines looking for current word
					for (int lineIndex = 0; lineIndex < numLines && !isInserted; lineIndex++) {
						int off = this.doc.getLineOffset(lineIndex);
						int len = this.doc.getLineLength(lineIndex);
						wrdLine = this.doc.get(off, len).trim();
						int wrdLineLen = wrdLine.length();
	
						if	(wrdLineLen >= keyLength) {
	
							if (wrdLine.startsWith(key)) {
								// A line made only of the key is replaced by the full entry.
								if (wrdLineLen <= keyLength) {
									this.doc.replace(off, len, message);
									isInserted = true;
								}
								// Only a whole word matches, e.g. "susan" but not "susanne".
								else if (Character.isWhitespace(wrdLine.charAt(key.length()))) {
									if (quotedSoundsLike != null) {
										isInserted = true;
									}
									else {
										wrdLine = wrdLine.substring(key.length()).trim();
										if	(wrdLine.length() > 0) {
											// A different pronunciation is recorded as a
											// candidate; an identical one shows a notice in mode 0
											// and returns false in every mode.
											if (wrdLine.compareTo(soundsLike) != 0) {
												if (insertPos >= 0) {
													duplicateWordFound = true;
												}
												insertPos = off;
												insertLen = len;
											} else {
												// Notify end-user that word already exists
												// since a duplicate can't be inserted.
												if	(mode == 0) {
													MessageBox msgBox =
														new MessageBox(shell, SWT.OK);
		
													msgBox.setText(title);
													String msg[] = {
														PoolManagerPlugin.getResourceString("PoolEditor.duplicateExistsMessage1"),
														"\n",
														PoolManagerPlugin.getResourceString("PoolEditor.duplicateExistsMessage2")};
		
													msgBox.setMessage(msg[0] + msg[1] + msg[2]);
													msgBox.open();
												}
		
												return false;
											}
										}
										else {
											// This is the first time to insert a word into this line.
											this.doc.replace(off, len, message);
											isInserted = true;
										}
									}
								}
							}
						}
					}
				}
					
				if	(!isInserted) {
					// Mode 1 always takes the else branch; mode 2 replaces the single candidate
					// line but takes the else branch when there are duplicates; mode 0 asks; mode
					// 3 with a candidate matches neither inner branch, so nothing is inserted.
					if	(insertPos >= 0 && mode != 1 &&
						 (!duplicateWordFound || mode != 2)) {
						if (mode == 2) {
							this.doc.replace(insertPos, insertLen, message);
							isInserted = true;
						}
						else if	(mode == 0) {
							if	(!duplicateWordFound) {
	
								String msg[] = {
									PoolManagerPlugin.getResourceString("PoolEditor.wordExistsMessage"),
									"\n",
									PoolManagerPlugin.getResourceString("PoolEditor.addOrReplaceMessage")};
	
								String buttonLabels[] = {
										PoolManagerPlugin.getResourceString("PoolEditor.addButtonLabel"),
										PoolManagerPlugin.getResourceString("PoolEditor.replaceButtonLabel"),
										IDialogConstants.CANCEL_LABEL};
	
								MessageDialog dialog = new MessageDialog(shell, title, null,
										msg[0] + msg[1] + msg[2],
										MessageDialog.QUESTION,
										buttonLabels, 0);
								dialog.open();
								int option2 = dialog.getReturnCode();

								// Add inserts before the current line and moves currentLine down
								// one, clamped to the last line, so it still points at the line it
								// named before.
								if (option2 == 0 /* add */) {
									this.doc.replace(this.currentLineStart, 0, message);
									// Increment current line number to the new word
									this.currentLine++;
									numLines = this.doc.getNumberOfLines();
									// Keep the current line within the document.
									if (this.currentLine > numLines-1)
										this.currentLine = numLines-1;
									this.currentLineStart =	this.doc.getLineOffset(this.currentLine);
									this.currentLineLength = this.doc.getLineLength(this.currentLine);
									// make current selection register in viewer.
									this.viewer.setSelectedRange(this.currentLineStart, 0);
									this.viewer.revealRange(this.currentLineStart, 0);
									isInserted = true;
								}
								else if (option2 == 1 /* replace */) {
									// Replace overwrites the last line holding the word and moves
									// the caret there.
									this.doc.replace(insertPos, insertLen, message);
									this.viewer.setSelectedRange(insertPos, 0);
									this.viewer.revealRange(insertPos, 0);
									isInserted = true;
								}
							}
							else {
								// With several candidate lines only add or cancel is offered.
								String msg[] = {
									PoolManagerPlugin.getResourceString("PoolEditor.multipleWordsExistMessage"),
									"\n",
									PoolManagerPlugin.getResourceString("PoolEditor.addMessage")};

								String buttonLabels[] = {
										PoolManagerPlugin.getResourceString("PoolEditor.addButtonLabel"),
										IDialogConstants.CANCEL_LABEL};
		
								MessageDialog dialog = new MessageDialog(shell, title, null,
										msg[0] + msg[1] + msg[2],
										MessageDialog.QUESTION,
										buttonLabels, 0);
								dialog.open();

								if (dialog.getReturnCode() == 0 /* add */) {
									this.doc.replace(this.currentLineStart, 0, message);
									// Increment current line number to the new word
									this.currentLine++;
									numLines = this.doc.getNumberOfLines();
									// Keep the current line within the document.
									if (this.currentLine > numLines-1)
										this.currentLine = numLines-1;
									this.currentLineStart =	this.doc.getLineOffset(this.currentLine);
									this.currentLineLength = this.doc.getLineLength(this.currentLine);
									// make current selection register in viewer.
									this.viewer.setSelectedRange(this.currentLineStart, 0);
									this.viewer.revealRange(this.currentLineStart, 0);
									isInserted = true;
								}
							}
						}
					}
					else {
						// With no candidate the entry goes before the current line; otherwise it
						// goes right after the last line holding the word.
						if (insertPos < 0) {
							// Add the word at the current line
							this.doc.replace(this.currentLineStart, 0, message);
							this.currentLine++;
							numLines = this.doc.getNumberOfLines();
							// Keep the current line within the document.
							if (this.currentLine > numLines-1)
								this.currentLine = numLines-1;
							this.currentLineStart =	this.doc.getLineOffset(this.currentLine);
							this.currentLineLength = this.doc.getLineLength(this.currentLine);
							// make current selection register in viewer.
							this.viewer.setSelectedRange(this.currentLineStart, 0);
							this.viewer.revealRange(this.currentLineStart, 0);
						}
						else {
							// Add the word after the last line holding it
							this.doc.replace(insertPos + insertLen, 0, message);
							// make current selection register in viewer.
							this.viewer.revealRange(insertPos + insertLen, 0);
						}
						isInserted = true;
					}
				}
			} catch(BadLocationException e) {
				Log.log(this, e.getMessage());
			}

			// Saves any open .wrd editor, then creates an empty .wrd file and writes the line
			// through java.io. If creation throws CoreException, as when the file exists, the line
			// is appended only if no trimmed line already equals it.
			if (isInserted) {
				// Need to update the currently open generated wrd document.
				ByteArrayInputStream wrdStream = new ByteArrayInputStream(new byte[0]);
				PrintWriter wrdFileWriter = null;

				// Force any file changes
				this.saveWrdFile();

				// Create the wrd file and write the entry; if the file exists,
				// append the entry unless it is already there.
				try {
					this.wrdFile.create(wrdStream, false, null);
					try {
						wrdFileWriter = new PrintWriter(new FileOutputStream(this.wrdFile.getLocation().toOSString(), true));
					} catch (java.io.FileNotFoundException e) {
					}
					wrdFileWriter.println(line);
					wrdFileWriter.close();
				} catch (CoreException e) {
					// The wrd file exists already
					boolean appendEntry = true;

					InputStreamReader stream = null;
					try {
						stream = new FileReader((this.wrdFile.getLocation().toOSString()));

						if (stream != null) {
							LineNumberReader reader = new LineNumberReader(stream);
							String wrdLineInFile = null;
							do {
								wrdLineInFile = reader.readLine();
								if ((wrdLineInFile != null) &&
									(wrdLineInFile.length() > 0)) {
									wrdLineInFile = wrdLineInFile.trim();
									if (wrdLineInFile.compareTo(line) == 0) {
										// Match found, don't append again
										appendEntry = false;
										break;
									}
								}
							} while (wrdLineInFile != null);

							stream.close();
						}

						if (appendEntry) {
							wrdFileWriter = new PrintWriter(new FileOutputStream(this.wrdFile.getLocation().toOSString(), true));
							wrdFileWriter.println(line);
							wrdFileWriter.close();
						}
					} catch (FileNotFoundException e1) {
						Log.log(this, e1);
					}catch (IOException e1) {
						Log.log(this, e1);
					} finally {
						if (stream != null) {
							try {
								stream.close();
							} catch (IOException e2) { }
						}
					}
				}

				// Open editors on the .wrd file are re-initialised so they show the new line.
				this.refreshWrdFile();
			}
		}
		return isInserted;
	}

	/**
	 * Plays the pronunciation on the current line.
	 */
	public void processPlayPronunciationAction(ITextViewer sourceViewer)
	{
		// Hold on to the current source viewer
		PoolEditor.viewer = sourceViewer;
		// Get current selection in the source document

		this.doc = sourceViewer.getDocument();
		try {
			int currentPos = sourceViewer.getSelectedRange().x;
			if (currentPos < 0) {
				return;
			}
			else {
				currentLine = this.doc.getLineOfOffset(currentPos);
			}
		}
		catch(BadLocationException e) {
			Log.log(PoolEditor.class, "BadLocationException is caught");
		}
		catch(java.lang.StringIndexOutOfBoundsException e) {
			Log.log(PoolEditor.class, e.getMessage());
		}

		Lexicon lex = getPronunciationFromLine();

		if (lex != null) {
			// Play pronunciation
			// Initialize LexiconManager
			if (mgr == null) {
				file = ((IFileEditorInput)getEditorInput()).getFile();
				project = file.getProject();
				mgr = new LexiconManager(project);
				writer = new PoolWriter(mgr);
				locale = mgr.getLocale();
			}
	
			// Construct array of lexicon objects
			try {
	
				// For phonology type 0 the manager is asked for a pronunciation, and the first
				// result is played when one comes back.
				if  (lex.getPhonologyType() == 0) {
	
					Lexicon[] lexicons =
						mgr.getPronunciation(project, false, lex, 16);
	
						if	(lexicons != null) {
							if (lexicons[0] != null)
								lex = lexicons[0];
						}
				}
	
				mgr.playPronunciation(project, lex);
			}
			catch (EngineNotFoundException e) {
				MessageBox dialog = new MessageBox(getSite().getShell(), 
									    			SWT.OK);
				dialog.setText(PoolManagerPlugin.getResourceString("PoolEditor.dialogTitle"));
				dialog.setMessage(e.getMessage());
				dialog.open();
			}
			catch (Exception e) {
				Log.log(this, e);
			}
		}
		
		this.currentWord = null;
		this.currentPron = "";
		this.currentSnlk = "";
		this.currentEnginePhon = "";
		this.currentLine = -1;
	}

	/*
	 * Sort the text in the currently active text editor
	 */
	public void processSortAction(ITextViewer sourceViewer)
	{
		// Hold on to the current source viewer
		PoolEditor.viewer = sourceViewer;
		// Get current selection in the source document
		this.doc = sourceViewer.getDocument();
		int numLines = this.doc.getNumberOfLines();
		ArrayList sortedWords = new ArrayList();

		// A one-line document is left unchanged.
		if (numLines > 1) {
			String upperCaseLine;
			try {
				int off = this.doc.getLineOffset(0);
				int len = this.doc.getLineLength(0);
				String line = this.doc.get(off, len).trim();
				upperCaseLine = line;
				sortedWords.add(upperCaseLine);

				for (int i = 1; i < numLines; i++) {
					off = this.doc.getLineOffset(i);
					len = this.doc.getLineLength(i);
					line = this.doc.get(off, len).trim();

					upperCaseLine = line;

					// Find the position in the array to insert current line
					if	(upperCaseLine.compareTo(sortedWords.get(i-1).
															toString()) < 0) {

						// For the first few lines a linear search finds the first entry not less
						// than the line.
						if (i < 4) {
						  boolean added = false;
	
						  for	(int j = 0; j < i; j++) {
							   if	(upperCaseLine.compareTo(sortedWords.get(j).
																toString()) <= 0){
								  sortedWords.add(j, line);
								  added = true;
								  break;
							  }
						  }
						  if (!added) {
							  sortedWords.add(line);
							  upperCaseLine = line;
						  }
						}
						else {
						  // Split the array into two equal parts
						  int start = 0;
						  int end = i-1;
						  // Binary search over indices 0 to i-1; once the range is under two
						  // entries, the line goes before or after start.
						  int mid = (end-start+1)/2;
						  boolean done = false;
						  while	(!done) {
							  if	((end-start) < 2) {
								  if	(upperCaseLine.compareTo(sortedWords.get(start).
																			  toString()) <=0)
									  sortedWords.add(start,line);
								  else
									  sortedWords.add(start+1,line);

								  done = true;
							  }
							  else {
								  int result =
									  upperCaseLine.compareTo(sortedWords.get(mid).toString());

								  if	(result == 0) {
									  // Insert this word in the found position
									  sortedWords.add(mid,line);
									  done = true;
								  }
								  else {
									  if	(result < 0) {
										  // No match, continue with lesser half
										  end = mid;
										  mid = (end+start)/2;
									   }
									   else {
										  // No match, continue with greater half
										  start = mid+1;
										  mid = (end+start)/2;
									  }
								  }
							  }
						 }
						}
					}
					// This word is greater than or equal to previous line
					else {
						sortedWords.add(line);
						upperCaseLine = line;
					}
				}

				String sortedText = "";
				// The list has one entry per document line; empty lines sort first and are skipped
				// here.
				for (int i = 0; i < numLines; i++) {
					String sortedLine = sortedWords.get(i).toString();
					if	(sortedLine.length() > 0)
						sortedText += sortedLine + '\n';
				}
				this.doc.set(sortedText);
			}
			catch (BadLocationException e) { }
		}
	}

	/**
	 * Visits every editor reference in every window and page; getEditor(false) returns only
	 * editors already created, and any editor whose file path equals the .wrd file's is
	 * initialised again with its own site and input. Exceptions are logged.
	 */
	public void refreshWrdFile() {
		try {
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			for	(int i = 0; i < windows.length; i++) {
				IWorkbenchPage[] pages = windows[i].getPages();
				for	(int k = 0; k < pages.length; k++) {
					IEditorReference[] refs = pages[k].getEditorReferences();
					for	(int j = 0; j < refs.length; j++) {
						IEditorPart refedPart = refs[j].getEditor(false);

						if (refedPart != null) {
							IEditorInput input = refedPart.getEditorInput();
							if (input instanceof IFileEditorInput) {
								IFileEditorInput pathInput = (IFileEditorInput) input;
	
								String openWrdFileName =
									pathInput.getFile().getLocation().
									toOSString();
	
								if (this.wrdFile.getLocation().
									toOSString().equals(openWrdFileName)) {
	
									refedPart.init(refedPart.getEditorSite(),
									 		refedPart.getEditorInput());
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.log(this, e);
		}
	}
	
	/**
	 * Saves every open editor on the .wrd file; saveEditor with confirm true may ask the user, and
	 * a cancelled or failed save makes the result false.
	 */
	public boolean saveWrdFile() {
		boolean saved = true;
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for	(int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for	(int k = 0; k < pages.length; k++) {
				IEditorReference[] refs = pages[k].getEditorReferences();
				for	(int j = 0; j < refs.length; j++) {
					IEditorPart refedPart = refs[j].getEditor(false);

					if (refedPart != null) {
						IEditorInput input = refedPart.getEditorInput();
						if (input instanceof IFileEditorInput) {
							IFileEditorInput pathInput = (IFileEditorInput) input;

							String openWrdFileName =
								pathInput.getFile().getLocation().
								toOSString();

							if (this.wrdFile.getLocation().
								toOSString().equals(openWrdFileName)) {

								if	(pages[k].saveEditor(refedPart,true)) {
									this.wrdEditorToInit = refedPart;
								} else {
									saved = false;
								}
							}
						}
					}
				}
			}
		}
		return saved;
	}
	
	/**
	 * Places the caret with an empty selection in the shared viewer; ignored when no viewer is
	 * set.
	 */
	public static void setCursorPos(int newPos) {
		if	(viewer != null) {
			viewer.setSelectedRange(newPos,0);
		}
	}

	/**
	 * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
