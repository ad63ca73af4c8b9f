package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.engines.EngineGrammarTestInterface;
import com.ibm.voicetools.engines.EngineGrammarTestListener;
import com.ibm.voicetools.engines.EngineInterface;
import com.ibm.voicetools.engines.EngineLocaleListener;
import com.ibm.voicetools.engines.EngineNLUTestInterface;
import com.ibm.voicetools.engines.EngineNLUTestListener;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.IEngineGrammarTest;
import com.ibm.voicetools.engines.IEngineLocale;
import com.ibm.voicetools.engines.IEngineNLUTest;
import com.ibm.voicetools.engines.IEngineRecoPronunciations;
import com.ibm.voicetools.engines.IEngineSNLK;
import com.ibm.voicetools.engines.IEngineSNLKPhonologyConversion;
import com.ibm.voicetools.engines.IEngineSynth;
import com.ibm.voicetools.engines.IEngineSynthAudio;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.ide.utilities.ToolsGotoResourceDialog;
import com.ibm.voicetools.lexicon.util.Pronunciation;
import com.ibm.voicetools.lexicon.util.PronunciationListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.sound.sampled.AudioFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class LexiconManager implements EngineLocaleListener
{
	    // ref count handling
	    //
	private static int attempts = 0;
	/**
	 * Shared by all instances. It is incremented in the constructor and decremented by cleanup.
	 */
	private static int ref = 0;
	/**
	 * True until cleanup has decremented ref for this instance.
	 */
	private boolean bCleanup;

	/**
	 * These carry results out of the progress-dialog runnables, which run on another thread.
	 */
	private int returnCode = 0;
    private ArrayList returnList = null;

	// Worker object
	//
	private EngineInterface worker = null;
	private IProject project = null;
	/**
	 * Created lazily. Use getPoolWriter and getECIWriter rather than the fields.
	 */
	private LexiconWriter poolWriter = null;
	private LexiconWriter eciWriter = null;
    
	// IDE plugin
	//
	static private VoiceToolkitPlugin idePlugin = null;
	
    // Recognizer handling - used to handle recognizers in batch mode.
    //
    private boolean gotRecorder = false;
    /**
     * Together with gotRecorder, this tells getPronunciation that the recognizer is already held
     * and must not be reset.
     */
    private boolean inCompose = false;

    // Cursor handling - saves the cursor when the wait cursor is set.
    //
	private static int cursorWait = SWT.CURSOR_WAIT; 
	/**
	 * -1 means no cursor is saved. These values are SWT system cursor ids.
	 */
	private static int cursorSave = -1;
	
	// SDK functionality available?
    //
	private static boolean sdkAvailable = true;
	
	// Default Locale variables
	//
	private static Locale defaultLocale = new Locale("en", "us");
	
	// List of words in active vocabulary
	//
	private ArrayList wordList = new ArrayList();
	
	//  Lexicon dialog listener.
	//
	private PronunciationListener listener = null;
		
	// Resource notifications
	//
	public static final int NO_ERROR = 0;
	/**
	 * Error codes returned by addPronunciationToDictionary and generatePool, alongside whatever
	 * codes the writers return.
	 */
	public static final int ERROR_INVALID_INPUT_LEXICON     = 0x0020;
	public static final int ERROR_INVALID_WORD              = 0x0021;
	public static final int ERROR_INVALID_PRONUNCIATION_TYPE = 0x0022;
	public static final int ERROR_INVALID_PRONUNCIATION_STRING = 0x0023;
	public static final int ERROR_INVALID_FILE_SPECIFICATION = 0x0040;
	public static final int ERROR_CANNOT_OPEN_FILE           = 0x0080;
	public static final int ERROR_CANNOT_UPDATE_FILE         = 0x0081;

	// Resource bundle variables
	//
	private static ResourceBundle fgResourceBundle;
	
	/**
	 * Resolved once when the class loads. If the bundle is missing, these hold "!!key!!"
	 * placeholders for the life of the class.
	 */
	private static final String TEXT_GENERATE_POOL = LexiconManager.getResourceString("LexiconManager.taskGeneratePool"); //$NON-NLS-1$
	private static final String TEXT_QUERY_PRONUNCIATION = LexiconManager.getResourceString("LexiconManager.taskQueryPronunciation"); //$NON-NLS-1$
	private static final String TEXT_BUILD_LIST = LexiconManager.getResourceString("LexiconManager.taskBuildList"); //$NON-NLS-1$
	private static final String TEXT_WRITE_POOL_FILE = LexiconManager.getResourceString("LexiconManager.taskWriteFile"); //$NON-NLS-1$
	private static final String TEXT_CHECK_VOCABULARY = LexiconManager.getResourceString("LexiconManager.taskCheckVocabulary"); //$NON-NLS-1$
	private static final String TEXT_QUERY_UNKNOWN = LexiconManager.getResourceString("LexiconManager.taskQueryUnknown"); //$NON-NLS-1$
	private static final String TEXT_SEARCH_POOLS = LexiconManager.getResourceString("LexiconManager.taskSearchPools"); //$NON-NLS-1$
	
	/**
	 * LexiconManager default constructor.
	 * <p> The default constructor uses the default locale and worker object that is configured in the IDE's
	 * preferences.
	 * <p> The search project is taken from the file open in the active workbench editor, if any.
	 */
	public LexiconManager()
	{
		//
		// Set up the environment
		//
		this(null, null, null, true);
	}
	
    /**
     * TTS Services Manager constructor accepting a project reference.
     * <p>Use this method to create a manager using the default language
     * and the registered worker, with pool files from a specified project.</p>
     * @param	p	an IProject specifying the search path containing
     *				vocabulary pool files.
     */
    public LexiconManager(IProject p)
    {
		this(null, null, p, false);
    }
    
    /**
     * TTS Services Manager constructor accepting a locale.
     * <p>Use this method to create a manager with the default worker.
     * The search project is taken from the file open in the active
     * workbench editor, if any.
     * @param locale	a Locale specifying the language of pronunciations
     *                  to be looked up (core API constructor).
     */
    public LexiconManager(Locale locale)
    {
    	this(locale, null, null, true);
    }
    
    /**
     * LexiconManager constructor accepting a locale, and a project.
     * <p> Use this method to create a manager using the default worker with for a
     * specific locale and a vocabulary pool search path (project).
     * @param locale	a Locale specifying the language of pronunciations to be looked up.
     * @param p         an IProject specifying the search path containing
     *				vocabulary pool files.
     */
    public LexiconManager(Locale locale, IProject p)
    {
    	this(locale, null, p, false);
    }
    
    /**
     * LexiconManager constructor accepting a worker.
     * <p> Use this method to create a manager with a pre-defined worker object
     * for the default locale set in the preferences, without a
     * vocabulary pool search path (project).
     * @param ei	a worker listener to be used be the LexiconManager.  The listener
     *				can be used if needed to configure a IEngineSNLK phonology
     *				conversion worker.
     */
    public LexiconManager(EngineInterface ei)
    {
    	this(null, ei, null, false);
    }
    
    /**
     * LexiconManager constructor accepting a locale and a worker.
     * <p> Use this method to create a manager with a given worker object
     * for a specific locale, without a vocabulary pool search path (project).
     * @param locale	a Locale specifying the language of pronunciations to be looked up.
     * @param ei	a worker listener to be used be the LexiconManager.  The listener
     *				can be used if needed to configure a IEngineSNLK phonology
     *				conversion worker.
     */
    public LexiconManager(Locale locale, EngineInterface ei)
    {
    	this(locale, ei, null, false);
    }
        
    /**
     * LexiconManager constructor accepting a locale, project, and worker listener.
     * <p> Use this method to create a manager with a specific worker object
     * for a specific locale and a vocabulary pool search path (project).
     * @param l         a Locale specifying the language of pronunciations to be looked up.
     * @param p         an IProject specifying the search path containing
     *				vocabulary pool files.
     * @param ei	a worker listener to be used be the LexiconManager.  The listener
     *				can be used if needed to configure a IEngineSNLK phonology
     *				conversion worker.
     */
    public LexiconManager(Locale l, EngineInterface ei, IProject p)
    {
    	this(l, ei, p, false);
    }

    /**
     * TTS Services Manager constructor, accepting a locale, project,
     * editorProject flag and worker listener.
     * When editorProject is set and no project is given, the project of
     * the file open in the active workbench editor is used as the search
     * project.  A given locale becomes the global default locale.
     * @param locale	a Locale specifying the language of pronunciations
     *                  to be looked up (default locale).
     * @param worker	a worker listener to be used be the TTS Services Manager.
     * 					The listener can be used to support phonology 
     *					conversion using SNLKs.
     * @param project	an IProject specifying the search path containing
     *					vocabulary pool files.
     * @param editorProject	use the active workbench editor to set searchProject
     */
    public LexiconManager(Locale locale, EngineInterface worker, IProject project, boolean editorProject)
    {
    	// setup the locale
		//
    	if (null != locale)
    		setDefaultLocale(locale);
    	else
        	getDefaultLocale();

    	// setup the projects
    	//
        this.project = project;
        // The active editor is consulted only when asked for and no project was passed.
        if ((editorProject) && (null == project))
        {
        	// set up the search project based on the active editor
        	//
    		IWorkbench workbench = PlatformUI.getWorkbench();
    		if ( null != workbench )
    		{
    			// Any failure on the way, such as no active window or page, leaves the project
    			// unchanged.
    			try
				{
    				IEditorPart part = workbench.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        			if (null != part)
        			{
        				IEditorInput input = part.getEditorInput();
        				if ((null != input) && (input instanceof IFileEditorInput))
                        {
                            IFileEditorInput fileInput = (IFileEditorInput) input;
                            IResource resource = (IResource) fileInput.getFile();
                            this.project = resource.getProject();    	
                        }
            	     }
				} catch (Exception e)
				{
					// do nothing – project choice remains the same
				}
    		}
        }
        
        //
        // Set up for using the engines
        //
		
		if ( worker != null )
		{
			// A supplied worker is initialized for the current locale here. Otherwise checkWorker
			// loads one through the engines plugin.
			this.worker = worker;
			initializeEngines(this.worker);
		}
		else
		{		
			checkWorker();
		}
		
		// Registered so that locale changes in the worker update the shared default locale through
		// localeChanged. cleanup removes the registration.
		if (this.worker != null)
			this.worker.addLocaleListener(this);

        // Counts constructed managers. cleanup decrements it at most once per instance.
        ++ref;
        bCleanup = true;
    }
    
	public void addLocaleListener(EngineLocaleListener listener)
	{
		if (worker != null)
		{
			worker.addLocaleListener(listener);
		}
	}

	/**
	 * adds a word to the vocabulary pool.
	 * <p>This method only works if the word pool file is writable.  If a worker exists,
	 * it will use the worker expertise to add the word to the pool.  If not,then it only
	 * converts text to phonemes and does not do checks for correct phonemes in dictionary.
	 * @param filename		- the name of the vocabulary pool to which
	 *				the pronunciation is added.  If no filename
	 *				is given, a BSF pronunciation's word is added
	 *				to the session vocabulary.
	 * @param phone			- the pronunciation to add to the pool file
	 *
	 * @return int			- NO_ERROR
	 *				- ERROR_INVALID_INPUT_LEXICON
	 *				- ERROR_INVALID_WORD
	 *				- ERROR_INVALID_PRONUNCIATION_TYPE
	 *				- ERROR_INVALID_FILE_SPECIFICATION
	 *				- ERROR_CANNOT_UPDATE_FILE
	 *
	 * @throws EngineNotFoundException - thrown if no worker engine exists
	 * 
	 */
	public int addPronunciationToDictionary(String filename, Lexicon phone)
		throws EngineNotFoundException
	{
		// only allow real phonemes in this dictionary.
		//
		if (phone == null)
			return ERROR_INVALID_INPUT_LEXICON;
		
		// get the corresponding word.
		//
		String word = ((Pronunciation) phone).getSpelledWord();
		if (word == null)
			return ERROR_INVALID_WORD;
		
		int wordlength = word.length();
		int nLen = 0;
		// Finds the first character that is neither space nor tab. An empty word, or one of only
		// blanks, is rejected.
		for (nLen = 0; nLen < wordlength; nLen++)
		{
			char ch = word.charAt(nLen);
			if ((ch != ' ') && (ch != '\t'))
				break;
		}
		if (nLen >= wordlength)
			return ERROR_INVALID_WORD;
		
		// catch the special case of no pronunciation file specification.  Only add valid phonemes to session
		// vocabulary.
		//
		if (filename == null)
		{
			// Without a file, only type 16 entries are accepted, and only the spelled word is kept
			// in the session vocabulary.
			if (((Pronunciation) phone).getPhonologyType() == 16)
			{
				Log.log(this, "Adding " + word + " to wordlist");
				addWordToVocabulary(word);
				return NO_ERROR;
			}
			else
			{
				// no file given, and entry is not valid for active vocabulary
				//
				return ERROR_INVALID_FILE_SPECIFICATION;
			}
		}
				
		//
		// ensure that phone has a pronunciation string.
		//
		Lexicon pron[] = null;
		int nType = ((Pronunciation) phone).getPhonologyType();
		boolean bPoolFile = false;
		
		// The file name decides the type. A name the pool writer accepts forces type 16, and one
		// the ECI writer accepts forces 32, whatever type the entry carries. The pool writer is
		// asked first.
		if ((null != getPoolWriter()) && (getPoolWriter().isValidFileSpec(filename)))
		{
			//
			// assume we are dealing with a BSF pool file
			//
			nType = 16;
			bPoolFile = true;
		}
		else
		{
			if ((null != getECIWriter()) && (getECIWriter().isValidFileSpec(filename)))
			{
				//
				// assume we are dealing with an ECI pool file
				//
				nType = 32;
				bPoolFile = true;
			}
		}
		
		// For any other file name, the entry's own type must be 16 or 32.
		if (!bPoolFile)
		{
			//
			// we are not dealing with a valid pool file and/or we could not open it correctly.
			// fail if the type does not make sense.
			//
			nType = ((Pronunciation) phone).getPhonologyType();
			if ((nType != 16) && (nType != 32))
				return ERROR_INVALID_PRONUNCIATION_TYPE;
		}
		
		// get the worker -- needed for lots of error checking operations
		// 	make sure it is the real top dog.
		//
		checkWorker();
		LexiconWorker lw = new LexiconWorker(worker, getLocale());
		
		if (((Pronunciation) phone).getPronunciationString() == null)
		{
			// need to figure out the pronunciation string
			//
			pron = getPronunciation(phone, nType);
			// With no usable pronunciation, the spelled word itself is stored as type 8 (SAYAS)
			// content, so the file still gets an entry.
			if ((pron == null) || (pron[0] == null))
			{
				//
				// we could not convert the word to phonemes.  stuff the best info
				// we have...the spoken text as SAYAS content.
				//
				pron = new Lexicon[1];
				pron[0] = new Lexicon(word, word, 8);
			}
		}
		else
		{
			try
			{
				// need to verify that the phonemes string specified is correct
				//  lexicon dialog fixed up the phonemes when it was invoked, but
				//  this code may be called from other clients who did not do the correction.
				
				pron = new Lexicon[1];
				pron[0] = phone;
				
				// Entries already in the target type, and SAYAS entries, are written as they are.
				// pron[0] is the caller's own object, so the setters below change the caller's
				// Lexicon.
				if ((((Pronunciation) pron[0]).getPhonologyType() != nType) && 	(((Pronunciation) pron[0]).getPhonologyType() != 8))  //  do not do additional checking for SAYAS content
				{
					//
					// only attempt the conversion for bsf and spr.
					//
					{
						String str = lw.convert(((Pronunciation) pron[0]).getPronunciationString(), ((Pronunciation) pron[0]).getPhonologyType(), nType);
						// A null or empty conversion falls back to the spelled word as SAYAS.
						if ((str == null) || (str.length() == 0))
						{
							//
							// conversion failed - use the word as sayas text
							//
							((Pronunciation) pron[0]).setPronunciationString(word);
							((Pronunciation) pron[0]).setPhonologyType(8);
						}
						else
						{
							//
							// we got the conversion.
							//
							((Pronunciation) pron[0]).setPronunciationString(str);
							((Pronunciation) pron[0]).setPhonologyType(nType);
						}
					}
				}
			}
			catch (Exception e)
			{
				throw new EngineNotFoundException(LexiconManager.getResourceString("LexiconManager.exceptionGetPhoneme"));
			}
		}
			
		// pronunciation phonologies now have the correct phonology for the type,
		//  or SAYAS.
		//
		// Convert pron[] to the set that needs to be added to the pool
		//
		int nPron = pron.length;
		// Arrays from getPronunciation end with a single null entry, which is dropped so the
		// writer gets only real entries. A one-element array built from the caller's entry has no
		// terminator and keeps its length.
		if (pron[nPron-1] == null)
			nPron--;
		Lexicon[] newpron = new Lexicon[nPron];
		for (int i = 0; i < nPron; i++)
		{
			newpron[i] = new Lexicon(word, ((Pronunciation) pron[i]).getPronunciationString(),
									((Pronunciation) pron[i]).getPhonologyType(),
					((Pronunciation) pron[i]).getPartOfSpeech());
		}
				
		LexiconWriter writer = null;
		if (nType == 16)
		{
			writer = getPoolWriter();
		}
		else if (nType == 32)
		{
			writer = getECIWriter();
		}
		// With no writer for the type, nothing is written and NO_ERROR is still returned.
		if (writer != null)
		{
			return writer.writePronunciationToFile(getLocale(), filename, newpron);
		}
		return NO_ERROR;
	}
	
	
	/**
	 * adds a word to the session vocabulary pool used 
	 * for validation of file data.  This can be useful when adding
	 * a word to the underlying word pool used by the 
	 * generatePool and checkVocabulary functions.  
	 * <p>These session pools are maintained by ordinary strings which are the
	 * spoken text form of the word.
	 * @param   word			- a String containing the word to add.
	 * @return	boolean 		- always true.
	 */
	public boolean addWordToVocabulary(String word)
	{
		// Duplicates are ignored, so the list never holds a word twice.
		if (wordList.indexOf(word) == -1)
		{     
			wordList.add(word);
		}
		return true;
	}

	/**
	 * Validate a list of words against the active recognizer vocabulary and the
	 * contents of any specified vocabulary pool file(s).
     * @param	input - a list of Strings containing all the words to be
     *                  checked
     * @return  a list of Strings containing any words not known by 
     *          the recognition pools; empty if all words passed.  Null if
     *          the input is null or the engine cannot check pronunciations.
	 *
	 * @throws EngineNotFoundException - thrown if no worker engine exists
	 */
    public ArrayList checkVocabulary(ArrayList input)
    	throws EngineNotFoundException
    {
		return checkVocabulary(null, input);
    }
    
	/**
	 * Validate a list of words against the active recognizer vocabulary and the
	 * contents of any specified vocabulary pool file(s).  Words in the session
	 * vocabulary are accepted.
     * @param	p     - project containing search path for POOL files.  If null,
     *                  then pools are not checked.
     * @param	input - a list of Strings containing all the words to be
     *                  checked
     * @return  a list of Strings containing any words not known by 
     *          the recognition pools; empty if all words passed.  Null if
     *          the input is null or the engine cannot check pronunciations.
	 *
	 * @throws EngineNotFoundException - thrown if no worker engine exists
	 */
    public ArrayList checkVocabulary(IProject p, ArrayList input)
    	throws EngineNotFoundException
    {
		if (input == null)
		{
			return (ArrayList) null;
		}
 		// An empty list is returned as the same instance, without touching the engine.
 		if (input.size() == 0)
 		{
 			return input;
 		}
		if (sdkAvailable)
		{
			if (checkWorker())
			{
				// An engine that cannot look up pronunciations gives null rather than an
				// exception.
				if (!(worker instanceof IEngineRecoPronunciations))
					return null;
				
				IWorkbench wb = null;
				Shell parent = null;
				
				try 
				{
					wb = PlatformUI.getWorkbench();
				} catch (Exception e)
				{
				}
				
				if (wb != null)
				{
					IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
		            if ( null != win )
		                parent = win.getShell();
 		            else
		            {
		                Display d = Display.getCurrent();
		                if (d == null)	d = Display.getDefault();
		                if (d == null)
		                {
							parent = new Shell();
		                }
		                else
		                {
		                	parent = d.getActiveShell();
		                }
		            }
				}

				//
				// make sure text recognition is available.
				//
				try
				{
					((IEngineRecoPronunciations)worker).recoInitialize();
				}  catch(Exception e)
				{
					Log.log(this, "Exception caught in checkVocabulary - initializeRecognizer");
					Log.log(this,e.getMessage());
					throw new EngineNotFoundException(getResourceString("LexiconManager.exceptionNoRecoEngine"));
				}
				
				//
				// reset the word list.
				//
				try
				{
					((IEngineRecoPronunciations)worker).recoRemoveWords(null); // remove all the words.
				} catch(Exception e)
				{
					Log.log(this,"Exception caught in checkVocabulary - removeWords");
					Log.log(this, e.getMessage());
				}
				
				ArrayList result = null;
				// run the check under a progress dialog
				//
				if ( wb != null )
				{
						// The progress dialog runs this on another thread, so the result comes
						// back through the returnList field rather than a return value.
						class DoCheckVocab implements IRunnableWithProgress
						{
							private IProject project;
							private ArrayList inputWords;
							private Shell shell;
							
							public DoCheckVocab(IProject p, ArrayList list, Shell shell)
							{
								project = p;
								inputWords = list;
								this.shell = shell;
							}

							/**
							 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(IProgressMonitor)
							 */
							public void run(IProgressMonitor monitor)
							{
								returnList = doCheckVocabulary(project, inputWords, shell, monitor);
							}

						};

						DoCheckVocab task = new DoCheckVocab(p, input, parent);

						try
						{
							// Forked and cancelable. An exception from the dialog leaves result
							// null, which is reported below as a missing engine. A cancel inside
							// the task gives an empty list instead.
							new ProgressMonitorDialog(parent).run(true, true, task);
							result = returnList;
							// Cleared after reading so a later call cannot pick up this call's
							// result.
							returnList = null;
						} catch (InvocationTargetException t)
						{
						} catch (InterruptedException e)
						{
						}
						
				}
				else
					result = doCheckVocabulary(p, input, null, null);

				try
				{
					((IEngineRecoPronunciations)worker).recoClose();
				}  catch(Exception e)
				{
					Log.log(this, "Exception caught in checkVocabulary - resetRecognizer");
					Log.log(this,e.getMessage());
				}
				
				// Null here means an engine error during the check or a failure of the progress
				// dialog.
				if (result == null)
				{
					throw new EngineNotFoundException(getResourceString("LexiconManager.exceptionNoRecoEngine"));
				}
	        	return result;
			}
			
		}
			
		throw new EngineNotFoundException(getResourceString("LexiconManager.exceptionNoRecoEngine"));
    }
    
	/**
	 * Loads the default worker only when none is set. Returns whether a worker exists afterwards.
	 */
	private boolean checkWorker()
	{
		if (worker == null)
		{
			initializeDefaultWorker();
		}
		return (worker != null);
	}
	
	
	/**
	 * Releases this manager's reference count and removes the manager as
	 * locale listener from its worker.
	 * <p>This API is called by the finalizer.
	 */
	public void cleanup()
	{
		// bCleanup makes the count drop at most once per instance, since cleanup may run both from
		// callers and from finalize. The locale listener is removed on every call.
		if (bCleanup && (ref > 0))
		{
			bCleanup = false;
			ref--;
		}
		
		if (worker != null)
		{
			worker.removeLocaleListener(this);
		}
	}
	
	/**
	 * uses a modal dialog to compose a phonemic representation of 
	 * a word (one or more words).
	 * <p>A dialog opens from which the user
	 * may type the correct pronunciation from the available word.
	 * <p>The constructed pronunciation is available to the user as a return value
	 * with this method call.
	 * @param  text - a Lexicon containing the phonemes to be previewed. If an 
	 *                Lexicon is not given, then the user can type directly
	 *                into a dialog to obtain the phonemes.
	 * @param type - The acceptable input phonology types for new pronunciation.
	 * @return Lexicon - which contains the new pronunciation.
	 */
	public Lexicon composePronunciation(Lexicon text, int type)
	{
		return composePronunciation(null, text, type);
	}
	
	/**
	 * uses a modal dialog to compose a phonemic representation of 
	 * a word (one or more words).
	 * <p>A dialog opens from which the user
	 * may type the correct pronunciation from the available word.
	 * <p>The constructed pronunciation is available to the user as a return value
	 * with this method call.
	 * @param  proj project for code reference scope.
	 * @param  text - a Lexicon containing the phonemes to be previewed. If an 
	 *                Lexicon is not given, then the user can type directly
	 *                into a dialog to obtain the phonemes.
	 * @param type - the initial input phonology type
	 * @return Lexicon - which contains the new pronunciation, or null
	 *
	 */
	public Lexicon composePronunciation(IProject proj, Lexicon text, int type)
	{
        Display d = Display.getCurrent();
        if (d == null)	d = Display.getDefault();
        Shell parent;
        
        if (d == null)
        	parent = new Shell();
        else
        	parent = d.getActiveShell();

        // get a reference to the worker.  This worker is used.
        //
        Lexicon result;
        checkWorker();
        // Set while the dialog is open, so getPronunciation leaves the recognizer initialized
        // between lookups made from the dialog.
        inCompose = true;
        LexiconDialog dlg = new LexiconDialog(parent, this, new LexiconWorker(worker, getLocale()), listener);
        result = dlg.open(proj, text, type);
        inCompose = false;

        return result;
    }
    
    /**
    * checks a list of words against the session vocabulary, the recognizer and
    * the project pools.  Builds the list of words which the engine does not know
    * and removes them from the input list.
    *
    * @param p          - project whose pools are searched, or null
    * @param ssWords    - a list of word strings
    * @return the unknown words, an empty list if canceled, or null on engine errors
    */
    
    private ArrayList doCheckVocabulary(IProject p, ArrayList ssWords, Shell parent, IProgressMonitor monitor) 
    {
    	ArrayList ssNew = new ArrayList();
    	String words[] = null;
		String problems[] = null;
		// The result is unused. With no worker, the call refreshes the default locale from the IDE
		// preference as a side effect.
		getLocale();
		boolean useSNLK = false;
		
		if ((worker instanceof IEngineSNLKPhonologyConversion) &&
		   (((IEngineSNLKPhonologyConversion) worker).prefersSNLK(worker.getLocale()))  )
		{
			useSNLK = true;
		}

        // Let's try the whole algorithm as a single thread operation.
        // 
        int bulk = 100;
		int index = 0;
		int total = 0;
		int max = ssWords.size();
		int buffermax = 1000;
		
		if (null != monitor)
		{
			if (monitor.isCanceled())
			{
				return new ArrayList();
			}
			// One work unit per bulk of 100 words, plus three fixed steps, plus one when pools are
			// searched. For example, 250 words with a project give 2 + 3 + 1 = 6 units.
			monitor.beginTask(TEXT_CHECK_VOCABULARY, max/bulk + 3 + ((p==null)?0:1));
			monitor.subTask(TEXT_BUILD_LIST);
		}
		String firstWord = "";		
		total = 0;
		String realWords[] = new String[buffermax];
		for (index = 0; index < max; index++)
		{
			String snlkWord;
			String word = (String) ssWords.get(index);
			boolean bAdd = false;
			
			// check to see if the word is in the session vocabulary
			//
			if (wordList.indexOf(word) == -1)
			{
				bAdd = true;
				
				// A '~' at position 0 does not count. The text after the first '~' is taken as the
				// SNLK form, and the word is accepted if the engine converts it to at least one
				// BSF string.
				if (useSNLK && word.indexOf('~') > 0)
				{
					// need to convert the SNLK to BSF.
					//
					snlkWord = word.substring(word.indexOf('~') + 1);
					String bsf[] =  ((IEngineSNLKPhonologyConversion) worker).convertSNLKtoBSF(snlkWord);
					if ((snlkWord.length() != 0) && (bsf != null) && (bsf.length != 0))
					{				
						// found the BSF word - so we are happy.
						//
						bAdd = false;
					}
				}
			}

			if ((index % bulk) == 0)
			{
				if (null != monitor)
				{
					if (monitor.isCanceled())
					{
						return new ArrayList();
					}
					monitor.worked(1);
				}
			}
			
			if (bAdd)
			{
				if (null != monitor)
				{
					if (monitor.isCanceled())
					{
						return new ArrayList();
					}
					monitor.subTask(TEXT_QUERY_UNKNOWN);
				}
					
				try
				{
					if (!((IEngineRecoPronunciations)worker).recoIsWordInVocabulary(word))
					{
						ssNew.add(word);
					}
				}
				catch(Exception e)
				{
					Log.log(this,"Exception caught in checkVocabulary - isWordInVocabulary");
					Log.log(this, e.getMessage());
					
					return null;
				}
				if (null != monitor)
				{
					if (monitor.isCanceled())
					{
						return new ArrayList();
					}

					monitor.subTask(TEXT_BUILD_LIST);
				}
				
				continue;
			}
			
		}
		
		// check to see if we have any real words that may not have words to process
		//
		if (total > 0)
		{
			//  some words were not recoginized.
			//
			if (null != monitor)
			{
				if (monitor.isCanceled())
				{
					return new ArrayList();
				}

				monitor.subTask(TEXT_QUERY_UNKNOWN);
			}

			words = new String[total];
			problems = null;

			try
			{
				problems = ((IEngineRecoPronunciations)worker).recoCheckVocabulary(words);
			}
			catch(Exception e)
			{
				Log.log(this,"Exception caught in checkVocabulary");
				Log.log(this,e.getMessage());
				return null;
			}

			if (null != monitor)
			{
				if (monitor.isCanceled())
				{
					return new ArrayList();
				}

				monitor.subTask(TEXT_QUERY_UNKNOWN);
			}
			
			if (problems != null && problems.length > 0)
			{
				for (int error = 0; error < problems.length; error++)
				{
					ssNew.add(problems[error]);
				}
			}

			// clear out the active vocabulary
			//
			try
			{
				((IEngineRecoPronunciations)worker).recoRemoveWords(null); // remove all the words.
			} catch(Exception e)
			{
				Log.log(this,"Exception caught in checkVocabulary - removeWords");
				Log.log(this,e.getMessage());
				return null;
			}
			
			if (null != monitor)
			{
				if (monitor.isCanceled())
				{
					return new ArrayList();
				}

				monitor.subTask(TEXT_BUILD_LIST);
			}
		}  // if (total > 0)
		
		if (null != monitor)
		{
			if (monitor.isCanceled())
			{
				return new ArrayList();
			}

			monitor.worked(1);
		}

		// prune the list of words to match the words added to ssNew
		//
		if (ssNew.size() > 0)
		{
			if (null != monitor)
			{
				if (monitor.isCanceled())
				{
					return new ArrayList();
				}

				monitor.subTask(TEXT_BUILD_LIST);
			}
			
			// Removes each unknown word from the caller's list, so after a completed check the
			// input list holds only the known words. An entry of ssNew not found in ssWords is
			// dropped from ssNew, and the index steps back so the next entry is not skipped.
			for (index = 0; index < ssNew.size(); index++)
			{
				int where = ssWords.indexOf(ssNew.get(index));
				if (where == -1)
				{
					// this happens when a duplicated word is dropped
					// from the list because it was already in ssWords
					// delete one from ssNew to compensate
					//
					ssNew.remove(index);
					index--;
				}
				else
					ssWords.remove(where);
				// Cancellation is polled only every bulk entries.
				if (((index % bulk) == 0) && (null != monitor) && monitor.isCanceled())
				{
					return new ArrayList();
				}
			}
	
			if (null != monitor)
			{
				if (monitor.isCanceled())
				{
					return new ArrayList();
				}

				monitor.worked(1);
			}
		}  // if (ssNew.size() > 0)

		// now check in the pools, if applicable
		//
		if ((p != null) && (ssNew.size() > 0))
		{
			if (null != monitor)
			{
				if (monitor.isCanceled())
				{
					return new ArrayList();
				}

				monitor.subTask(TEXT_SEARCH_POOLS);
			}
			
			LexiconWriter writer = getPoolWriter();
			if (writer != null)
				ssNew = writer.checkVocabulary(p, ssNew);
		}
		
		if (null != monitor)
		{
			monitor.done();
		}
		
        return ssNew;
    }
	
	
	/**
	 * generates a custom vocabulary pool using existing vocabulary pools 
	 * and modelic data.
	 * <p>Word PronunStr are found in custom pools or by the engine in the
	 * general vocabulary pool.
	 * <p>This method can be used to create vocabulary pools from a list of word
	 * tokens.
	 * @param filename - the pool file to which the pronunciations are written.  If this is
	 *                   null, then the user is asked to browse for the output file to be
     *                   used.
	 * @param lexicon - a vector of Strings which contain the word tokens.
     * @return	int 	- NO_ERROR or an error code.
	 */
	public int generatePool(String filename, ArrayList lexicon)
	{
		return generatePool(null, filename, lexicon);
	}
	
    /**
	 * generates a custom vocabulary pool using existing vocabulary pools 
	 * and modelic data.
	 * <p>Word PronunStr are found in custom pools or by the engine in the
	 * general vocabulary pool.
	 * <p>This method can be used to create vocabulary pools from a list of word
	 * tokens.
	 * @param  proj - project for code reference scope and to locate pool files.
	 * @param filename - the pool file to which the pronunciations are written.  If this is
	 *                   null, then the user is asked to browse for the output file to be
     *                   used.
	 * @param lexicon - a vector of Strings which contain the word tokens.
     * @return	int 	- NO_ERROR or an error code.
	 *
	 */
	public int generatePool(IProject proj, String filename, ArrayList lexicon)
	{
        // The UI handling for this method should be below the level of the
        //	lexicon.
        //  However, the calling level may not have adequate handles on
        //  progress monitors.  To allow for a lightweight lexicon, this code
        //  is being placed in generate pool and deal with the UI at the top
        //  level.
        //
        IWorkbench wb = null;
        Shell parent = null;
        
        try 
        {
        	wb = PlatformUI.getWorkbench();
        } catch (Exception e)
        {
        }
       
        if (wb != null)
        {
        	
            IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
            if ( null != win )
                parent = win.getShell();
            else
            {
                Display d = Display.getCurrent();
                if (d == null)	d = Display.getDefault();
                if (d == null)
                {
					parent = new Shell();  // use the default display
                }
                else
					parent = d.getActiveShell();
            }
        }
        
        if (filename == null)
        {
        	// Without a workbench no file can be chosen, so a null filename fails with
        	// ERROR_INVALID_FILE_SPECIFICATION.
        	if (wb != null)
        	{
        		// need to get the filename
        		//
        		String str[]= {"*.pbs","*.pbsp"};
                String title = null;
                
                try 
                {
                    title = getResourceString("LexiconManager.choosePoolFileTitle");
                } catch (Exception e)
        		{
                	
        		}
                
        		ToolsGotoResourceDialog dlg = new ToolsGotoResourceDialog(parent, str, title, proj);
    			dlg.open();
        		if (dlg.getReturnCode() == Window.OK)
        		{
        			IResource fn = dlg.getSelection();
        			if (fn != null)
        				filename = fn.getLocation().toOSString();
        		}
        	}
        	if (filename == null)
        		return ERROR_INVALID_FILE_SPECIFICATION;
        }
        if (lexicon == null)
        	return ERROR_INVALID_WORD;
		
		LexiconWorker tool = null;
		gotRecorder = false; // default to no recorder
		
		if (checkWorker() && (worker instanceof IEngineRecoPronunciations))
		{
			tool = new LexiconWorker(worker, getLocale());
	
			if (tool != null)
			{
				if (tool.initializeRecognizer())
				{
					// got the recorder, so reset it
					//
					gotRecorder = true;
				}
			}
		}
		int rc = ERROR_CANNOT_UPDATE_FILE;
		if (wb != null)
		{
			class DoGenerate implements IRunnableWithProgress
			{
				private IProject project;
				private String fname;
				private ArrayList inputWords;
				private Shell shell;
				
				public DoGenerate(IProject p, String n, ArrayList list, Shell shell)
				{
					project = p;
					fname = n;
					inputWords = list;
					this.shell = shell;
				}
				/**
				 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(IProgressMonitor)
				 */
				public void run(IProgressMonitor monitor)
				{
					returnCode = doGeneratePool(project, fname, inputWords, shell, monitor);
				}
	
			};
	
			DoGenerate task = new DoGenerate(proj, filename, lexicon, parent);
		
			try
			{
				// Runs on a forked, cancelable thread, and the result arrives through returnCode.
				// A failure of the dialog itself reports ERROR_CANNOT_UPDATE_FILE.
				new ProgressMonitorDialog(parent).run(true, true, task);
				rc = returnCode;
			} catch (InvocationTargetException t)
			{
				rc = ERROR_CANNOT_UPDATE_FILE;
			} catch (InterruptedException e)
			{
				rc = ERROR_CANNOT_UPDATE_FILE;
			}
		}
		else
		{
			// Without a workbench the work runs on the calling thread, with no monitor and no
			// message boxes.
			rc = doGeneratePool(proj, filename, lexicon, null, null);
		}
		// Reset only when this call initialized the recognizer, and only after the generation has
		// finished on any worker thread.
		if (gotRecorder)
		{
			tool.resetRecognizer();
			gotRecorder = false;
		}
		return rc;
    }	
	
	/**
     * generates a custom vocabulary pool using existing vocabulary pools 
	 * and modelic data using a calling thread context provided by the invoker.
	 * External access is not provided for this.  The generatePool creates the
	 * context handles and calls this version.
     * @param lexicon - must be a list of Strings
	 */
	private int doGeneratePool(IProject project, String pathname, ArrayList lexicon, Shell parent, IProgressMonitor monitor)
	{
		// The result is unused. With no worker, the call refreshes the default locale from the IDE
		// preference as a side effect.
		getLocale();
        // SNLK pronunciations are used only when the worker prefers SNLK for the locale.
        boolean useSNLK = (worker != null) && (worker instanceof IEngineSNLK) && (((IEngineSNLK) worker).prefersSNLK(getLocale())) ;
        
		int result = ERROR_CANNOT_UPDATE_FILE;
		int max = lexicon.size();
    	ArrayList list = new ArrayList();
    	boolean bUnknownWord = false;
    	String str;
    	
        if (null != monitor)
        {
            if (monitor.isCanceled())
            {
            	return result;
            }
            // One unit per word plus three, scaled by 3/2. For example, 10 words give (3 * 12) / 2
            // = 18 units, of which 12 are reported: one per word and two at the end.
            monitor.beginTask(TEXT_GENERATE_POOL, (3 * (max + 2)) / 2);
        }
        
		for (int index = 0; index < max; index++)
		{
			Lexicon lt[] = null;
			String snlk[] = null;
			str = (String) lexicon.get(index);
            if (null != monitor)
            {
                if (monitor.isCanceled())
                {
                	return result;
                }
                monitor.subTask(TEXT_QUERY_PRONUNCIATION + " " + str);
                monitor.worked(1);
            }
            
            // SNLK strings are stored as type 8 entries. Empty ones are skipped, so a word whose
            // SNLK strings are all empty contributes nothing.
            if ((useSNLK) && ((snlk = ((IEngineSNLK) worker).getSNLKPronunciations(str)) != null) && (snlk.length > 0))
            {
            	for (int i4 = 0; i4 < snlk.length; i4++)
                {
                   	if (snlk[i4].length() > 0)
                   	list.add(new Lexicon(str, snlk[i4], 8));
                }
            
            }
            else
            {
            	Lexicon text = new Lexicon(str);
	        	try
	        	{
	        		// An exception here counts as no pronunciation for this word, and the loop
	        		// carries on with the next.
	        		lt = getPronunciation(text, 16);
					
	        	}
	        	catch (Exception e)
	        	{
	        		lt = null;
	        	}
	        	if (lt != null && lt.length != 0)
	        	{
	        		for (int i4 = 0; i4 < lt.length; i4++)
	        		{
	        			if (lt[i4] != null)
	        				list.add(lt[i4]);
	        		}
	        	}
	        	else
	        	{
		        	// The bare word is still written, and the user is warned once at the end.
		        	bUnknownWord = true;
		        	list.add(text);
	        	}
            }
				// continue, hoping the next word will be successful.
		}
		
        if (null != monitor)
        {
            if (monitor.isCanceled())
            {
            	return result;
            }
			monitor.subTask(TEXT_BUILD_LIST);
			monitor.worked(1);
		}
		
		if (null != monitor)
		{
			if (monitor.isCanceled())
			{
				return result;
			}

			monitor.subTask(TEXT_WRITE_POOL_FILE);
			monitor.worked(1);
		}
		
		// Convert ArrayList list to Lexicon []
		//
		int nCount = list.size();
		Lexicon[] set = new Lexicon[nCount];
		for (int d = 0; d < nCount; d++)
		{
			set[d] = (Lexicon) list.get(d);
		}
		
		LexiconWriter writer = getPoolWriter();
		if (writer != null)
			result = writer.writePronunciationToFile(getLocale(), pathname, set, 1);
		else if (parent != null)
		{
			result = ERROR_CANNOT_UPDATE_FILE;
			MessageBox warning = new MessageBox(parent, SWT.PRIMARY_MODAL | SWT.OK | SWT.ICON_INFORMATION);
			warning.setText(getResourceString("LexiconManager.generatePoolTitle"));
			warning.setMessage(getResourceString("LexiconManager.generatePoolFailed"));
			warning.open();
		}
			
        if (null != monitor)
        {
			monitor.done();
        }
        
        // Returned before the unknown-word warning, so that warning is not shown in this case.
        if (result == 256)
        {
        	return ERROR_INVALID_WORD;
        }
        if (bUnknownWord && (parent != null))
        {
        	// The work may run on the progress dialog's thread, so the warning is made on the
        	// display thread, and this call waits until the user closes it.
        	parent.getDisplay().syncExec(new Runnable()
        	{
        		public void run()
        		{
        			MessageBox warning = new MessageBox(parent, SWT.PRIMARY_MODAL | SWT.OK | SWT.ICON_INFORMATION);
        			warning.setText(getResourceString("LexiconManager.generatePoolTitle"));
        			warning.setMessage(getResourceString("LexiconManager.generatePoolMissingPronunciations"));
        			warning.open();
        		}
        	});
        }
        return result;
	}
	
	/**
	 * garbage collector hook.
	 * clean up the engines, if needed.
	 *
	 * @throws Throwable in case some exception occurrs.
	 */ 
	protected void finalize()
	    throws Throwable
	{
		//
		// Transfer to superclass to allow gc to work
		//
		super.finalize();
		
		cleanup();
	}
	
	/**
	 * get the audio format description to be used by the TextToAudio
	 * service.  Returns a format that is compatible with the user's
	 * default audio system.  The values returned by this call
	 * must match thos contained in the LexiconAudio object.
	 * @return the synthesizer's audio format, or a default format if no
	 * 		   synthesizer provides one.
	 */
	public AudioFormat getAudioFormat()
	{
		if ((sdkAvailable) && checkWorker() && (worker instanceof IEngineSynthAudio) )
		{
			return ((IEngineSynthAudio) worker).synthGetAudioFormat();
		}
		else
		{
			//  Cannot obtain audio format from the synthesizer -
			//     provide a default; multimodal projects use a higher sampling rate.
			//
			AudioFormat.Encoding encoding = AudioFormat.Encoding.PCM_SIGNED;
			float samplingRate = 8000F;
			int sampleSizeInBits = 16;
			int channels = 1;
			// 16-bit mono gives (16 / 8) * 1 = 2 bytes per frame. For PCM the frame rate equals
			// the sampling rate.
			int frameSize = (sampleSizeInBits / 8) * channels;
			boolean bigEndian = false;
			
			try
			{
				// Projects with the multimodal nature get 11025 Hz instead of 8000 Hz. A
				// CoreException, such as one from a closed project, keeps 8000 Hz.
				if ((project != null) && (project.hasNature("com.ibm.voicetools.mmide.MultimodalNature")))
					samplingRate = 11025F;
			}
			catch (CoreException e)
			{
			}
			
			return new AudioFormat( /* Encoding */encoding,
								/* samplingRate */samplingRate,
								/* sampleSizeInBits */sampleSizeInBits,
								/* channels */channels,
								/* frameSize = sampleSizeInBits/8 * channels; */frameSize,
								/* frameRate */samplingRate,
								/* boolean bigEndian */bigEndian);
								
		}
		
	}
	
    /**
     * uses the TTSServices to translate text to audio.
     * <p>The audio is extracted and returned (as a LexiconAudio) from the synthesis engine,
     * in the synthesizer's audio format.
     * @param text - the text to be translated to audio.
     * @throws EngineNotFoundException - thrown if no worker engine exists
     */
    public LexiconAudio getAudioFromText(String text)
    	throws EngineNotFoundException
    {
		//  call the audio translation using the default audio format.
    	return getAudioFromText(text, null);
    }
    
    /**
     * translates text to audio using the synthesizer of the current locale.
     *
     * @param text - a String containing the text to be synthesized.
     * @param audioFormat - the format of the returned audio; if null, the
     *                      synthesizer's format is used.
     * @return the audio, or null if the engine cannot produce it.
     * @throws EngineNotFoundException - thrown if no worker engine exists
     */
	public LexiconAudio getAudioFromText(String text, AudioFormat audioFormat)
		throws EngineNotFoundException
	{
		String msg = getResourceString("LexiconManager.exceptionNoTTSEngine");
	
		if ((sdkAvailable) && checkWorker())
		{
			if (worker instanceof IEngineSynthAudio)
			{
				if ( ((IEngineSynthAudio)worker).supportsTTStoAudioStream())
				{
					// Null text gives an audio object without data, in the requested format, which
					// may itself be null.
					if ( text == null )
					{
						return new LexiconAudio(null, audioFormat);
					}
					else
					{
						if (EngineInterface.isLocaleJapanese(getLocale()))
						{
							msg += getResourceString("LexiconManager.exceptionOutloud");
						}

						try
						{
							((IEngineSynthAudio) worker).synthInitialize();
							if (!((IEngineSynthAudio) worker).synthIsAvailable())
							{
									throw new EngineNotFoundException(msg);
							}
						} catch (Exception e)
						{
							throw new EngineNotFoundException(msg);
						}
						
						try
						{

							if (audioFormat == null)
								audioFormat = ((IEngineSynthAudio) worker).synthGetAudioFormat();

							// get the audio from the synthesizer
							//

							LexiconAudio pcm = null;
							pcm = new LexiconAudio(((IEngineSynthAudio) worker).synthGetAudioFromText(text, audioFormat));
							return pcm;

						} catch (Exception e)
						{
							// A synthesis failure gives null, while a missing engine throws.
							return null;
						}

					}
				}
				else
				{
					return null;
				}	
			}
			else
			{
				return null;
			}
		}
		throw new EngineNotFoundException(msg);
	}
	
	private static Locale getDefaultLocale()
	{
		if (idePlugin == null)
			idePlugin = VoiceToolkitPlugin.getDefault();

		if (idePlugin != null)
		{			
	    	try
	    	{
	    		String loc = idePlugin.getCurrentLocale();
	    		// A preference such as "en_us" gives language "en" (chars 0-1) and country "us"
	    		// (chars 3-4). A shorter value leaves the default untouched.
	    		if ((loc != null) && (loc.length() >= 5))   // 5 = en_us
	    		{
					setDefaultLocale(new Locale(loc.substring(0,2), loc.substring(3,5)));
	    		}
	    	}
	    	catch(Exception e)
	    	{
	    	    // For some reason, the preference string was not available
	    		// Fall back to en_US.
	    		//
				setDefaultLocale(new Locale("en","US"));
	    	}
		}

		return defaultLocale;
	}
	
	protected LexiconWriter getECIWriter()
	{
		if (eciWriter == null)
		{
			// Created on first use. If no writer comes back, creation is tried again on the next
			// call.
			eciWriter = LexiconWriter.getWriter(this, "ECI");
		}
		return eciWriter;
	}
	
    /**
    * @return the current locale of the selected tts engine.
    */
    public Locale getLocale()
    {
    	// The worker's locale takes precedence over the shared default.
    	if (worker != null)
    		return worker.getLocale();
    	else
    		return getDefaultLocale();
    }
    
	protected IEngineLocale getLocaleObj()
	{
		if (worker != null)
		{
			return worker.getLocaleObj();
		}
		return null;
	}
	
	protected LexiconWriter getPoolWriter()
	{
		if (poolWriter == null)
		{
			// Created on first use. If no writer comes back, creation is tried again on the next
			// call.
			poolWriter = LexiconWriter.getWriter(this, "PPL");
		}
		return poolWriter;
	}
	
	/**
	 * get the pronunciation(s) of a word as an array of Lexicon entries.
	 * <p>This method uses the default worker associated with the LexiconManager.
	 * @param word - a Lexicon containing the spelled word to look up.
	 * @param type         - the output pronunciation type
	 * @return <code>Lexicon[]</code>, terminated by a null entry
	 *
	 * @throws EngineNotFoundException - thrown if no worker engine exists
	 */
	public Lexicon[] getPronunciation(Lexicon word, int type)
		throws EngineNotFoundException
	{
			// A null word or type 0 returns null without touching the engine, and so does an empty
			// spelled word.
			if (word == null || type == 0)
				return null;
			
			String text = ((Pronunciation) word).getSpelledWord();
			if (text == null || text.length() == 0)
			{
				return null;
			}
			Log.log(this, "Pronunciation requested for: " + text + " ("+ type+ ")");
			
			if (!checkWorker())
			{
				throw new EngineNotFoundException(getResourceString("LexiconManager.exceptionGetPhoneme"));
			}
			
			Lexicon result[] = null;
			int nNewType = 0;
			
			// @todo - figure out if the user gave us both of SPR and BSF.
			//
			if ((type & 1) != 0)
			{
				nNewType = 1;
			}
			else
			{
				if ((type & 0x10) != 0)
				{
					nNewType = 0x10;
				}
				else
				{
					if ((type & 0x20) != 0)
					{
						nNewType = 0x20;
					}
					else
					{
						if ((type & 8) != 0)
						{
							//
							// get the SNLK for the word and and convert the SNLK to BSF.
							String wordpronun[] = null;
							// Without SNLK support, the plain text itself becomes the SAYAS entry.
							if ((worker instanceof IEngineSNLK) && ((IEngineSNLK)worker).prefersSNLK(worker.getLocale()))  // only use the engine if it supports SNLK
							{
								wordpronun = ((IEngineSNLK)worker).getSNLKPronunciations(text);
							}
							else
							{
								wordpronun = new String[1]; // create an arrayList containing the text for searching the pools
								wordpronun[0] = text;
							}

                            if ((wordpronun != null) && (wordpronun.length > 0))
                            {
								// for samples, result array will be one higher than the number of phones.
								//
								result = new Lexicon[wordpronun.length + 1];
								for (int i = 0; i < wordpronun.length; i++)
								{
									result[i] = new Lexicon(text, wordpronun[i], 8);
								}
								result[wordpronun.length] = null;
								return result;  // returning snlk content.
                            }
						}
						// no supported output type requested
						return result;
					}
				}
			}
			
			// A word that already carries a pronunciation of type 1, 0x10 or 0x20 is converted
			// from that. A word without one is looked up through the engine.
			int nSrcType = ((Pronunciation) word).getPhonologyType();
			int nFileType = 0;
			
			if ((nSrcType & 1) != 0)
				nFileType = 1;
			else if ((nSrcType & 0x10) != 0)
				nFileType = 0x10;
			else if ((nSrcType & 0x20) != 0)
				nFileType = 0x20;

			try
			{
				LexiconWorker tool = new LexiconWorker(worker, getLocale());
				
				if (nFileType != 0)
				{
					// if the input script type is the same as the output, then
					// get the output directly.  Otherwise convert the input to
					// the expected output type.
					//
					result = new Lexicon[2];
					result[0] = new Lexicon(text);
					String str = ((Pronunciation) word).getPronunciationString();
					// With no source string the entry keeps only the spelled word, and
					// convertPhonology works from that.
					if (str != null)
					{
						((Pronunciation) result[0]).setPronunciationString(str);
						((Pronunciation) result[0]).setPhonologyType(nFileType);
					}
					
					// @todo - assume only one pronunciation from this call
					//
					((Pronunciation) result[0]).setPronunciationString(tool.convertPhonology(result[0], nNewType));
					((Pronunciation) result[0]).setPhonologyType(nNewType);
					result[1] = null;
				}
				else
				{
					// cannot translate the original string to the ultimate
					// destination, so we use the worker to get all the pronunciations.
					//
					//  we will try to get the answer using the engine and if that fails
					//  we use the default conversion machinery
					//
					
					// look for SPR first
					// 
					
					if (nNewType == 0x20)
					{
						String phonemes = tool.getSPRPhoneme(text);
						if (phonemes != null)
						{
							result = new Lexicon[2];
							result[0] = new Lexicon(text, phonemes, nNewType);
							result[1] = null;
						}
					}
					
					if (nNewType == 0x10)
					{
						String recoPhoneme[] = null;
	                    
	                    	// try to get the BSF script for this word.
	                    	//  the user will have the option of re-editing it.  Note that
	                    	//  multiple scripts are permitted.
	                    	//
	                    if (worker instanceof IEngineRecoPronunciations)
	                    {
	                    	// The recognizer is reused without init or reset while generatePool
	                    	// holds it (gotRecorder) or the compose dialog is open (inCompose).
	                    	// Otherwise it is initialized and reset around this one lookup.
	                    	if ((gotRecorder) ||
	                    		(inCompose) ||
	                    		tool.initializeRecognizer())
	                    	{
    							recoPhoneme = tool.getRecoPronunciations(text, true);
    										
    							if (!gotRecorder && !inCompose)
    								tool.resetRecognizer();
	                    	}
	                    }
	                    if (recoPhoneme != null)
	                    {
	                   		result = new Lexicon[recoPhoneme.length+1];
	                   		for (int i = 0; i < recoPhoneme.length; i++)
	                           {
	                           	result[i] = new Lexicon(text, recoPhoneme[i], nNewType);
	                           }
	                           result[recoPhoneme.length] = null;
	                    }
					}
					// Fallback when neither the SPR lookup nor the recognizer produced anything,
					// so this path always returns a non-null array.
					if (result == null)
					{
						// default when the above pronunciation retrieving failed.
						//
						result = new Lexicon[2];
						result[0] = new Lexicon(text);
						((Pronunciation) result[0]).setPronunciationString(tool.convertPhonology(result[0], nNewType));
						((Pronunciation) result[0]).setPhonologyType(nNewType);
						result[1] = null;
					}
				}
			}
			catch (Exception e)
			{
				// Any failure from the worker, conversion included, surfaces as
				// EngineNotFoundException.
				throw new EngineNotFoundException(getResourceString("LexiconManager.exceptionGetPhoneme"));
			}
			return result;
	}
	
	public Lexicon[] getPronunciation(IProject p, boolean bPrimaryOnly, Lexicon word, int type)
		throws EngineNotFoundException
	{
		// no translation - just doing a lookup.
		//
		if (p != null)
		{
			int nFileType = 0;
			
			int nSrcType = ((Pronunciation) word).getPhonologyType();
			
			// Pools are searched only for untyped words. Type 0x10 uses the pool writer and 0x20
			// the ECI writer, with 0x10 preferred when both bits are set.
			if ((nSrcType == 0) && ((word != null) && (type != 0)))  // user specified interest in all types - be smarter
			{
					if ((type & 0x10) != 0)
					nFileType = 0x10;
				else if ((type & 0x20) != 0)
					nFileType = 0x20;

				// try to find the content in the dictionary entries
				//
				if (nFileType == 0x10)
				{
					String text = ((Pronunciation) word).getSpelledWord();
					if (text == null || text.length() == 0)
					{
						return null;
					}
					LexiconWriter wr = getPoolWriter();
					if (wr != null)
					{
						Lexicon[] lexlist = wr.getPronunciations(p, text);
						if ((lexlist != null))
						{
							return lexlist;
						}
					}
				}  // end if pool
				else if (nFileType == 0x20)
				{
					String text = ((Pronunciation) word).getSpelledWord();
					if (text == null || text.length() == 0)
					{
						return null;
					}
					LexiconWriter wr = getECIWriter();
					if (wr != null)
					{
						Lexicon[] lexlist = wr.getPronunciations(p, text);
						if ((lexlist != null))
						{
							return lexlist;
						}
					}
				}  // end if eci
			}
		}
		// we did not find the leixcon entry in the dictionary - use normal mechanisms.
		//
		if (!bPrimaryOnly)
		{
			return getPronunciation(word, type);
		}
		else
			return null;
	}
	
	
	/**
	 * get an array of the pronunciations of sounds-like string.
	 * <p>Method only works with normal Toolkit with worker configuration.
	 * <p>This method uses the default worker associated with the LexiconManager.
	 * @param text - a String containing the sounds-like text.
	 * @param type         - the output pronunciation type (BSF or SPR)
	 * @return String[]
	 * @return null if sounds-like to pronunciations translation cannot be made.
	 */
	public String[] getPronunciationsFromSoundsLike(String text, int type)
	{
			if (text == null || text.length() == 0)
				return null;
				
			String result[] = null;
			if (checkWorker() && worker instanceof IEngineSNLKPhonologyConversion)
			{
				// Only types 16 and 32 are handled. Any other type returns null.
				if (type == 16)
				{
					result = ((IEngineSNLKPhonologyConversion) worker).convertSNLKtoBSF(text);
				}
				else if (type == 32)
				{
					result = ((IEngineSNLKPhonologyConversion) worker).convertSNLKtoSPR(text);
				}
			}
			return result;
	}
	
	/**
	 * Get a string from the resource bundle.
	 * Used in the absence of dependance on loading all the eclipse code
	 * for this kind of support.
	 *
	 */
	public static String getResourceString(String key)
	{
		// A missing bundle is not remembered, so loading is tried again on each call. Until then
		// every key reads as "!!key!!".
		if (fgResourceBundle == null)
		{
			try
			{
				fgResourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.lexicon.LexiconManagerResources"); //$NON-NLS-1$
			}
			catch (MissingResourceException x)
			{
				Log.log(lexiconManagerClass == null ? (lexiconManagerClass = classForName("com.ibm.voicetools.lexicon.LexiconManager")) : lexiconManagerClass, "Couldn't load resource bundle for LexiconManager"); //$NON-NLS-1$
				fgResourceBundle = null;
				return "!!" + key + "!!"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		try
		{
		    String result = fgResourceBundle.getString(key);
		    return result;
		}
		catch (MissingResourceException x)
		{
		}
		catch (NullPointerException x)
		{
			// ResourceBundle.getString throws NullPointerException for a null key, so a null key
			// returns "!null!".
			return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// A key missing from the bundle returns the key itself.
		return key;
	}

	private void initializeDefaultWorker()
	{
		// Closes the engines of any previous worker before a new one is loaded.
		if (worker != null)
		    resetWorker(worker);

		//
		// Extension points implementation
		//
		worker = initializeWorker(getLocale());
	}
	
	private void initializeEngines(EngineInterface worker)
	{
		Log.log(this, "Initializing engines for locale: " + getLocale());
	
		try
		{
			worker.initializeEngines(getLocale(),false);
			if (worker instanceof IEngineSynth)
			{
				((IEngineSynth) worker).synthInitialize();
			}
		}
		catch (Exception e)
		{
			Log.log(this, "Failed to initialize engines for locale " + getLocale());
		}
	}
	
	private EngineInterface initializeWorker(Locale locale)
	{
		IProject iproject = null;
		EngineInterface engine = null;

		//
		// First, try to get the engine for the given project, if there was one
		//

		iproject = project;

		// The project's engine is tried first. If none is found, the default engine for a null
		// project is loaded.
		Object obj = EnginesPlugin.getDefault().getEngineImplementation(iproject);

		if (obj == null && iproject != null)
		{
			Log.log(this, "Failed to load engine worker for project: " + iproject.getName());

			//
			// If we failed, see if we need to load the default
			//
			obj = EnginesPlugin.getDefault().getEngineImplementation((IProject)null);
		}

		// Assigned directly, without the comparison and null handling of setDefaultLocale.
		defaultLocale = locale;
		
		// An implementation that is not an EngineInterface is ignored, and null is returned.
		if (obj != null && obj instanceof EngineInterface)
		{
			engine = (EngineInterface) obj;
			initializeEngines(engine);
		}

		return engine;
	}

	/**
	 *  return a boolean indicating whether or not the SDK is available for use.
	 */
	protected boolean isSDKAvailable()
	{
		return sdkAvailable;
	}

    /**
     * queries to see if a word is/is not in the session and recognizer vocabulary pool.
     * @param  word - a string containing the word to be looked up in the session vocabulary
     * @return 	boolean - true if word is in active vocabulary or POOL files,
     * 			boolean - false if word is not in active or POOL vocabulary.
     * Note: cannot use checkVocabulary, because it removes all words from the active - so make a
     *			local list and operate on it.
     */
	public boolean isWordInVocabulary(String word)
	{
		return isWordInVocabulary(null, word);
	}
	
    /**
     * queries to see if a word is/is not in the session, pool, and active recognizer vocabulary
     * @param  word - a string containing the word to be looked up in the session vocabulary
     * @return 	boolean - true if word is in active vocabulary or POOL files,
     * 			boolean - false if word is not in active or POOL vocabulary.
     * Note: cannot use checkVocabulary, because it removes all words from the active - so make a
     *			local list and operate on it.
     */
	public boolean isWordInVocabulary(IProject p, String word)
	{
		Log.log(this, "Query to see if " + word + " is in the active vocabulary");
		
		// Checked in order: session list, recognizer, then the project pools. With no project and
		// no earlier hit, the result is false.
		if (wordList.indexOf(word) != -1)
			return true;
			
		// check the active recognition pools.
		//
		if (sdkAvailable && checkWorker() && (worker instanceof IEngineRecoPronunciations))
		{
			try
			{
				if (((IEngineRecoPronunciations)worker).recoIsWordInVocabulary(word))
				{
					return true;
				}
			} catch(Exception e)
			{
				Log.log(this, "Exception getting problem words");
				Log.log(this, e.getMessage());
			}
		}
		
		// check with the pools, if pools specified.
		//
		ArrayList list = new ArrayList(); // local list for pools processing
		list.add(word);
		
		if (p != null)
		{
			list = getPoolWriter().checkVocabulary(p, list);
		}

		return (list.size() == 0);
	}
	
	public void localeChanged(Locale newLocale) 
	{
		// The default locale is static, so a change from any worker reaches all managers.
		setDefaultLocale(newLocale);
	}
	
    public static void main (String [] args)
    {
		// just a demo, but also an unit test of the lexicon manager
		//
		Pronunciation pron;
		
		// quick test of a lexicon dialog.
		//
        LexiconManager man = new LexiconManager();
        pron = man.composePronunciation(new Lexicon("This is a test"), 8209);
        if (pron != null)
        {
        	Log.log(lexiconManagerClass == null ? (lexiconManagerClass = classForName("com.ibm.voicetools.lexicon.LexiconManager")) : lexiconManagerClass,"---> Output from Lexicon dialog:");
        	Log.log(lexiconManagerClass == null ? (lexiconManagerClass = classForName("com.ibm.voicetools.lexicon.LexiconManager")) : lexiconManagerClass,"Word: " + pron.getSpelledWord());
        	Log.log(lexiconManagerClass == null ? (lexiconManagerClass = classForName("com.ibm.voicetools.lexicon.LexiconManager")) : lexiconManagerClass,"Lexicon: " + pron.getPronunciationString());
        	Log.log(lexiconManagerClass == null ? (lexiconManagerClass = classForName("com.ibm.voicetools.lexicon.LexiconManager")) : lexiconManagerClass,"Type: " + pron.getPhonologyType());
        }
		Log.log(lexiconManagerClass == null ? (lexiconManagerClass = classForName("com.ibm.voicetools.lexicon.LexiconManager")) : lexiconManagerClass,"Done");
		System.exit(0);
    }
		
	
	
	/**
	 *  plays the audio (phonemes) for the given word to the audio system.
	 *  Use this to preview the audio quickly before updating the original file
	 *  or to demonstrate that correct audio is being generated.
	 *  
	 *  @param pron - the phonemes to be used to produce the playback
	 *
	 * @throws EngineNotFoundException - thrown if no worker engine exists
	 */
	public void playPronunciation(Lexicon pron)
	    throws EngineNotFoundException
	{
		// just return when there is no pronunciation supplied
		//
		
		if (pron == null)
			return;
		
		String msg = getResourceString("LexiconManager.exceptionNoTTSEngine");
		
		if (sdkAvailable && checkWorker() && worker instanceof IEngineSynth)
		{
			if (EngineInterface.isLocaleJapanese(getLocale()))
			{
				msg += getResourceString("LexiconManager.exceptionOutloud");
			}

			try
			{
				((IEngineSynth) worker).synthInitialize();
				if (!((IEngineSynth) worker).synthIsAvailable())
				{
						throw new EngineNotFoundException(msg);
				}
				String text = ((Pronunciation) pron).getSpelledWord();
				int nType = ((Pronunciation) pron).getPhonologyType();
				// Type 0 speaks the spelled word, and type 8 speaks the stored string as plain
				// text. Anything else is converted to type 32 and spoken with saySPR.
				if (nType == 0)
				{
					((IEngineSynth) worker).synthSayText(text);
					return;
				}
				else if (nType == 8)
				{
					((IEngineSynth) worker).synthSayText(((Pronunciation) pron).getPronunciationString());
					return;
				}
				
				LexiconWorker tool = new LexiconWorker(worker, getLocale());
				String pronstring = tool.convertPhonology(pron, 32).trim();
				if (pronstring == null || pronstring.length() == 0)
				{
					msg = getResourceString("LexiconManager.exceptionNoPronunciation");
					throw new EngineNotFoundException(msg);
				}
				else
				{
					tool.saySPR(pronstring);
				}
			} catch (Exception e)
			{
				// Every failure, including the exceptions thrown just above, is rethrown with msg,
				// which by then may name a missing pronunciation.
				throw new EngineNotFoundException(msg);
			}
		}
		else
		{
			throw new EngineNotFoundException(msg);
		}
	}
	
    /**
     * plays the audio (phonemes) for the given word to the audio system.
     * <p>Use this to preview the audio quickly before updating the original file
     * or to demonstrate that correct audio is being generated.
     * <p>The supplied project is used to search for dictionary entries, if the
     * pronunciation has no phonology type.
     * <p>If any pronunciation associated with the word text is found, it is
     * spoken in preference to the text.
     *  @param proj  the project used to search for dictionary entries.
     *  @param pron the phonemes to be used to produce the playback

     * @throws EngineNotFoundException thrown if a TTS engine does not exist
     */
    public void playPronunciation(IProject proj, Lexicon pron)
        throws EngineNotFoundException
    {
		// just return when there is no pronunciation supplied
		//
		
		if (pron == null)
			return;
			
		// Only untyped pronunciations are looked up in the project, as type 32 from the pools
		// only. A lookup failure keeps the original entry.
		if ((proj != null) && (((Pronunciation) pron).getPhonologyType() == 0))  // need to get pron string
		{
			String text = ((Pronunciation) pron).getSpelledWord();
			try
			{
				Lexicon lex[] = getPronunciation(proj, true, pron, 32);
				if (lex != null)
					pron = lex[0];
			}
			catch(Exception e)
			{
			}
		}
		playPronunciation(pron);
    }
	
	public void removeLocaleListener(EngineLocaleListener listener)
	{
		if (worker != null)
		{
			worker.removeLocaleListener(listener);
		}
	}
	
	/**
	 * removes a word from the session vocabulary.  After this, the word
	 * will not validate against the active vocabulary buffer.
	 * @param   word			- a String containing the word to remove.
	 * @return	boolean 		- true if the word was removed, 
	 * 							- false otherwise.
	 */
	public boolean removeWordFromVocabulary(String word)
	{
		// The session list holds each word at most once, so removing one occurrence is enough.
		int idx = wordList.indexOf(word);
		if (idx != -1)
		{     
			wordList.remove(idx);
		}
		return (idx != -1);  // true if word was in the list
	}
	
    /**
    * utility method kept for callers; has no effect.
    */
    public static void resetDefaultWorker()
    {
    }
    
    /** 
     * Clears the active list of vocabulary buffer used by the speech
     * recognition pools.
     */
	public void resetVocabulary()
	{
		Log.log(this, "Reset vocabulary");
		 
		// Clears both the session list and the recognizer's active words.
		wordList.clear();
		if (sdkAvailable && checkWorker() && (worker instanceof IEngineRecoPronunciations))
		{
			try
			{
				((IEngineRecoPronunciations)worker).recoRemoveWords(null); // remove all the words.
			} catch(Exception e)
			{
				// do nothing ignore exceptions here
			}
		}
	}
	
	public static void resetWorker(EngineInterface worker)
	{
		if (worker != null)
		{
			worker.closeEngines();
		}
	}

    
    /**
     * setCursor restores the saved cursor if the argument is -1
     * and otherwise sets the given cursor, saving the current one first.
     * For leaf use, this needs to be made into an UI class.
     */
    public static void setCursor(Shell parent, int cursor)
    {
		// -1 means restore. Only the first cursor replaced is saved, so repeated wait calls still
		// restore the original. The saved value is cleared after restoring.
		if (cursor == -1)
		{
			if (cursorSave != -1)
			{
				setCursor(parent, Display.getDefault().getSystemCursor(cursorSave));
				cursorSave = -1;
			}
		}
		else
		{
			if (cursorSave == -1)
			{
				cursorSave = SWT.CURSOR_ARROW;
			}
			setCursor(parent, Display.getDefault().getSystemCursor(cursor));
		}
    }
    
    public static void setCursor(Shell parent, Cursor cursor)
    {
    	// Sets the cursor on the given shell and also on the active workbench window's shell.
    	// Workbench errors are ignored.
    	if (parent != null)
        	parent.setCursor(cursor);
    	
        try 
        {
        	IWorkbench wb = PlatformUI.getWorkbench();
        	if (wb != null)
        	{
        		IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
        		if (win != null)
        		{
        			parent = win.getShell();
            		if (parent != null)
            			parent.setCursor(cursor);
        		}
        	}
        } catch (Exception e)
        {
        }

    }
    
    /*
     * Keep track of the global default locale:
     */
    public static void setDefaultLocale(Locale locale)
    {
    	// The same instance, or one with the same string form, leaves the default unchanged. Null
    	// resets it to en_US.
    	if (defaultLocale != locale)
    	{
    		if ( (defaultLocale == null) || 
    			 (locale == null) ||
    			 (locale.toString().compareTo(defaultLocale.toString()) != 0) )
    		{
    			if (locale == null)
    			{
    				defaultLocale = new Locale("en", "US");
    			}
    			else
    			{
					defaultLocale = locale;
    			}
     		}
    	}
    }
    
	/**
	 * Set the current listener for the lexicon manager.
	 * <p>A single listener is maintained.
	 * <p>This listener is sent to the dialog clients on creation.
	 * <p>Use this function to get the dialog to mark changes in another
	 *    tool's file.  This is needed when the output of the lexicon 
	 *    manager is used by another tool.
	 * <p>Listener can only be set for lexicon manager.
	 */
	public void setLexiconListener(PronunciationListener bridge)
	{
		listener = bridge;
	}

    /**
     * put up the wait cursor.
     * For leaf use, this needs to be made into an UI class.
     */
    public static void setWaitCursor(Shell parent, boolean on)
    {
    	if (on)
    	{
    		setCursor(parent, cursorWait);
    	}
    	else
    		setCursor(parent, -1);
    }
	
	public static boolean shouldReopenDialog()
	{
		return LexiconDialog.shouldReopenDialog();
	}
	
	/**
	 * Test a grammar/set of grammars against a list of words/utterances.
	 *
	 * Note that this method simply holds the resources needed
	 *  by the engine thread.  Do not adjust any data passed in the method;
	 *  that will affect the engine tests!  Note that
	 *  Do not adjust the grammar list passed by this method.
	 **/
	public EngineGrammarTestInterface testGrammars(String grammars[], EngineGrammarTestListener listener)
		throws EngineNotFoundException
	{
		// Only a missing engine throws. A worker without grammar testing, or a failing test, gives
		// null.
		if (sdkAvailable && checkWorker())
		{
			if (worker instanceof IEngineGrammarTest)
			{
				try
				{
					return ((IEngineGrammarTest)worker).recoTestGrammars(grammars, listener);
				} catch (Exception e) {
					Log.log(this, "Exception in TestGrammars");
					Log.log(this, e);
				}
			}
		}
		else
		{
			throw new EngineNotFoundException(getResourceString("LexiconManager.exceptionNoRecoEngine"));
		}

		return null;
	}

	/**
	 * NLU Test method
	 */
	public EngineNLUTestInterface testNLU(EngineNLUTestListener listener)
		throws EngineNotFoundException
	{
		// Only a missing engine throws. A worker without NLU testing, or a failing test, gives
		// null.
		if (sdkAvailable && checkWorker())
		{
			if (worker instanceof IEngineNLUTest)
			{
				try
				{
					return ((IEngineNLUTest)worker).recoNLUTest(listener);
				} catch (Exception e) {
					Log.log(this, "Exception in TestGrammars");
					Log.log(this, e);
				}
			}
		}
		else
		{
			throw new EngineNotFoundException(getResourceString("LexiconManager.exceptionNoRecoEngine"));
		}

		return null;
	}

/**
 * Cached class used as the log source from static code, where no instance exists.
 */
static Class lexiconManagerClass;
static Class classForName(String className)
{
	try
	{
		// Turns the checked exception into an error so the call can sit inside an expression.
		return Class.forName(className);
	}
	catch (ClassNotFoundException e)
	{
		throw new NoClassDefFoundError(e.getMessage());
	}
}

	
}
