package com.ibm.voicetools.grammar.testtool.batch;

import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.engines.mrcp.jgramtest.JGramTestMRCP;
import com.ibm.voicetools.grammar.testtool.batch.events.CompileEvent;
import com.ibm.voicetools.grammar.testtool.batch.events.CompileResult;
import com.ibm.voicetools.grammar.testtool.batch.events.CompileTask;
import com.ibm.voicetools.grammar.testtool.batch.events.IGrammarTestJobListener;
import com.ibm.voicetools.grammar.testtool.batch.events.RecognizeResult;
import com.ibm.voicetools.grammar.validator.sisr.SISyntaxChecker;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitLocale;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Manages a queue of recognition tasks and a pool of recognizer threads
 * that service them.  When an instance is removed while tasks are still
 * queued and no threads are left, a new recognizer thread is spawned.
 */
public class RecognizerManager implements BlockingQueue.CapacityListener, IAdaptable {
	/**
	 * Static, so every manager shares one text recognizer; disposing any manager unloads and
	 * clears it for all of them.
	 */
	private static JGramTestMRCP gramtest = null;
	private int codepage = 0;	//codepage for current locale
	private Hashtable pkgFileMap = new Hashtable();
	private boolean prop_DeletePkgFilesOnExit = true;
	private BlockingQueue queue = new BlockingQueue();
	private ThreadGroup myThreadGroup;
	private ArrayList recoThreads = new ArrayList();
	private GrammarTestJob parent = null;
	/**
	 * Held around every TestString call and around unload, so the recognizer is never unloaded in
	 * the middle of a test.
	 */
	private Object _recognizeMutex = new Object();
	private int threadId = 0;

	/**
	 * Create a new instance of the recognizer manager.
	 */
	public RecognizerManager(GrammarTestJob job) throws EngineNotFoundException {
		super();
		parent = job;
		String currentLocale = VoiceToolkitPlugin.getDefault().getCurrentLocale();
		VoiceToolkitLocale vToolsLocale = new VoiceToolkitLocale();
		if(vToolsLocale != null)
			codepage = Integer.parseInt(vToolsLocale.getCodePageFromLocale(currentLocale));

		// Initialize the queue
		int capacity = getCapacity();
		int timeout = getTimeout();

		queue = new BlockingQueue(capacity, timeout);
		queue.setCapacityFactor(1);
		queue.setMode(2);

		// Create the thread group and start spawning threads
		myThreadGroup = new ThreadGroup("GTT: Recognition Thread Group");
		// If spawning throws EngineNotFoundException, the constructor fails before the text
		// recognizer is loaded.
		spawnRecognizerInstanceThread(myThreadGroup);
		initTextRecognizer();
	}

	/**
	 * Return the timeout value for the queue.
	 */
	private int getTimeout() {
		return 15000;
	}

	/**
	 * Return the capacity of the queue.
	 */
	private int getCapacity() {
		return 500;
	}

	/**
	 * Adds a user recognition instance to the recognition thread pool.
	 */
	public void addRecognizerInstance(RecognizerInstance user) {
		synchronized (recoThreads) {
			recoThreads.add(user);
			recoThreads.notifyAll();
		}
	}

	/**
	 * Removes a user recognition instance from the recognition thread pool.
	 */
	public void removeRecognizerInstance(RecognizerInstance user) throws EngineNotFoundException {
		int num = 0;
		synchronized (recoThreads) {
			recoThreads.remove(user);
			// The count is taken inside the lock so it reflects the removal just made.
			num = getNumAliveSessions();
			recoThreads.notifyAll();
		}

		// A replacement thread is started only when work is waiting and no thread is left.
		// Otherwise queued tasks would never be served.
		if (queue.getSize() > 0 && num == 0) {
			spawnRecognizerInstanceThread(myThreadGroup);
		}
	}

	/**
	 * Stops the recognizer threads, unloads the text recognizer and
	 * deletes the temporary package files if configured to.
	 */
	public void dispose() {
		terminateRecognizerThreads();
		disposeTextRecognizer();

		if (prop_DeletePkgFilesOnExit) {
			deletePkgFiles();
		}
	}

	/**
	 * Terminates all recognition threads
	 */
	private void terminateRecognizerThreads() {
		// The queue is cleared first so that terminating threads find nothing more to take.
		queue.clear();

		if (recoThreads == null) {
			return;
		}

		synchronized (recoThreads) {
			for (int x = 0; x < recoThreads.size(); x++) {
				RecognizerInstance ff = (RecognizerInstance) recoThreads.get(x);
				ff.terminate();
			}

			recoThreads.notifyAll();
		}

		MRCPTestToolPlugin.getLogger().info("Interrupting recognizer threads...");
		// The interrupt wakes threads still blocked in queue waits so they can see they were
		// terminated.
		myThreadGroup.interrupt();
	}

	private void disposeTextRecognizer() {
		if (gramtest != null) {
			synchronized (_recognizeMutex) {
				gramtest.unload();
				gramtest = null;
			}
		}
	}

	/**
	 * The recognizer is created and loaded only when none is held, so repeated calls reuse it.
	 */
	private JGramTestMRCP initTextRecognizer() {
		if (gramtest == null) {
			gramtest = new JGramTestMRCP();
			if(gramtest != null) {
				gramtest.load();
				gramtest.setShowSematicInterpretation(true);
			}
		}

		return gramtest;
	}

	/**
	 * Spawns a new recognizer thread within the specified thread
	 * group.
	 */
	private void spawnRecognizerInstanceThread(ThreadGroup tg) throws EngineNotFoundException {
		RecognizerInstance recoThread = new RecognizerInstance(tg);
		recoThread.initialize(this);
		recoThread.start();
	}

	/**
	 * Adds a new job to the queue.
	 */
	public synchronized void addTask(Object job) {
		queue.addElement(job);
	}

	/**
	 * Returns the number of running threads
	 */
	private int getNumAliveSessions() {
    int num = 0;
    
		if (recoThreads != null) {
			synchronized (recoThreads) {
				num = recoThreads.size();
			}
		}
		return num;
	}

	/**
	 * Sets the mode
	 */
	public void setMode(int mode) {
		// Mode 1 starts the recognition threads before the queue switches.

		if (1 == mode) {
			startRecognizerThreads();
		}

		queue.setMode(mode);
	}

	private void startRecognizerThreads() {
		if (recoThreads == null) {
			recoThreads = new ArrayList();
		}

		int num = getNumAliveSessions();
		int required = 0;
		try {
			// A missing or non-Integer property leaves required at 0, which is treated as one
			// session.
			required = ((Integer)parent.getProperty(GrammarTestJob.QN_SESSIONS)).intValue();
		} catch (Exception e) {
		}

		if (required == 0) {
			required = 1;
		}

		// Only the shortfall is spawned: 2 alive and 4 required starts 2 more. On the first
		// failure the job's session count is set to the number actually running.
		for (int x = num; x < required; x++) {
			boolean success = true;
			try {
				spawnRecognizerInstanceThread(myThreadGroup);
			} catch (EngineNotFoundException e) {
				success = false;
			}
			if (!success) {
				parent.setProperty(GrammarTestJob.QN_SESSIONS, new Integer(num));
				break;
			} else
				num++;
		}
	}

	/**
	 * Tries each grammar in order and returns the first one that gives a "valid:" result. If none
	 * matches, the result holds nulls and a score of 0. The score is always 0.
	 */
	public synchronized RecognizeResult recognize(ArrayList grammarList, String input) {
		String semanticInterpretation = null;
		int scr = 0;
		int colonIndex = -1;
		int semiIndex = -1;
		if (input == null) {
			throw new IllegalArgumentException("NULL Utterance");
		}
		if (gramtest == null) {
			initTextRecognizer();
		}
		// The utterance is trimmed, so leading and trailing blanks never reach the recognizer.
		input = input.trim();
		synchronized(_recognizeMutex) {
			for (int i = 0; i < grammarList.size(); i++) {
				String result = null;
				String grammarFile = (String)grammarList.get(i);
				result = "";
				try {
					String tmpFileName = null;
					tmpFileName = getPackageFile(grammarFile);
					// A grammar that fails to compile or test is logged and leaves result empty,
					// so the loop moves on to the next grammar.
					result = new String(gramtest.TestString(tmpFileName, input, codepage));
				} catch (Throwable ee)	{
					Log.log(this, ee);
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw, true);
					ee.printStackTrace(pw);
					pw.flush(); sw.flush();
					Log.log(this,sw.toString());
				}
				if (result != null) {
					colonIndex = result.indexOf(":");
					// The prefix check ignores case. For "valid: hello world; a b", the text is
					// "hello world" and "a b" goes to the semantic checker.
					if (colonIndex > -1 && result.substring(0, colonIndex).equalsIgnoreCase("valid")) {
						String parse = result.substring(colonIndex+1);
						semiIndex = -1; semiIndex = parse.indexOf(";");
							String text = "";
							if (semiIndex > -1) {
								text = parse.substring(0, semiIndex).trim();
								String sirest = parse.substring(semiIndex + 1).trim();
								String reversedSI = reverseSI((new SISyntaxChecker()).check(sirest));
								return new RecognizeResult(grammarFile, text, reversedSI, scr);
							} else {
								text = parse;
								return new RecognizeResult(grammarFile, text, semanticInterpretation, scr);
							}
					}
				}
			}
		}
		return new RecognizeResult(null, null, null, 0);
	}

	/**
	 * Reverses space-separated tokens: "a b c" becomes "c b a". Runs of spaces collapse to one,
	 * and null input gives null.
	 */
	private String reverseSI(String siString) {
		String result = null;
		if (siString == null) {
			return result;
		}
		try {
			StringTokenizer st = new StringTokenizer(siString, " ", false);
			while( st.hasMoreTokens() ) {
				String nextLeft = result;
				String nextToken = st.nextToken();
				if (nextLeft != null) {
					result = "" + nextToken + " " + nextLeft;
				} else {
					result = nextToken;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	public int getCodepage() {
		return codepage;
	}

	/**
	 * Compiles a grammar and returns the name of the package file.
	 *
	 * @param	grammar			local file name for grammar.
	 */
	public String compileGrammar(final String grammar) throws RuntimeException {

		String packageGrammarFileName	= null;

		// put the compile request in the queue, wait for result
		CompileTask task = new CompileTask(grammar);
		final ResultsBlocker blocker = new ResultsBlocker();
		final ResultsBlocker compileBlocker = blocker;
		IGrammarTestJobListener compileListener = new IGrammarTestJobListener() {
			private ResultsBlocker blocker = compileBlocker;
			private String grammarFilename = grammar;
			public void setBlocker(ResultsBlocker block) {
				blocker = block;
			}
			public void setGrammar(String grammar) {
				grammarFilename = grammar;
			}
			private void handleCompileEvent(CompileEvent ev) {
				Object src = ev.getSource();
				if (src instanceof CompileTask) {
					String file = ((CompileTask) src).getFile();
					if( grammarFilename.equals(file) ) {
						blocker.setResult(((CompileTask) src).getResult());
					}
				}
			}
			public void handleEvent(EventObject e) {
				if (e instanceof CompileEvent) {
					handleCompileEvent((CompileEvent) e);
				}
			}
		};
		// The listener is registered before the task is queued, so a compile that finishes quickly
		// still reaches it.
		parent.addGrammarTestListener(compileListener);

		// The compile goes to the front so it runs ahead of queued recognitions.
		queue.addElementToFront(task);

		CompileResult result = null;
		IStatus status = null;
		try {
			// Waits up to 60 seconds (60*1000 ms) for the matching compile result.
			result = (CompileResult) blocker.waitForResult(60*1000);
			status = result.getStatus();
		} catch (InterruptedException e) {
			e.printStackTrace();
			status = new Status(IStatus.ERROR, "com.ibm.voicetools.grammar.testtool.batch", IStatus.ERROR, e.getMessage(), e);
		}
		parent.removeGrammarTestListener(compileListener);
		if (status.getSeverity() == IStatus.ERROR) {
			// An error status is turned into a test exception, so callers never get a package name
			// for a failed compile.
			MRCPTestToolPlugin.throwTestException(status.getMessage(), status.getException());
		}

		// grammar compiled OK
		if (result != null) {
			packageGrammarFileName = task.getPackageFilename();
		}

		return packageGrammarFileName;
	}

	/**
	 * Get a package file filename given the name of a local grammar
	 * file, a URL, or package filename.  If the grammar
	 * has not been previously used, compile a package to be used.
	 *
	 * @return package file name.
	 */
	public String getPackageFile(String grammar) throws RuntimeException {
		String packageFile = null;

		// used previously?
		packageFile = getLocalPackageFile(grammar);
		// The cache is keyed by the name exactly as given, so a different spelling of the same
		// grammar compiles again.
		if( packageFile == null ) {
			if( !isPackageFile(grammar) ) {
				packageFile = compileGrammar(grammar);

			} else {
				// pkg file directly given
				if( isURL(grammar)) {
					try {
						// fetch URL to local file
						File fileName = fetch(grammar);
						packageFile = fileName.getAbsolutePath();
					} catch (Exception e) {
						MRCPTestToolPlugin.throwTestException(e.getMessage(), e);
					}
				}
				else {
					// pkg file locally given
					packageFile = grammar;
				}
			}
			// A local package is cached as mapping to itself. deletePkgFiles relies on this to
			// leave user files alone.
			cacheLocalPackageFile(grammar, packageFile);
		}

		return packageFile;
	}

	/**
	 * Save grammar package reference in hashtable for later use
	 * @param	key		grammar file name (local or URL)
	 * @param	pkgFile	name of package for grammar
	 */
	public synchronized void cacheLocalPackageFile(String key, String pkgFile) {
		pkgFileMap.put(key, pkgFile);
	}

	/**
	 * Get grammar package filename from hashtable given the grammar file name (local or URL)
	 */
	public synchronized String getLocalPackageFile(String key) {
		return (String) pkgFileMap.get(key);
	}

	public boolean isURL(String filename) {
		if( filename.indexOf(":") > 2 ) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Checks only whether the name contains ".pkg".
	 */
	public boolean isPackageFile(String filename) {
		// ".pkg" anywhere after the first character counts, so "a.pkg.grxml" is treated as a
		// package.
		if( filename.indexOf(".pkg") > 0 ) {
			return true;
		}
		else {
			return false;
		}
	}

  public File fetch(String urlString) throws MalformedURLException, IOException {
    Path urlPath = null;
    IPath fileExt = null;

		URL u = new URL(urlString);
		InputStream in = u.openConnection().getInputStream();
		FileOutputStream out = null;
		File fileName = null;

		try {
		urlPath = new Path(u.getPath());
		fileExt = urlPath;
    fileName = File.createTempFile("BGTT", "."+fileExt.getFileExtension());
    // This is a fallback for fetched files that deletePkgFiles does not remove, for example when
    // dispose never runs.
    fileName.deleteOnExit();

    if (fileName != null && !fileName.canWrite()) {
      return fileName;
    }

    out = new FileOutputStream(fileName);
    byte[] buffer = new byte[8192];

    int bytesRead;
    bytesRead = in.read(buffer);
    while (bytesRead > 0) {
      out.write(buffer, 0, bytesRead);
      bytesRead = in.read(buffer);
    }
		return fileName;
		} finally {
			try {
				in.close();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
	}

	/**
	 * Go through all the temporary grammar package files and delete them
	 */
	private void deletePkgFiles() {
    if (pkgFileMap != null) {
      Set keys = pkgFileMap.keySet();
      for (Iterator i=keys.iterator(); i.hasNext(); ) {
        String key = (String)i.next();
        String pkgFile = (String)pkgFileMap.get(key);
        // Only compiled or fetched files differ from their key, so packages the user named
        // directly are never deleted.
        if (!key.equals(pkgFile)) {
          File xx = new File(pkgFile);
          xx.delete();
        }
      }
	    pkgFileMap.clear();
	    pkgFileMap = null;
    }
	}

	/* (non-Javadoc)
	 * @see BlockingQueue.CapacityListener#capacityChanged(BlockingQueue.CapacityEvent)
	 */
	public void capacityChanged(BlockingQueue.CapacityEvent event) {
		event.getId();
	}

	public BlockingQueue getQueue() {
		 return queue;
	}

	/**
	 * Thread safe method to get an incremental unique ID
	 * used for identifying threads.
	 */
	public synchronized int getThreadId() {
		// Pre-increment, so the first id handed out is 1.
		return ++threadId;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(GrammarTestJob.class)) {
		  return this.parent;
		} else if (adapter.equals(RecognizerManager.class)) {
			return this;
		}

		// Any other adapter request is delegated to the owning job.
		return this.parent.getAdapter(adapter);
	}

}
